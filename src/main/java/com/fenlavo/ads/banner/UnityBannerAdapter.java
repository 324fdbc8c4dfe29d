/*
 * Loads a Unity banner into a container through the static UnityBanners API. If the placement is
 * ready it shows at once. Otherwise it waits on the app EventBus for an AdEvent of type 3 whose
 * tag matches the unit id, while a timer posts a type 5 error event once the loading timeout
 * elapses. The first matching event or any error ends both subscriptions. showBanner installs a
 * banner listener that puts the loaded view in the container, reveals it when shown, and hides it
 * and reports unloads and errors through notifyError.
 */
package com.fenlavo.ads.banner;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.IUnityBannerListener;
import com.unity3d.services.banners.UnityBanners;

import java.util.concurrent.TimeUnit;

import ads.AdNetwork;
import ads.AdsError;
import manager.AdsManager;
import media.AppHandlers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import events.AdEvent;
import events.EventBus;

@Deprecated
class UnityBannerAdapter extends BannerAdapter {

    /**
     * Set only by onUnityBannerLoaded; hideView does nothing while it is null.
     */
    private View adView;

    @Override
    public void loadAd(final ViewGroup viewContainer) {
        if (isAdUnitIdMissing()) {
            notifyError(-3, "adId or placementId is null or empty");
            return;
        }

        // adUnitId serves as the Unity placement id here and in loadBanner.
        if (UnityAds.isReady(adUnitId)) {
            showBanner(viewContainer);
        } else {
            // Report an error event once the timeout elapses
            Disposable timeoutSubscription = Completable.timer(AdsManager.getInstance().getAdLoadingTimeout(), TimeUnit.SECONDS, Schedulers.io())
                    .doOnComplete(new Action() {
                        @Override
                        public void run() {
                            // The error travels through the bus instead of going straight to the
                            // listener; because it has a type of 5 and an error, the subscription
                            // below handles it by hiding the view, reporting the error and
                            // clearing both subscriptions.
                            AdsError e = new AdsError(getAdType(), -1, "very long delay, skip unity banner");
                            EventBus.getInstance().post(new AdEvent(getAdType(), 5, e));
                        }
                    }).subscribe();

            // Listen AdEvent
            Disposable eventSubscription = EventBus.getInstance().ofType(AdEvent.class)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<AdEvent>() {
                        @Override
                        public void accept(AdEvent event) {
                            int eventType = event.getType();
                            String tag = event.getTag();
                            AdsError error = event.getError();

                            // Shows only for type 3 with a tag equal to the unit id ignoring case,
                            // so tag "Banner" matches id "banner"; any other event that carries an
                            // error, whatever its tag, takes the error branch.
                            if (!TextUtils.isEmpty(adUnitId) && !TextUtils.isEmpty(tag) && tag.equalsIgnoreCase(adUnitId)
                                    && eventType == 3) {
                                showBanner(viewContainer);
                            } else if (error != null) {
                                hideView();
                                notifyError(error);
                            } else {
                                return;
                            }
                            // A shown banner or a reported error ends both subscriptions; an event
                            // for another placement with no error leaves the wait on.
                            clearDisposables();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            // A stream error only stops the wait; nothing reaches the listener.
                            clearDisposables();
                        }
                    });

            // Both are registered, so clearDisposables in either callback or in destroy cancels
            // the timer and the bus subscription together.
            addDisposable(timeoutSubscription);
            addDisposable(eventSubscription);
        }
    }

    /**
     * Posted through AppHandlers, and the listener is checked when the runnable runs, since
     * destroy may have nulled it by then.
     */
    private void notifyError(final AdsError error) {
        AppHandlers.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(error);
                    listener.onFinished();
                }
            }
        });
    }

    public void hideView() {
        if (adView != null) {
            adView.setVisibility(View.GONE);
        }
    }

    @Override
    public AdNetwork getAdType() {
        return AdNetwork.UNITY;
    }

    @Override
    public void destroy() {
        clearDisposables();
        adView = null;
        // The banner listener is set through a static API, so it is detached before the SDK banner
        // is destroyed.
        UnityBanners.setBannerListener(null);
        UnityBanners.destroy();
        listener = null;
    }

    @Override
    protected void showBanner(ViewGroup viewContainer) {
        // Guards direct calls; loadAd has already rejected a missing id.
        if (TextUtils.isEmpty(adUnitId)) {
            return;
        }

        Activity activity = AdsManager.getInstance().getActivity(viewContainer);

        // Replaces any banner listener set before through the static API.
        UnityBanners.setBannerListener(new IUnityBannerListener() {
            @Override
            public void onUnityBannerLoaded(String placementId, View view) {
                adView = view;
                // The container is emptied first, so a reload does not stack banners.
                viewContainer.removeAllViews();
                viewContainer.addView(view);
                viewContainer.requestLayout();
            }

            @Override
            public void onUnityBannerUnloaded(String placementId) {
                // An unload is reported as an error, which also sends onFinished.
                hideView();
                notifyError(new AdsError(getAdType(), -1, "onUnityBannerUnloaded: " + placementId));
            }

            @Override
            public void onUnityBannerShow(String placementId) {
                if (adView != null) {
                    adView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onUnityBannerClick(String placementId) {
                // Clicks go to the listener directly, not posted like errors.
                if (listener != null) {
                    listener.onClick();
                }
            }

            @Override
            public void onUnityBannerHide(String placementId) {

            }

            @Override
            public void onUnityBannerError(String message) {
                hideView();
                notifyError(new AdsError(getAdType(), -1, "onUnityBannerError: " + message));
            }
        });
        UnityBanners.loadBanner(activity, adUnitId);
    }
}
