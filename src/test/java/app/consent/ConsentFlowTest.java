/*
 * Runs the privacy-policy screens under Robolectric the way a caller starts them for result. Each
 * test clicks through the list, the age picker and the policy text, hands the result code to
 * ConsentManager through Host, and reads back what was stored. open asks the manager to start a
 * screen, captures the intent it started and builds that activity from it; returnResult then
 * delivers the finished screen's result code to the host. restart drops the manager singleton by
 * reflection and initialises it again, so a test can check that stored consent survives a fresh
 * manager.
 */
package app.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.fenlavo.privacypolicy.view.AmountPickerFragment;
import com.fenlavo.privacypolicy.view.ConsentActivity;
import com.fenlavo.privacypolicy.view.PolicyListFragment;
import com.fenlavo.privacypolicy.view.PolicyTextFragment;
import com.fenlavo.privacypolicy.view.PrivacyPolicyActivity;
import com.fenlavo.privacypolicy.view.widget.CircleRecyclerView;
import com.lorsalin.Dewdrop.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.privacy.ConsentManager.ConsentStatus;
import app.privacy.PrivacySettingsImpl;
import app.privacy.TermsConfig;
import config.BaseConfig;
import config.ConsentProviderBase;
import lifecycle.ActivityHelper;
import manager.AdsManager;

