// Stand-in for the Unity Ads 3.x banners (not served here): every load ends in the SDK's error
// callback with a "no fill" message (this API has no error code); no banner view is made.
package com.unity3d.services.banners;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class UnityBanners {

    private static IUnityBannerListener listener;

    private UnityBanners() {
    }

    public static void setBannerListener(IUnityBannerListener bannerListener) {
        listener = bannerListener;
    }

    /** The listener is read when the answer arrives on the main looper. */
    public static void loadBanner(Activity activity, final String placementId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onUnityBannerError("NO_FILL: no banner for placement " + placementId);
            }
        });
    }

    /** No banner is ever loaded, so there is nothing to remove. */
    public static void destroy() {
    }
}
