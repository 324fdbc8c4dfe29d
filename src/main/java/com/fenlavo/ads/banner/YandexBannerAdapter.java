/*
 * Shows a Yandex banner in a container, either directly when the Yandex mediator is enabled or
 * through the subscriptions from createRequest and observeVisibility. setSizeType maps some size
 * codes to fixed Yandex sizes; a null size makes the first load compute a sticky size from the
 * container width. showBanner returns early while a view exists. Otherwise it adds a hidden
 * BannerAdView and wires a listener that shows it on load and forwards failures, clicks and
 * leaving the app by posting on the view. It then loads with the mediator's request, and the unit
 * id is kept across recreation through saveState and restoreState.
 */
package com.fenlavo.ads.banner;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.yandex.mobile.ads.banner.AdSize;
import com.yandex.mobile.ads.banner.BannerAdEventListener;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;

import ads.AdNetwork;
import ads.AdsError;
import ads.BaseAd;
import io.reactivex.disposables.Disposable;
import manager.AdsManager;

class YandexBannerAdapter extends BannerAdapter {

    private BannerAdView bannerView;
    /**
     * Null means sticky: getAdSize then fills it from the container width and keeps that value.
     */
    private AdSize adSize;

    @Override
    public BaseAd setSizeType(int sizeType) {
        // Unlisted size types keep the current size
        switch (sizeType) {
            // -1 clears any fixed size, so the next view uses a sticky size; setSizeType(3)
            // followed by setSizeType(2) keeps 300x250, since 2 is not listed.
            case -1:
                adSize = null;
                break;

            case 0:
                adSize = AdSize.BANNER_320x50;
                break;

            case 1:
                adSize = AdSize.BANNER_320x100;
                break;

            case 3:
                adSize = AdSize.BANNER_300x250;
                break;

            default:
                break;
        }
        // The base implementation is called for every value, listed or not, and its result is
        // returned.
        return super.setSizeType(sizeType);
    }

    @Override
    public void loadAd(final ViewGroup viewContainer) {
        if (isAdUnitIdMissing()) {
            notifyError(-3, "adId or placementId is null or empty");
            return;
        }

        if (AdsManager.getInstance().getNetworks().getYandexMediator().isEnabled()) {
            showBanner(viewContainer);
        } else {
            Disposable requestSubscription = createRequest();
            // bannerView is null here unless showBanner has already run.
            Disposable visibilitySubscription = observeVisibility(viewContainer, bannerView);

            addDisposable(requestSubscription);
            addDisposable(visibilitySubscription);
        }
    }

    @Override
    public AdNetwork getAdType() {
        return AdNetwork.YANDEX;
    }

    @Override
    public void destroy() {
        // The event listener is detached before destroy. The listener is nulled even when no view
        // existed.
        clearDisposables();
        if (bannerView != null) {
            bannerView.setBannerAdEventListener(null);
            bannerView.destroy();
            bannerView = null;
        }
        listener = null;
    }

    @Override
    protected void showBanner(final ViewGroup viewContainer) {
        try {
            // A call while a view exists does nothing, not even a reload.
            if (bannerView != null) {
                return;
            }

            Context context = viewContainer.getContext();

            bannerView = new BannerAdView(context);
            // Stays GONE until onAdLoaded, and goes back to GONE on failure.
            bannerView.setVisibility(View.GONE);
            viewContainer.addView(bannerView, createLayoutParams());
            viewContainer.requestLayout();

            bannerView.setBannerAdEventListener(new BannerAdEventListener() {
                @Override
                public void onAdLoaded() {
                    if (bannerView != null) {
                        bannerView.setVisibility(View.VISIBLE);
                        bannerView.post(new Runnable() {
                            @Override
                            public void run() {
                                updateLayout();
                            }
                        });
                    }
                }

                @Override
                public void onAdFailedToLoad(final AdRequestError e) {
                    if (bannerView != null) {
                        // A failed slot is hidden again before the error is posted.
                        bannerView.setVisibility(View.GONE);
                        bannerView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    AdsError error = new AdsError(getAdType(), e.getCode(), e.getDescription());
                                    listener.onError(error);
                                    listener.onFinished();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onAdClicked() {
                    if (bannerView != null) {
                        bannerView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onClick();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onLeftApplication() {
                    if (bannerView != null) {
                        // The view is also made visible when the user leaves the app, before the
                        // listener is told.
                        bannerView.setVisibility(View.VISIBLE);
                        bannerView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onLeftApplication();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onReturnedToApplication() {

                }

                @Override
                public void onImpression(ImpressionData impressionData) {

                }
            });

            // The listener is attached and the size set before loadAd, so no callback is missed
            // and the request carries the size.
            AdRequest request = AdsManager.getInstance().getNetworks().getYandexMediator().createAdRequest();
            bannerView.setAdUnitId(adUnitId);
            bannerView.setAdSize(getAdSize(viewContainer));
            bannerView.loadAd(request);
        } catch (final Throwable e) {
            viewContainer.post(new Runnable() {
                @Override
                public void run() {
                    notifyException(e);
                }
            });
        }
    }

    private AdSize getAdSize(ViewGroup viewContainer) {
        if (adSize == null) {
            // Computed only while adSize is null; later changes in container width have no effect
            // until setSizeType(-1) clears it.
            adSize = AdSize.stickySize(getStickyWidth(viewContainer));
        }
        return adSize;
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        // Reads the "yandexAdId" key; a bundle without that key leaves adUnitId null.
        adUnitId = savedInstanceState.getString("yandexAdId");
    }

    @Override
    public void saveState(Bundle outState) {
        outState.putString("yandexAdId", adUnitId);
    }
}
