// Stand-in for the Yandex Mobile Ads 4.x SDK entry point (com.yandex.android:mobileads, not served
// here). It reports itself initialised; it shows no ads.
package com.yandex.mobile.ads.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MobileAds {

    private static boolean userConsent;

    private MobileAds() {
    }

    public static void setUserConsent(boolean consent) {
        // Only stored here; the SDK applies it to its ad requests.
        userConsent = consent;
    }

    /** Completes at once; the listener is called on the main looper, as the SDK calls it. */
    public static void initialize(Context context, final InitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onInitializationCompleted);
    }
}
