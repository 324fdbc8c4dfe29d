/*
 * Drives BannerAds and InterstitialAds through their lists of ad networks with the IO scheduler
 * replaced by one TestScheduler, so background work and time-outs move only when a test calls
 * triggerActions or advanceTimeBy. setUp registers the test services through TestRegistry,
 * initialises the ad SDKs as the activity does at start, and sets a fresh banner as the activity's
 * content. A network reports a placement to the ads by an AdEvent on the EventBus, and the tests
 * post such events by hand to imitate one. tearDown restores the schedulers and clears the fake
 * purchases so no state carries into the next test.
 */
package com.fenlavo.ads.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.inmobi.ads.InMobiBanner;
import com.yandex.mobile.ads.banner.BannerAdView;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ads.AdNetwork;
import ads.interstitial.InterstitialAds;
import ads.mediation.AdNetworkManager;
import app.purchase.PurchaseStore;
import billing.BillingClient;
import events.AdEvent;
import events.EventBus;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import manager.AdsManager;
import manager.TestRegistry;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BannerAdsTest {

    /**
     * One scheduler for all IO work, so every adapter's time-out waits until a test advances this
     * clock.
     */
    private final TestScheduler scheduler = new TestScheduler();
    private PurchaseStore store;
    private Activity activity;
    private BannerAds banner;

    @Before
    public void setUp() {
        RxJavaPlugins.setIoSchedulerHandler(s -> scheduler);
        // Kept so the ad-free test can reload purchases after it sets them in the fake billing
        // client.
        store = TestRegistry.init();
        // What the activity does at start, before its banner loads.
        AdsManager.getInstance().sdkBuilder().build().initialize(null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        banner = new BannerAds(activity, null);
        activity.setContentView(banner);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        BillingClient.setPurchasesForTest();
    }

    /**
     * Scheduler work runs first, because what finishes there posts its results to the main thread,
     * and the looper idle that follows then delivers them.
     */
    private void idle() {
        scheduler.triggerActions();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bannerTriesItsNetworksInOrderAndStaysHiddenWhenNoneFills() {
        // The ADMOB entry, added with -1, puts no view in the banner, since the first child is the
        // YANDEX BannerAdView. After that fails the INMOBI view is added as the second child, and
        // when nothing fills, the banner hides itself with GONE.
        banner.networks().add(AdNetwork.ADMOB, -1, "admob-unit").add(AdNetwork.YANDEX, 0, "yandex-unit")
                .add(AdNetwork.INMOBI, 0, "42").add(AdNetwork.APPLOVIN, 0, "applovin-unit").load();
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof BannerAdView);

        idle();
        assertEquals(2, banner.getChildCount());
        assertTrue(banner.getChildAt(1) instanceof InMobiBanner);
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void aTimedOutNetworkHandsOnToTheNext() {
        // UNITY adds no view and waits for its result, so the child count stays 0 after idling.
        banner.networks().add(AdNetwork.UNITY, 0, "unity-unit").add(AdNetwork.YANDEX, 0, "yandex-unit").load();
        idle();
        assertEquals(0, banner.getChildCount());

        // The time-out is given in seconds. Advancing by it ends the UNITY wait and lets the
        // banner add the YANDEX view, which then also fails on the next idle, leaving the banner
        // hidden.
        scheduler.advanceTimeBy(AdsManager.getInstance().getAdLoadingTimeout(), TimeUnit.SECONDS);
        idle();
        assertTrue(banner.getChildAt(0) instanceof BannerAdView);
        idle();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void unityWaitsPastAnotherPlacementsEvent() {
        banner.networks().add(AdNetwork.UNITY, 0, "unity-unit").add(AdNetwork.YANDEX, 0, "yandex-unit").load();
        idle();
        // This UNITY event names a placement other than the banner's, so the banner must go on
        // waiting; the YANDEX view appears only after the full time-out.
        EventBus.getInstance().post(new AdEvent(AdNetwork.UNITY, 3, "other-unit", null));
        idle();
        scheduler.advanceTimeBy(AdsManager.getInstance().getAdLoadingTimeout(), TimeUnit.SECONDS);
        idle();
        assertTrue(banner.getChildAt(0) instanceof BannerAdView);
    }

    @Test
    public void aBannerTakenOffTheScreenLoadsNoMore() {
        // The mediator is shared across the process, so its enabled state is saved here and the
        // finally block sets it up again from that saved value.
        AdNetworkManager sdk = AdsManager.getInstance().getNetworks();
        boolean yandexOn = sdk.getYandexMediator().isEnabled();
        // Yandex may not start, so its adapter only waits for its time-out.
        sdk.getYandexMediator().setup(sdk.new InitConditions(true, true, true, AdNetwork.YANDEX), null);
        try {
            banner.networks().add(AdNetwork.YANDEX, 0, "yandex-unit").add(AdNetwork.INMOBI, 0, "42").load();
            idle();
            // Replacing the content view takes the banner off the screen. Two time-outs then pass,
            // one for each network, and the banner must add no view for either.
            activity.setContentView(new FrameLayout(activity));
            for (int i = 0; i < 2; i++) {
                scheduler.advanceTimeBy(AdsManager.getInstance().getAdLoadingTimeout(), TimeUnit.SECONDS);
                idle();
            }
            assertEquals(0, banner.getChildCount());
        } finally {
            sdk.getYandexMediator().setup(sdk.new InitConditions(true, true, !yandexOn, AdNetwork.YANDEX), null);
        }
    }

    @Test
    public void interstitialIsReadyOnceOneOfItsPlacementsIs() {
        // The unrelated YANDEX event leaves the interstitial unready; only an event naming its own
        // "yandex-unit" placement makes it ready.
        InterstitialAds interstitial = new InterstitialAds().type(2).frequency(1000, 6, 2)
                .add(AdNetwork.ADMOB, "admob-unit").add(AdNetwork.YANDEX, "yandex-unit");
        interstitial.load(activity);
        EventBus.getInstance().post(new AdEvent(AdNetwork.YANDEX, 3, "other-unit", null));
        idle();
        assertFalse(interstitial.isReady());

        EventBus.getInstance().post(new AdEvent(AdNetwork.YANDEX, 3, "yandex-unit", null));
        idle();
        assertTrue(interstitial.isReady());
    }

    @Test
    public void adFreePurchaseKeepsBannerAndInterstitialOff() {
        // The ad_free purchase is set in the fake billing client and the store is reloaded before
        // anything loads. The banner then adds nothing and hides, and the interstitial ignores
        // even an event for its own placement.
        BillingClient.setPurchasesForTest("ad_free");
        store.load();
        banner.networks().add(AdNetwork.YANDEX, 0, "yandex-unit").load();
        InterstitialAds interstitial = new InterstitialAds().add(AdNetwork.YANDEX, "yandex-unit");
        interstitial.load(activity);
        EventBus.getInstance().post(new AdEvent(AdNetwork.YANDEX, 3, "yandex-unit", null));
        idle();
        assertEquals(0, banner.getChildCount());
        assertEquals(View.GONE, banner.getVisibility());
        assertFalse(interstitial.isReady());
    }
}
