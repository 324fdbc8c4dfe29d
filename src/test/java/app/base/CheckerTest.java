/*
 * Drives an AdActivity subclass under Robolectric against a service registry built afresh for each
 * test, to check how resume-time settings become dialogs and commands, how commands reach their
 * dialogs and hooks, how the billing refresh reaches the activity, and how prompts, the picture
 * store and paid checks answer. The @Before step registers the app config, a billing core whose
 * store is loaded as it is built, and a purchase page with fixed product ids. The @After step
 * clears test purchases so the next test starts unpaid. Host records every command, refresh result
 * and progress change, and the helpers poll the main looper because much of the work is posted to
 * it or arrives from background threads.
 */
package app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.activity.AdActivity;
import app.billing.AdFreePurchases;
import app.billing.PictureManager;
import app.billing.product.AppVersion;
import app.model.Catalog;
import app.model.Inventory;
import app.model.ProductItem;
import app.functional.FileResult;
import callback.ResultCallback;
import app.ad.AdChecker;
import app.campaign.PromptManager;
import app.consent.ConsentManager;
import app.config.AppConfig;
import app.core.ServiceLocator;
import app.data.DataKey;
import app.paywall.PurchasePage;
import app.purchase.SettingsBillingTask;
import billing.BillingClient;
import config.SettingsConfig;
import lifecycle.ActivityHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The activity base and its checker, driven through a small screen on the app's activity chain. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CheckerTest {

    /**
     * Records commands, refresh results and progress changes in lists that the tests read. Tests
     * can also set interstitial readiness and reach protected methods through package-private
     * wrappers.
     */
    public static class Host extends AdActivity {
        /** No ads: their SDKs are set up once per process, and other tests start them afresh. */
        @Override
        public int getFlags() {
            return 0;
        }

        /**
         * Filled only after super.refreshData returns, so a non-empty list means the base class
         * has finished handling at least one refresh.
         */
        final List<SettingsBillingTask.TaskResult> results = new ArrayList<>();
        final List<Integer> commands = new ArrayList<>();
        final List<Boolean> progress = new ArrayList<>();
        boolean reset;
        /**
         * Returned by isInterstitialReady and false until a test sets it, so runWhenAdsReady sees
         * no ready interstitial by default.
         */
        boolean interstitialReady;

        @Override
        protected boolean isInterstitialReady() {
            return interstitialReady;
        }

        @Override
        protected void setProgressVisible(boolean visible) {
            // Recorded before the base class applies it, so the list keeps the order of the calls.
            progress.add(visible);
            super.setProgressVisible(visible);
        }

        void whenAdsReady(Runnable r) {
            // Opens the protected runWhenAdsReady to the progress test.
            runWhenAdsReady(r);
        }

        @Override
        protected void handleCommand(int command) {
            // Recorded before the base class handles it, so a command that finishes the activity
            // is still listed.
            commands.add(command);
            super.handleCommand(command);
        }

        @Override
        protected void refreshData(SettingsBillingTask.TaskResult result) {
            // The base class runs first, so a listed result has already been applied to the
            // activity.
            super.refreshData(result);
            results.add(result);
        }

        @Override
        protected void onReset() {
            // Replaces the base hook without calling it; the commands test reads this flag after
            // command 10.
            reset = true;
        }

        void command(int command) {
            // Goes through the recording override, so commands sent by a test are listed just like
            // those the base class sends itself.
            handleCommand(command);
        }
    }

    @Before
    public void initRegistry() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityHelper.getInstance().init(app);
        // The user has given consent for the current policy.
        ConsentManager.getInstance().syncVersion();
        // The registry is initialised again before every test, with version code 97 and a release
        // build, so settings naming appVersion 98 describe a newer version.
        ServiceLocator.getInstance().init(app, new ServiceLocator.Initializer<AppConfig, BillingCore>() {
            public ServiceLocator.AppConfig getConfig() {
                return ServiceLocator.AppConfig.create().setPackageName(app.getPackageName()).setAppName("Dewdrop")
                        .setVersionCode(97).setBuildType("release").setFlavor("HPM", false, false)
                        .setValuesClass(app.billing.AppBase.class);
            }

            public AppConfig createAppConfig(DataKey primaryKey) {
                return AppConfig.Companion.create(primaryKey);
            }

            public BillingCore createComponent(AppConfig keys) {
                // The store is loaded as soon as the core exists, so purchase state is known
                // before any activity starts.
                BillingCore core = new BillingCore() {
                };
                core.getStore().load();
                return core;
            }

            public PurchasePage createPurchaseManager(AppConfig keys) {
                // ad_free backs the product list; registerProducts names the two in-app and two
                // subscription ids that BillingClient.setPurchasesForTest can later report as
                // bought.
                return new PurchasePage() {
                    public AppVersion createPurchaseContent() {
                        return null;
                    }

                    public ProductItem createProductList() {
                        return new AdFreePurchases("ad_free");
                    }

                    public void registerProducts() {
                        Catalog.instance().setInAppProducts("ad_free", "donate_1");
                        Catalog.instance().setSubscriptionProducts("subs_monthly", "subs_annual");
                    }

                    public AppVersion createFallbackContent() {
                        return null;
                    }
                }.withStore(ServiceLocator.get(BillingCore.class).getStore());
            }

            public AdChecker createAdChecker() {
                return null;
            }

            public void onConfigured(AppConfig keys) {
            }
        });
    }

    @After
    public void unpaid() {
        // The test purchases are set through a static call, so without clearing them a purchase
        // from one test would still be reported in the next.
        BillingClient.setPurchasesForTest();
    }

    /**
     * Polls up to 300 times, idling the main looper and sleeping 10 ms on each pass so that
     * callbacks posted back from other threads run; after about 3 s the final assert fails the
     * test.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static void settings(String json) throws Exception {
        // Replaces the registry's settings with ones parsed from the JSON; this must happen before
        // the activity that reads them is built.
        ServiceLocator.getInstance().settings().setConfig(new SettingsConfig(new JSONObject(json)));
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling after the click lets the button's handler, and anything it posts, run before the
        // test checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog dialogSaying(String text) throws InterruptedException {
        // Waits until the latest dialog is a showing AlertDialog whose message contains the text,
        // so an older or already dismissed dialog is never taken.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().contains(text));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void resumeShowsTheFirstStateThatAppliesAndItsButtonsAct() throws Exception {
        // Disabled outranks the newer version the settings also name.
        settings("{\"disabled\":true,\"appVersion\":98}");
        // setup() runs create, start and resume, and the resume is what shows the dialog.
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // The disabled dialog is found by the app name in its message; its negative button leads
        // to command 2 and never to command 3.
        click(dialogSaying("Dewdrop"), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(host.commands.contains(2));
        assertFalse(host.commands.contains(3));
        // Answering the disabled dialog negatively ends the screen.
        assertTrue(host.isFinishing());
    }

    @Test
    public void aSkippedUpdateIsNotOfferedAgain() throws Exception {
        settings("{\"appVersion\":98}");
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        AlertDialog update = dialogSaying("новая версия");
        // The positive answer opens the checker's store URL as an activity intent.
        click(update, DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ServiceLocator.getInstance().checker().getStoreUrl(), store.getDataString());

        // The refresh hands the settings' version to the prompts, so skipping skips that one.
        Host host = controller.get();
        // Waiting for a refresh result ensures that the settings' version has reached the prompts
        // before the next resume.
        await(() -> !host.results.isEmpty());
        // The update was only opened, not skipped, so the next resume offers it again.
        controller.pause().resume();
        click(dialogSaying("новая версия"), DialogInterface.BUTTON_NEGATIVE);
        host.commands.clear();
        // After the skip, a resume still handles two commands, and neither of them is 3.
        controller.pause().resume();
        await(() -> host.commands.size() == 2);
        assertFalse(host.commands.contains(3));
    }

    @Test
    public void commandsReachTheirDialogsAndHooks() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.command(5);
        // Command 5 shows a rating dialog whose positive button opens the same store URL as the
        // update.
        click(dialogSaying("оцените"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(ServiceLocator.getInstance().checker().getStoreUrl(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        host.command(7);
        // Command 7 adds a fragment, tagged CampaignDialogFragment, through the platform fragment
        // manager.
        await(() -> host.getFragmentManager().findFragmentByTag("CampaignDialogFragment") != null);

        // Play review is served, but there is no Play Store here: the flow ends in its error.
        host.command(6);
        // The failure is seen only as a log line under the configured app name's tag, so the wait
        // reads the shadow log.
        await(() -> ShadowLog.getLogsForTag("Dewdrop").stream().anyMatch(log -> log.msg.startsWith("in-app review error")));

        host.command(10);
        assertTrue(host.reset);
    }

    @Test
    public void theRefreshTaskResultReachesTheActivity() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // The resume ran the optional refresh: settings first, as none were loaded.
        await(() -> !host.results.isEmpty());
        // No settings were loaded before the first resume, so its refresh ran in the
        // optional-settings mode.
        assertEquals(SettingsBillingTask.LoadMode.OPTIONAL_SETTINGS, host.results.get(0).getMode());
        // The refresh does not leave settings behind when none were loaded.
        assertFalse(ServiceLocator.getInstance().settings().hasSettings());

        // A purchase the store reports later is picked up by the next refresh.
        BillingClient.setPurchasesForTest("subs_monthly");
        // The store has not been reloaded yet, so the new purchase is not seen.
        assertFalse(ServiceLocator.getInstance().products().isPurchased(2));
        // A refresh run directly on the billing service also reaches the activity, which is why a
        // second result is expected.
        ServiceLocator.getInstance().billing().runSettingsTask();
        await(() -> host.results.size() == 2);
        assertTrue(ServiceLocator.getInstance().products().isPurchased(2));
    }

    @Test
    public void progressShowsOnlyWhileAnInterstitialIsReadyAndAdsAreOn() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        List<String> ran = new ArrayList<>();
        // With no interstitial ready, the runnable runs at once.
        host.whenAdsReady(() -> ran.add("none ready"));
        host.interstitialReady = true;
        // With an interstitial ready, the runnable is deferred, so only the first entry is in the
        // list right after the call.
        host.whenAdsReady(() -> ran.add("ready"));
        assertEquals(List.of("none ready"), ran);
        // After 200 ms of looper time, the deferred runnable has run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertEquals(List.of("none ready", "ready"), ran);

        BillingClient.setPurchasesForTest("ad_free");
        // Reloading the store makes the ad_free purchase count, which turns ads off for the next
        // call.
        ServiceLocator.get(BillingCore.class).getStore().load();
        host.whenAdsReady(() -> ran.add("ads off"));
        // Across all three calls, progress is shown only once; the ads-off call shows none.
        assertEquals(List.of(false, true, false), host.progress);
    }

    @Test
    public void promptsWaitTheirIntervalAndStopOnceAnswered() {
        PromptManager prompts = ServiceLocator.getInstance().checker();
        // A fresh install never prompts, because the interval is counted from the stored
        // prompt_asked time.
        assertEquals(0, prompts.resolve(true));
        // 4L * 86400000L is four days in milliseconds (345600000), so the stored time lies past
        // the interval.
        media.AppSettings.getInstance().getPreferences().putLong("prompt_asked", System.currentTimeMillis() - 4L * 86400000L);
        // With false, resolve gives 0 even when the interval has passed.
        assertEquals(0, prompts.resolve(false));
        assertEquals(1, prompts.resolve(true));
        // Asking counts: no second prompt within the interval.
        assertEquals(0, prompts.resolve(true));
        media.AppSettings.getInstance().getPreferences().putLong("prompt_asked", System.currentTimeMillis() - 4L * 86400000L);
        // Once a prompt is marked handled, the next one due resolves to 2 instead of 1.
        prompts.markPromptHandled();
        assertEquals(2, prompts.resolve(true));
        media.AppSettings.getInstance().getPreferences().putLong("prompt_asked", System.currentTimeMillis() - 4L * 86400000L);
        // After a review, prompts stop, even with the interval passed.
        prompts.markReviewed();
        assertEquals(0, prompts.resolve(true));
    }
    @Test
    public void thePictureStoreSavesFindsRemovesAndImports() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PictureManager pictures = new PictureManager(app, ServiceLocator.getInstance().billing());
        // Loading is asynchronous; getMaxPictures stays null until it has finished.
        pictures.loadStoredPictures();
        await(() -> pictures.getMaxPictures() != null);

        File photo = jpeg(new File(app.getCacheDir(), "ficus.jpg"));
        List<Object> done = new ArrayList<>();
        ResultCallback<FileResult> callback = new ResultCallback<FileResult>() {
            @Override
            public void onResult(FileResult result) {
                done.add(result);
            }
        };
        pictures.savePictures(Collections.singletonList(photo.getPath()), callback);
        await(() -> done.size() == 1);
        // The path stored for the name is the original file's absolute path, so saving records the
        // file where it is rather than copying it.
        assertEquals(photo.getAbsolutePath(), pictures.getMaxPicturePath("ficus.jpg"));

        // The lookup uses an upper-case name and still finds ficus.jpg.
        pictures.loadPictures("FICUS.jpg", new ResultCallback<List<File>>() {
            @Override
            public void onResult(List<File> files) {
                done.add(files);
            }
        });
        await(() -> done.size() == 2);
        assertEquals(Collections.singletonList(photo.getAbsoluteFile()), done.get(1));

        pictures.removePicture(photo, callback);
        await(() -> done.size() == 3);
        // Removal deletes the file on disk as well as its stored path.
        assertFalse(photo.exists());
        assertNull(pictures.getMaxPicturePath("ficus.jpg"));

        // An imported picture is copied among the pictures and found under its name.
        File imported = jpeg(new File(app.getFilesDir(), "aloe.jpg"));
        // Called without waiting: the path can be read right after the call returns.
        pictures.copyToPictures(imported);
        File copy = new File(pictures.getMaxPicturePath("aloe.jpg"));
        assertTrue(copy.exists());
        // The import is a copy, not the file it was given.
        assertFalse(copy.equals(imported.getAbsoluteFile()));
    }

    @Test
    public void everyPaidCheckAnswersUnpaidUntilTheStoreHoldsAPurchase() throws Exception {
        // Settings can ask for the paywall and the info check, and can't pass a paid check.
        settings("{\"receiptCheck\":true,\"receipt\":true,\"info\":true,\"checksPurchases\":false}");
        Inventory products = ServiceLocator.getInstance().products();
        // While unpaid, every one of these features answers not purchased.
        for (int feature : new int[]{2, 5, 6, 7, 9}) {
            assertFalse(products.isPurchased(feature));
        }
        // Feature 8 answers true only while nothing is bought; the subscription below turns it
        // false.
        assertTrue(products.isPurchased(8));
        assertFalse(ServiceLocator.get(BillingCore.class).getLicense().isPremium());
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // Each resume here leads to two commands, so the wait ends once both are in.
        await(() -> host.commands.size() == 2);
        // The unpaid user gets the paywall, and no clear-state (9).
        assertTrue(host.commands.contains(4));
        assertFalse(host.commands.contains(9));

        BillingClient.setPurchasesForTest("subs_annual");
        ServiceLocator.get(BillingCore.class).getStore().load();
        // The annual subscription sets features 2 and 9 and clears 8.
        assertTrue(products.isPurchased(2) && products.isPurchased(9) && !products.isPurchased(8));
        // Features 5 and 6 stay unpurchased even with a subscription.
        assertFalse(products.isPurchased(5) || products.isPurchased(6));
        Host paid = Robolectric.buildActivity(Host.class).setup().get();
        await(() -> paid.commands.size() == 2);
        assertTrue(paid.commands.contains(9));
        assertFalse(paid.commands.contains(4));
    }

    private static File jpeg(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a real 40x30 JPEG at quality 90, so code that decodes pictures gets valid
            // image data.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
