/*
 * Tests the activity base through Host, a subclass that records each command it handles, on a
 * ServiceLocator filled as the app fills it. The registry holds the app config, an AppServices
 * whose store is loaded when created, and AdFreePurchases2 as the purchase page, with no ad
 * checker. await drains the main looper until a condition holds, failing after about 300 rounds.
 * dialogSaying and nextScreen build on it to catch the alert or started activity a command
 * produces. Commands are plain numbers, and after each test BillingClient is given no purchases.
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
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.ad.AdChecker;
import app.billing.AdFreePurchases2;
import app.billing.AppServices;
import app.billing.product.AppVersion;
import app.billing.product.PurchaseResult;
import app.config.AppConfig;
import app.consent.ConsentManager;
import app.core.ServiceLocator;
import app.data.DataKey;
import app.paywall.PurchasePage;
import billing.BillingClient;
import com.lorsalin.Dewdrop.presentation.activity.PlantsPayWallActivity;
import com.lorsalin.Dewdrop.presentation.activity.SplashActivity;
import lifecycle.ActivityHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The app's activity base (AbstractAppActivity) on the registry as the app's initializer fills it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppActivityTest {

    public static class Host extends AbstractAppActivity {
        /** No ads: their SDKs are set up once per process, and other tests start them afresh. */
        @Override
        public int getFlags() {
            // Returning 0 turns off every flag, including ads.
            return 0;
        }

        /**
         * Commands are recorded before the base handles them, so the list also shows the commands
         * the base issues itself on start.
         */
        final List<Integer> commands = new ArrayList<>();

        @Override
        protected void handleCommand(int command) {
            commands.add(command);
            super.handleCommand(command);
        }

        /**
         * handleCommand is protected; this lets the tests issue a command as the base would.
         */
        void command(int command) {
            handleCommand(command);
        }
    }

    private Application app;

    @Before
    public void initRegistry() {
        app = RuntimeEnvironment.getApplication();
        ActivityHelper.getInstance().init(app);
        ConsentManager.getInstance().syncVersion();
        ServiceLocator.getInstance().init(app, new ServiceLocator.Initializer<AppConfig, AppServices>() {
            public ServiceLocator.AppConfig getConfig() {
                // Release build type, version code and flavour are fixed here, so AppConfig and
                // the purchase page see a release build.
                return ServiceLocator.AppConfig.create().setPackageName(app.getPackageName()).setAppName("Dewdrop")
                        .setVersionCode(97).setBuildType("release").setFlavor("HPM", false, false)
                        .setValuesClass(app.billing.AppBase.class);
            }

            public AppConfig createAppConfig(DataKey primaryKey) {
                return AppConfig.Companion.create(primaryKey);
            }

            public AppServices createComponent(AppConfig keys) {
                AppServices services = new AppServices();
                // The store is loaded before the purchase page below reads it.
                services.getStore().load();
                return services;
            }

            public PurchasePage createPurchaseManager(AppConfig keys) {
                // ServiceLocator.get here depends on createComponent having already built
                // AppServices, so the page shares that store.
                return new AdFreePurchases2(keys).withStore(ServiceLocator.get(AppServices.class).getStore());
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
        BillingClient.setPurchasesForTest();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Each round drains the main looper and sleeps 10 ms, so the wait is about 3 s. The
        // assertion after the loop fails the test on timeout.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static AlertDialog dialogSaying(String text) throws InterruptedException {
        // The latest dialog must be an AlertDialog that is showing and whose message text contains
        // the given text.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().contains(text));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private Intent nextScreen() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void nothingToDoOpensNoScreenWhileConsentAndPaywallOpenTheirs() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // Starting the host handles two commands; the second is -1 and opens no screen.
        await(() -> host.commands.size() == 2);
        assertEquals(-1, (int) host.commands.get(1));
        assertNull(nextScreen());

        // Command 1 opens SplashActivity and command 4 opens PlantsPayWallActivity.
        host.command(1);
        assertEquals(SplashActivity.class.getName(), nextScreen().getComponent().getClassName());
        host.command(4);
        assertEquals(PlantsPayWallActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void theAutoStartPromptOpensTheVendorScreenOrSaysThereIsNone() throws Exception {
        // The brand set on the build is the one the auto-start prompt for command 8 names.
        ShadowBuild.setBrand("Xiaomi");
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.command(8);
        // Accepting the prompt while the vendor's security package is missing shows a "was not
        // found" message and starts nothing.
        dialogSaying("Xiaomi").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialogSaying("was not found");
        assertNull(nextScreen());

        // Once answered, it doesn't ask again.
        host.command(8);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().contains("Xiaomi")
                && ShadowDialog.getLatestDialog().isShowing());

        // With the vendor package installed and the shown flag reset, accepting the prompt opens
        // that vendor's auto-start screen.
        PackageInfo security = new PackageInfo();
        security.packageName = "com.miui.securitycenter";
        shadowOf(app.getPackageManager()).installPackage(security);
        ServiceLocator.get(AppServices.class).getAutoStart().setPermissionShown(false);
        host.command(8);
        dialogSaying("Xiaomi").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("com.miui.permcenter.autostart.AutoStartManagementActivity", nextScreen().getComponent().getClassName());
    }

    @Test
    public void theUnpaidPageOffersEveryProductAndNoCheckIsSkipped() {
        AppVersion page = ServiceLocator.get(PurchasePage.class).getContent();
        // Unpaid, the page lists three products, none purchased, and the main check is not
        // skipped.
        assertEquals(3, page.getProducts().size());
        for (PurchaseResult product : page.getProducts()) {
            assertFalse(product.isPurchased());
        }
        assertFalse(new com.lorsalin.Dewdrop.presentation.activity.MainCheckerViewModel().isSkipped());
    }

    @Test
    public void thePictureStoreLoadsItsPicturesWhenFirstBuilt() throws Exception {
        // The first get builds the picture store with no maximum yet; loading then completes in
        // the background and is awaited.
        assertTrue(ServiceLocator.get(AppServices.class).getPictureStore().getMaxPictures() == null);
        await(() -> ServiceLocator.get(AppServices.class).getPictureStore().getMaxPictures() != null);
    }
}
