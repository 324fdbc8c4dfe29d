/*
 * A NativeAdsView whose reload calls showAds(true); it keeps the base behaviour on detach.
 */
package com.fenlavo.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;

import views.NativeAdsView;

public class ItemNativeAdsView extends NativeAdsView {

    public ItemNativeAdsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void reload() {
        showAds(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
