/*
 * Base of each network's banner, run by BannerAds: load keeps the container and calls the
 * subclass's loadAd, and updateLayout later reveals that container. Subclasses supply loading,
 * showing and destroy, and can watch the EventBus for their own error events through
 * observeVisibility. BannerAds sets the size type and ad unit before load.
 */
package com.fenlavo.ads.banner;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ads.AdsError;
import ads.BaseAd;
import events.AdEvent;
import events.EventBus;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * One network's banner inside a BannerAds container. The container is shown once a banner has
 * loaded; an error or time-out is reported to the listener, and the container tries its next
 * network.
 */
abstract class BannerAdapter extends BaseAd {

    private int sizeType;
    /**
     * Set only by load; until then updateLayout does nothing.
     */
    private ViewGroup container;

    public BaseAd setSizeType(int sizeType) {
        this.sizeType = sizeType;
        return this;
    }

    public int getSizeType() {
        return sizeType;
    }

    @Override
    public String getPlacement() {
        return "banner";
    }

    void load(ViewGroup container) {
        this.container = container;
        loadAd(container);
    }

    public abstract void loadAd(ViewGroup viewContainer);

    public abstract void destroy();

    protected abstract void showBanner(ViewGroup viewContainer);

    /**
     * Waits for this network's error event, such as the time-out createRequest posts: the view is
     * hidden and the error reported.
     */
    protected Disposable observeVisibility(ViewGroup viewContainer, final View view) {
        // The returned Disposable is the caller's to keep; the subscription lasts until it is
        // disposed.
        return EventBus.getInstance().ofType(AdEvent.class)
                .subscribe(new Consumer<AdEvent>() {
                    @Override
                    public void accept(AdEvent event) {
                        AdsError error = event.getError();
                        // Events for other ad types, and events without an error, are ignored.
                        if (event.getAdType() == getAdType() && error != null) {
                            clearDisposables();
                            hideAndNotifyError(view, error.getCode(), error.getMessage());
                        }
                    }
                });
    }

    /**
     * Full width, with the height wrapping the banner, centred horizontally.
     */
    protected FrameLayout.LayoutParams createLayoutParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
    }

    /**
     * A banner has loaded: the container shows.
     */
    protected void updateLayout() {
        if (container != null) {
            // requestLayout makes the parent measure the slot again, since it was GONE and took no
            // space.
            container.setVisibility(View.VISIBLE);
            container.requestLayout();
        }
    }

    /**
     * The container's width in dp, or the screen's while the container is not laid out.
     */
    protected int getStickyWidth(ViewGroup viewContainer) {
        int width = viewContainer.getWidth();
        if (width == 0)
            width = viewContainer.getResources().getDisplayMetrics().widthPixels;
        // Example: width 0 falls back to 1080 screen pixels; at density 2.625 that is 411.43,
        // rounded to 411 dp.
        return Math.round(width / viewContainer.getResources().getDisplayMetrics().density);
    }

    public void restoreState(Bundle savedInstanceState) {
    }

    public void saveState(Bundle outState) {
    }
}
