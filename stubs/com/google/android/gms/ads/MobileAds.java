// Stand-in for the Google Mobile Ads SDK entry point (play-services-ads, not served here).
// It keeps the request configuration and reports itself initialised; it shows no ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    private MobileAds() {
    }

    public static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    /** Completes at once; the listener is called on the main looper, as the SDK calls it. */
    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        // No mediation adapters start here, unlike the SDK; the listener gets an empty status on
        // the next main-looper turn.
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(new InitializationStatus()));
    }
}
