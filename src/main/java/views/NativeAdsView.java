/*
 * A frame that starts hidden and can be shown only through showAds while AdsManager does not
 * report ads disabled.
 */
package views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import manager.AdsManager;

/**
 * The slot of a native ad in a list. No network supplies native ads, so a reload leaves it
 * hidden; shown, it stays hidden while ads are off.
 */
public class NativeAdsView extends FrameLayout {

    public NativeAdsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void reload() {
        // Every reload hides the slot.
        showAds(false);
    }

    public void showAds(boolean show) {
        // Visibility is worked out again on each call, so showAds(true) after ads are disabled
        // still hides it.
        setVisibility(show && !AdsManager.getInstance().isDisabled() ? VISIBLE : GONE);
    }
}
