/*
 * Shows an InMobi banner inside a container the caller supplies. It shows at once when the InMobi
 * mediator is enabled; otherwise it registers the subscriptions from createRequest and
 * observeVisibility. The first showBanner call builds the banner view, sizes it in pixels from the
 * size type, adds it hidden and starts a load, and later calls only resume that view. SDK
 * callbacks make the view visible on success and relay failures, clicks and leaving the app to the
 * shared listener by posting to the view's root. destroy clears the subscriptions, destroys the
 * view and drops the listener.
 */
package com.fenlavo.ads.banner;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.listeners.BannerAdEventListener;

import java.util.Map;

import ads.AdNetwork;
import ads.AdsError;
import io.reactivex.disposables.Disposable;
import manager.AdsManager;

class InMobiBannerAdapter extends BannerAdapter {

    /**
     * Null until the first showBanner and again after destroy, which is why every SDK callback
     * checks it before use.
     */
    private InMobiBanner bannerView;
    /**
     * Computed once, when the view is created, and read by createLayoutParams, so it must be set
     * before that call.
     */
    private BannerSize bannerSize;

    @Override
    public void loadAd(ViewGroup viewContainer) {
        // Checked first, so an unusable unit id reports code -3 and nothing is subscribed or
        // created.
        if (isAdUnitIdMissing()) {
            notifyError(-3, "adId or placementId is null or empty");
            return;
        }

        if (AdsManager.getInstance().getNetworks().getInMobiMediator().isEnabled()) {
            showBanner(viewContainer);
        } else {
            Disposable requestSubscription = createRequest();
            // bannerView is passed as it is at this moment, which is null before any showBanner
            // call.
            Disposable visibilitySubscription = observeVisibility(viewContainer, bannerView);
            addDisposable(requestSubscription);
            addDisposable(visibilitySubscription);
        }
    }

    @Override
    public AdNetwork getAdType() {
        return AdNetwork.INMOBI;
    }

    @Override
    public void destroy() {
        // Subscriptions are cleared and the listener nulled even when no banner view was ever
        // created.
        clearDisposables();
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
        listener = null;
    }

    @Override
    protected void showBanner(ViewGroup viewContainer) {
        try {
            // A non-numeric unit id makes Long.valueOf throw NumberFormatException, which the
            // catch below turns into notifyException before any view exists.
            long placementId = Long.valueOf(getAdUnitId());
            // A repeat call with a live view resumes it instead of adding a second view to the
            // container.
            if (bannerView == null) {
                Context context = viewContainer.getContext();

                // Must run before createLayoutParams below, which reads bannerSize.
                bannerSize = createBannerSize(context);

                bannerView = new InMobiBanner(context, placementId);
                bannerView.setAnimationType(InMobiBanner.AnimationType.ROTATE_HORIZONTAL_AXIS);
                bannerView.setListener(createEventListener());
                // Kept GONE until onAdLoadSucceeded, so the slot takes no layout space while
                // loading.
                bannerView.setVisibility(View.GONE);
                viewContainer.addView(bannerView, createLayoutParams());
                viewContainer.requestLayout();
                // load comes after the listener is set and the view is attached, so a success
                // callback finds bannerView already assigned.
                bannerView.load();
            } else {
                bannerView.resume();
            }
        } catch (Throwable e) {
            notifyException(e);
        }
    }

    @Override
    protected FrameLayout.LayoutParams createLayoutParams() {
        // For size type 3 on a screen of density 2.0 this gives 600 by 500 pixels; any other type
        // gives 640 by 100.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(bannerSize.getWidth(), bannerSize.getHeight());
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        return layoutParams;
    }

    // Size type 3 is the 300x250 rectangle, everything else falls back to 320x50
    private BannerSize createBannerSize(Context c) {
        if (getSizeType() == 3) {
            return new BannerSize(c, 300, 250);
        }
        return new BannerSize(c, 320, 50);
    }

    private BannerAdEventListener createEventListener() {
        return new BannerAdEventListener() {

            @Override
            public void onAdLoadSucceeded(InMobiBanner inMobiBanner) {
                // After destroy this is null, so late SDK callbacks are dropped.
                if (bannerView != null) {
                    bannerView.setVisibility(View.VISIBLE);
                    // updateLayout is posted to the view's queue rather than called inline, after
                    // the visibility change.
                    bannerView.post(new Runnable() {
                        @Override
                        public void run() {
                            updateLayout();
                        }
                    });
                }
            }

            @Override
            public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
                if (bannerView != null) {
                    bannerView.getRootView().post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                // The error code is the ordinal of the SDK status code enum, so it
                                // depends on that enum's declaration order.
                                AdsError error = new AdsError(getAdType(), inMobiAdRequestStatus.getStatusCode().ordinal(), inMobiAdRequestStatus.getMessage());
                                listener.onError(error);
                                // onFinished follows onError, so the listener learns that this
                                // attempt is over.
                                listener.onFinished();
                            }
                        }
                    });
                }
            }

            @Override
            public void onAdClicked(InMobiBanner inMobiBanner, Map<Object, Object> map) {
                if (bannerView != null) {
                    bannerView.getRootView().post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onClick();
                            }
                        }
                    });
                }
            }

            // Impression, display, will-display, dismiss and reward callbacks are ignored.
            @Override
            public void onAdImpression(InMobiBanner inMobiBanner) {

            }

            @Override
            public void onAdDisplayed(InMobiBanner inMobiBanner) {

            }

            @Override
            public void onUserLeftApplication(InMobiBanner inMobiBanner) {
                if (bannerView != null) {
                    bannerView.getRootView().post(new Runnable() {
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
            public void onAdWillDisplay(InMobiBanner inMobiBanner) {

            }

            @Override
            public void onAdDismissed(InMobiBanner inMobiBanner) {

            }

            @Override
            public void onRewardsUnlocked(InMobiBanner inMobiBanner, Map<Object, Object> map) {
            }
        };
    }

    private static final class BannerSize {

        private int width;
        private int height;

        BannerSize(Context context, int widthDp, int heightDp) {
            width = dpToPx(context, widthDp);
            height = dpToPx(context, heightDp);
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }

        /**
         * Rounds to the nearest pixel: 50 dp at density 1.5 gives 75, and 320 dp at 2.75 gives
         * 880.
         */
        private int dpToPx(Context context, int dp) {
            float density = context.getResources().getDisplayMetrics().density;
            return Math.round(dp * density);
        }
    }
}
