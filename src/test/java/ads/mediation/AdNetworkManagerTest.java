/*
 * Checks how AdNetworkManager starts its mediators, covering the ready events they post, the
 * conditions that keep a network off, the ad-free purchase, and the mapping from age to rating.
 * Each test starts from TestRegistry.init(), and the @After hook clears the faked purchases so
 * that ad_free does not leak into the next test. Errors passed to initialize collect in a shared
 * list that enabled() checks and then clears.
 */
package ads.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import ads.AdNetwork;
import ads.AdsError;
import app.ad.AdChecker;
import app.purchase.PurchaseStore;
import billing.BillingClient;
import events.AdEvent;
import events.EventBus;
import io.reactivex.disposables.Disposable;
import manager.AdsManager;
import manager.TestRegistry;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdNetworkManagerTest {

    /**
     * Cleared by enabled(), so each check counts only the errors of the manager it is looking at,
     * even when one test starts two.
     */
    private final List<AdsError> errors = new ArrayList<>();
    private PurchaseStore store;

    @Before
    public void setUp() {
        store = TestRegistry.init();
    }

    @After
    public void unpaid() {
        BillingClient.setPurchasesForTest();
    }

    /**
     * Initializes the three mediators that enabled() reads; AppLovin is not started here.
     */
    private AdNetworkManager startWith(AdChecker checker) {
        AdNetworkManager sdk = new AdNetworkManager(RuntimeEnvironment.getApplication(), checker, AdsManager.getInstance());
        sdk.initialize(errors::add);
        sdk.getYandexMediator().initializeSdk();
        sdk.getAdMobMediator().initialize("admob-app", null);
        sdk.getInMobiMediator().initializeSdk("inmobi-account");
        return sdk;
    }

    /**
     * isNetworkEnabled is false only for blocked, so a null blocked network turns none off.
     */
    private static AdChecker checker(boolean restricted, AdNetwork blocked) {
        return new AdChecker() {
            public boolean isRestricted() {
                return restricted;
            }

            public boolean isNetworkEnabled(AdNetwork network) {
                return network != blocked;
            }
        };
    }

    /** Yandex, AdMob, InMobi: whether each may start; each one that may not reports -5. */
    private List<Boolean> enabled(AdNetworkManager sdk) {
        int off = 0;
        for (AdsError error : errors)
            off += error.getCode() == -5 ? 1 : 0;
        List<Boolean> enabled = List.of(sdk.getYandexMediator().isEnabled(), sdk.getAdMobMediator().isEnabled(),
                sdk.getInMobiMediator().isEnabled());
        // The number of -5 errors must equal the number of networks that are off; for example,
        // [true, true, false] needs exactly one.
        assertEquals(enabled.stream().filter(on -> !on).count(), off);
        errors.clear();
        return enabled;
    }

    @Test
    public void startUpInitialisesEveryNetworkAndPostsItsReadyEvent() {
        List<AdNetwork> ready = new ArrayList<>();
        Disposable subscription = EventBus.getInstance().ofType(AdEvent.class)
                .subscribe(event -> ready.add(event.getType() == 1 ? event.getAdType() : null));
        // The manager is built through the builder with timeout 15, which the last assertion reads
        // back from AdsManager.
        AdNetworkManager sdk = AdsManager.getInstance().sdkBuilder().timeout(15).build().initialize(errors::add);
        sdk.getYandexMediator().initializeSdk();
        sdk.getAdMobMediator().initialize("admob-app", null);
        sdk.getInMobiMediator().initializeSdk("inmobi-account");
        sdk.getAppLovinMediator().initializeSdk(null);
        // Runs the tasks queued on the main looper, so the events posted there arrive before the
        // subscription is disposed.
        shadowOf(Looper.getMainLooper()).idle();
        subscription.dispose();

        // The expected order is the order of the initialize calls above.
        assertEquals(List.of(AdNetwork.YANDEX, AdNetwork.ADMOB, AdNetwork.INMOBI, AdNetwork.APPLOVIN), ready);
        assertTrue(errors.isEmpty());
        assertTrue(sdk.getAdMobMediator().isInitialized() && sdk.getInMobiMediator().isInitialized());
        assertEquals(15, AdsManager.getInstance().getAdLoadingTimeout());
    }

    @Test
    public void conditionsKeepNetworksOff() {
        // A restricted checker turns off all three networks.
        assertEquals(List.of(false, false, false), enabled(startWith(checker(true, null))));
        // Without a restriction, only the blocked network is off.
        assertEquals(List.of(true, true, false), enabled(startWith(checker(false, AdNetwork.INMOBI))));
    }

    @Test
    public void adFreePurchaseTurnsEveryNetworkOff() {
        BillingClient.setPurchasesForTest("ad_free");
        // The store is reloaded after the purchase is faked, and AdsManager is then expected to
        // report ads disabled.
        store.load();
        assertTrue(AdsManager.getInstance().isDisabled());
        assertEquals(List.of(false, false, false), enabled(startWith(checker(false, null))));
    }

    @Test
    public void ageDecidesTheRating() {
        AdsManager ads = AdsManager.getInstance();
        AdMobMediator adMob = new AdMobMediator(RuntimeEnvironment.getApplication(), ads);
        // The boundaries are fixed only at these points: 20 still gives T and 21 already gives MA,
        // while an age of -1 gives no rating.
        assertEquals("G", adMob.ratingForAge(5));
        assertEquals("PG", adMob.ratingForAge(11));
        assertEquals("T", adMob.ratingForAge(20));
        assertEquals("MA", adMob.ratingForAge(21));
        assertNull(adMob.ratingForAge(-1));
    }
}