/** The policy flow, started for result as MainActivity starts it, and the consent it stores. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConsentFlowTest {

    /** A plain caller that hands the result to the consent manager, as the app's activities do. */
    public static class Host extends Activity {
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Passes only the codes and ignores the data; after a cancel the host finishes, as the
            // decline and back tests check.
            ConsentManager.getInstance().handleResult(this, requestCode, resultCode);
        }
    }

    private Host host;
    /**
     * The intent captured by open; returnResult needs it so the result matches the request that
     * started the screen.
     */
    private Intent started;

    @Before
    public void setUp() throws Exception {
        restart();
        host = Robolectric.setupActivity(Host.class);
    }

    /** A new process: the manager is built again and loads what is stored. */
    private static void restart() throws Exception {
        // Sets the private static instance field to null, so the next getInstance builds a new
        // manager that reads stored consent again.
        java.lang.reflect.Field field = ConsentManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        ActivityHelper.getInstance().init(RuntimeEnvironment.getApplication());
        ConsentManager.getInstance().init(RuntimeEnvironment.getApplication());
    }

    private <T extends PrivacyPolicyActivity> T open(Class<T> type) {
        ConsentManager.getInstance().showPolicy(host, type);
        // Robolectric records the start instead of launching, so the captured intent is given to
        // buildActivity and the screen sees what the manager put into it.
        started = shadowOf(host).getNextStartedActivityForResult().intent;
        T screen = Robolectric.buildActivity(type, started).setup().get();
        // Idling lets the screen's fragment transactions finish before the test inspects the
        // current page.
        idle();
        return screen;
    }

    private static void idle() {
        // Advances looper time by 100 ms, so delayed posts run as well as immediate ones.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    private static Fragment shown(PrivacyPolicyActivity screen) {
        // The current page is whatever fragment occupies fragment_container.
        return screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private void returnResult(Activity screen) {
        // A result is only delivered once the screen is finishing, so this is checked first.
        assertTrue(screen.isFinishing());
        // Calls the host's onActivityResult with the request code of the started intent and no
        // data.
        shadowOf(host).receiveResult(started, shadowOf(screen).getResultCode(), null);
    }

    private static void chooseAgeAndAccept(PrivacyPolicyActivity screen) {
        click(screen, R.id.list_accept_button);
        CircleRecyclerView ages = screen.findViewById(R.id.circle_recycler_view);
        // Scrolls the age wheel by one item width; the EEA test below shows this is stored as age
        // 3.
        ages.scrollBy(ages.getChildAt(0).getWidth(), 0);
        idle();
        click(screen, R.id.confirm_button);
        assertTrue(shown(screen) instanceof PolicyTextFragment);
        click(screen, R.id.accept_button);
    }

    @Test
    public void acceptingStoresTheConsentWhichReloadsAndKeepsTheFlowShut() throws Exception {
        PrivacyPolicyActivity screen = open(PrivacyPolicyActivity.class);
        assertTrue(shown(screen) instanceof PolicyListFragment);
        // Before any choice, the status text reports that nothing has been chosen yet.
        assertEquals("Реклама: еще не выбрано", ConsentManager.getInstance().getStatusText());
        click(screen, R.id.list_accept_button);
        click(screen, R.id.confirm_button);
        // Confirming with the wheel untouched keeps the picker, because its first entry is not an
        // age.
        assertTrue("\"--\" is no age", shown(screen) instanceof AmountPickerFragment);
        CircleRecyclerView ages = screen.findViewById(R.id.circle_recycler_view);
        // Two item widths in, the wheel stands on the value stored below as age 4.
        ages.scrollBy(ages.getChildAt(0).getWidth() * 2, 0);
        idle();
        click(screen, R.id.confirm_button);
        click(screen, R.id.accept_button);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        returnResult(screen);
        assertFalse(host.isFinishing());
        PrivacySettingsImpl stored = new PrivacySettingsImpl();
        assertEquals(4, stored.getAge());
        assertTrue(stored.isTermsOfUseAccepted());
        // The stored consent version is 0.
        assertEquals(0, stored.getVersion());
        assertEquals(ConsentStatus.PERSONALIZED, stored.getConsentStatus());
        assertEquals("Реклама: персонализированная", ConsentManager.getInstance().getStatusText());

        restart();
        assertFalse(ConsentManager.getInstance().isConsentRequired());
        assertEquals(4, ConsentManager.getInstance().getConsentInfo().getAge());
        PrivacyPolicyActivity again = open(PrivacyPolicyActivity.class);
        // With consent stored, the screen finishes at once with RESULT_OK and no clicks.
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertTrue(again.isFinishing());
    }

    @Test
    public void declineCancelsAndTheCallerFinishes() {
        PrivacyPolicyActivity screen = open(PrivacyPolicyActivity.class);
        click(screen, R.id.list_decline_button);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        returnResult(screen);
        assertTrue(host.isFinishing());
        // Declining stores nothing, so consent is still required.
        assertTrue(ConsentManager.getInstance().isConsentRequired());
    }

    @Test
    public void backStepsToThePreviousPageThenCancels() {
        PrivacyPolicyActivity screen = open(PrivacyPolicyActivity.class);
        click(screen, R.id.list_accept_button);
        // Any non-zero scroll moves the wheel off its first entry, so the confirm step leaves the
        // picker.
        screen.findViewById(R.id.circle_recycler_view).scrollBy(200, 0);
        click(screen, R.id.confirm_button);
        // Back steps one page at a time: from the text to the picker, then to the list.
        screen.onBackPressed();
        idle();
        assertTrue(shown(screen) instanceof AmountPickerFragment);
        screen.onBackPressed();
        idle();
        assertTrue(shown(screen) instanceof PolicyListFragment);
        assertFalse(screen.isFinishing());
        // Back on the first page cancels the whole flow.
        screen.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        returnResult(screen);
        assertTrue(host.isFinishing());
    }

    @Test
    public void consentInTheEeaIsStoredAsPersonalizedEeaAndReachesTheAdNetworks() {
        // This provider has the EEA consent type; its other members supply the terms, the logo and
        // the launcher activity.
        ConsentManager.getInstance().setProvider(new BaseConfig() {
            @Override
            public app.privacy.ConsentManager getConsentProvider() {
                return new ConsentProviderBase() {
                    @Override
                    public String getConsentType() {
                        return "EEA";
                    }
                };
            }

            @Override
            public TermsConfig getTermsProvider() {
                return new TermsConfig();
            }

            @Override
            public int getIconResId() {
                return R.mipmap.ic_launcher_round;
            }

            @Override
            public Class<? extends Activity> getLauncherActivity() {
                return Host.class;
            }
        });
        PrivacyPolicyActivity screen = open(PrivacyPolicyActivity.class);
        // The logo comes from getIconResId.
        assertNotNull(((android.widget.ImageView) screen.findViewById(R.id.logo_image)).getDrawable());
        chooseAgeAndAccept(screen);
        assertEquals(ConsentStatus.PERSONALIZED_EEA, new PrivacySettingsImpl().getConsentStatus());

        // What every ad network is given (AdsManager is their ConfigProvider).
        AdsManager ads = AdsManager.getInstance();
        // A minimum age of 13 against the stored age of 3 makes the user under age, which also
        // makes ads child-directed.
        ads.getAdConfig().setMinAllowedAge(13);
        assertEquals(3, ads.getUserAge());
        assertTrue(ads.isUnderAgeOfConsent() && ads.isChildDirected() && ads.isGdprApplicable());
        // Consent was personalized, so personalized ads are still allowed in the EEA.
        assertFalse(ads.isNonPersonalizedAds());
    }

    @Test
    public void consentActivityAsksOnceAndStores() {
        ConsentActivity screen = open(ConsentActivity.class);
        // This screen opens directly on the policy text, with no list or age picker, so one accept
        // finishes the flow.
        assertTrue(shown(screen) instanceof PolicyTextFragment);
        click(screen, R.id.accept_button);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertFalse(ConsentManager.getInstance().isConsentRequired());
    }
}
