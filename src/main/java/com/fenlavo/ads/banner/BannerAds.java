/*
 * Runs banner adapters one at a time: current indexes the one loading or shown, load starts over
 * at index 0, and each onFinished from an adapter destroys it and moves to the next. When every
 * adapter has finished, nothing more loads and the slot stays hidden.
 */
package com.fenlavo.ads.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import ads.AdNetwork;
import ads.AdsError;
import manager.AdListener;
import manager.AdsManager;

/**
 * The banner slot of a screen. It tries its networks in the order they were added, the next one
 * after each failure, and stays hidden until one of them shows a banner.
 */
public class BannerAds extends FrameLayout {

    private final List<BannerAdapter> adapters = new ArrayList<>();
    /**
     * -1 means none is running; destroy resets it to -1 and loadNext increments it before use.
     */
    private int current = -1;

    public BannerAds(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Hidden from the start; only an adapter's updateLayout shows it.
        setVisibility(GONE);
    }

    /**
     * Starts a new list of networks.
     */
    public BannerAds networks() {
        // Destroying before clearing reaches the running adapter while it is still in the list.
        destroy();
        adapters.clear();
        return this;
    }

    /**
     * A network with no banner adapter is left out.
     */
    public BannerAds add(AdNetwork network, int sizeType, String unitId) {
        BannerAdapter adapter = createAdapter(network);
        if (adapter != null) {
            adapter.setSizeType(sizeType);
            adapter.setAdUnitId(unitId);
            adapters.add(adapter);
        }
        return this;
    }

    private BannerAdapter createAdapter(AdNetwork network) {
        switch (network) {
            case YANDEX:
                return new YandexBannerAdapter();
            case INMOBI:
                return new InMobiBannerAdapter();
            case UNITY:
                return new UnityBannerAdapter();
            default:
                return null;
        }
    }

    /**
     * Loads from the first network again; with ads off the slot stays hidden.
     */
    public void load() {
        destroy();
        if (!AdsManager.getInstance().isDisabled())
            loadNext();
    }

    private void loadNext() {
        current++;
        // Example: with three adapters, load sets current to 0; after two onFinished calls it is
        // 2, and the third makes it 3, which fails this check, so nothing more loads.
        if (current < adapters.size()) {
            BannerAdapter adapter = adapters.get(current);
            adapter.setListener(new AdListener() {
                // An error alone doesn't move on; only onFinished starts the next network.
                @Override
                public void onError(AdsError error) {
                }

                @Override
                public void onFinished() {
                    adapter.destroy();
                    loadNext();
                }

                @Override
                public void onClick() {
                }

                @Override
                public void onLeftApplication() {
                }
            });
            adapter.load(this);
        }
    }

    private void destroy() {
        // The bound check covers an index left past the end after the last adapter finished.
        if (current >= 0 && current < adapters.size())
            adapters.get(current).destroy();
        current = -1;
        removeAllViews();
        setVisibility(GONE);
    }

    /**
     * Only changes existing layout params; before the view has any, the call does nothing.
     */
    public void setWidth(int width) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null)
            params.width = width;
    }

    public void setHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null)
            params.height = height;
    }

    @Override
    protected void onDetachedFromWindow() {
        destroy();
        super.onDetachedFromWindow();
    }
}
