// Stand-in for the AppLovin SDK 11.x entry point (com.applovin:applovin-sdk, not served here).
// It reports itself initialised; it shows no ads.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLovinSdk {

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private static AppLovinSdk instance;

    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private boolean initialized;

    private AppLovinSdk() {
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /** Completes at once; the listener is called on the main looper, as the SDK calls it. */
    public void initializeSdk(final SdkInitializationListener listener) {
        // Nothing is fetched here, unlike the SDK, which contacts its servers first;
        // isInitialized() turns true only when this post runs.
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            listener.onSdkInitialized(new AppLovinSdkConfiguration());
        });
    }
}
