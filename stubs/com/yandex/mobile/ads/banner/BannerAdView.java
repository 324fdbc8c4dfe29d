// Stand-in for the Yandex Mobile Ads 4.x banner view (not served here): a FrameLayout that stays
// empty; every load ends in the SDK's "no fill" failure callback.
package com.yandex.mobile.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;

public class BannerAdView extends FrameLayout {

    private BannerAdEventListener listener;
    private String adUnitId;
    private AdSize adSize;

    public BannerAdView(Context context) {
        super(context);
    }

    public void setBannerAdEventListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /** The listener is read when the answer arrives on the main looper, so destroy() silences it. */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdFailedToLoad(new AdRequestError(AdRequestError.Code.NO_FILL, "No ad for " + adUnitId));
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
