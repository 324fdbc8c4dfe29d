/*
 * Drives ServiceLocator.init with an Initializer that records each callback, then checks the order
 * of those callbacks and what the locator hands out afterwards. Each callback appends its name to
 * one shared list, so the expected order config, keys, component, purchases, ads, configured is
 * read straight off that list. The fields store and page are the very objects the initializer
 * returns, so the tests compare them by identity. Purchase state flows from BillingClient through
 * store.load() into Catalog and the page's inventory, which is why the second test calls load()
 * again after faking purchases. A third test round-trips text through the backup cipher and
 * compression.
 */
package app.core;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.ad.AdChecker;
import app.billing.AppBase;
import app.billing.product.AppVersion;
import app.billing.product.PurchaseResult;
import app.config.AppConfig;
import app.data.DataKey;
import app.model.Catalog;
import app.model.ProductItem;
import app.paywall.PurchasePage;
import app.purchase.PurchaseStore;
import billing.BillingClient;
import media.AppSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServiceLocatorTest {

    /**
     * Created once per test instance and returned from createComponent, so assertSame can prove
     * the locator hands back this exact object.
     */
    private final PurchaseStore store = new PurchaseStore();

    /** A page selling one product; feature 2 is on while that product is held. */
    private final PurchasePage page = new PurchasePage() {
        public AppVersion createPurchaseContent() {
            // Builds the content from the page's own footer text and a single PurchaseResult for
            // the product "ad_free".
            return new AppVersion(2, "h", "d", "b", getFooterText(), Collections.singletonList(new PurchaseResult(7, "ad_free")));
        }

        public ProductItem createProductList() {
            return new ProductItem() {
                protected boolean isFeatureEnabled(int feature) {
                    // Only feature 2 depends on purchases; any other feature number reads as off
                    // whatever is held.
                    return feature == 2 && isPurchased("ad_free");
                }
            };
        }

        public void registerProducts() {
            // Registers "ad_free" as the only in-app product, which is why
            // productsCountOnlyWhileHeld sees "other_app_sku" as absent even though billing
            // reports it.
            Catalog.instance().setInAppProducts("ad_free");
        }

        public AppVersion createFallbackContent() {
            return null;
        }
    };

    /**
     * Runs the whole initialization and records each callback in steps; several callbacks also
     * assert what the locator already holds at their point in the sequence.
     */
    private void init(List<String> steps) {
        Application app = RuntimeEnvironment.getApplication();
        ServiceLocator.getInstance().init(app, new ServiceLocator.Initializer<AppConfig, PurchaseStore>() {
            public ServiceLocator.AppConfig getConfig() {
                steps.add("config");
                // The context must already be set when getConfig runs, because the config reads
                // the package name from it.
                assertSame(app, ServiceLocator.getInstance().getContext());
                return ServiceLocator.AppConfig.create().setPackageName(app.getPackageName()).setValuesClass(AppBase.class);
            }

            public AppConfig createAppConfig(DataKey primaryKey) {
                steps.add("keys");
                return AppConfig.Companion.create(primaryKey);
            }

            public PurchaseStore createComponent(AppConfig keys) {
                steps.add("component");
                // The AppConfig made in the keys step must already be registered with the locator
                // by the time the component is built.
                assertSame(keys, ServiceLocator.get(AppConfig.class));
                // Loads whatever purchases BillingClient reports at init; the @After reset means
                // nothing is held at this point.
                store.load();
                return store;
            }

            public PurchasePage createPurchaseManager(AppConfig keys) {
                steps.add("purchases");
                // Gives the page the store the locator registered in the component step, so page
                // and store share one purchase state.
                return page.withStore(ServiceLocator.get(PurchaseStore.class));
            }

            public AdChecker createAdChecker() {
                steps.add("ads");
                // Even with null returned here, the first test expects get(AdChecker.class) to
                // answer with a checker that is not restricted.
                return null;
            }

            public void onConfigured(AppConfig keys) {
                steps.add("configured");
            }
        });
    }

    @After
    public void unpaid() {
        // Clears the faked purchases after every test, so purchases faked in
        // productsCountOnlyWhileHeld do not carry into the next init.
        BillingClient.setPurchasesForTest();
    }

    @Test
    public void initRunsTheStepsInOrderAndFindsWhatItHolds() {
        List<String> steps = new ArrayList<>();
        init(steps);
        assertEquals(asList("config", "keys", "component", "purchases", "ads", "configured"), steps);
        assertSame(store, ServiceLocator.currentComponent());
        assertSame(page, ServiceLocator.get(PurchasePage.class));
        assertFalse(ServiceLocator.get(AdChecker.class).isRestricted());
        // The settings object is built from the values class AppBase passed in getConfig.
        assertTrue(ServiceLocator.getInstance().getSettings() instanceof AppBase);
        // The shipped config is an empty placeholder: every value reads empty.
        assertEquals("", ServiceLocator.get(AppConfig.class).getAdFree());
    }

    @Test
    public void productsCountOnlyWhileHeld() {
        init(new ArrayList<>());
        assertFalse(Catalog.instance().hasProduct("ad_free"));
        assertFalse(page.getInventory().isPurchased(2));

        // Two purchases are faked, but neither is seen until store.load() runs again.
        BillingClient.setPurchasesForTest("ad_free", "other_app_sku");
        store.load();
        assertTrue(Catalog.instance().hasProduct("ad_free"));
        assertTrue(page.getInventory().isPurchased(2));
        assertFalse(Catalog.instance().hasProduct("other_app_sku"));
    }

    @Test
    public void backupTextsComeBackAsWritten() {
        String json = "{\"plants\":[\"Ficus\"]}";
        AppSettings.BackupCipher cipher = AppSettings.getInstance().getStorage().getCipher();
        // Compresses first and then encrypts; undoing the two steps in reverse order must give
        // back the exact JSON.
        String sealed = cipher.encrypt(AppSettings.compress(json));
        assertFalse(sealed.contains("\n"));
        assertEquals(json, AppSettings.decompress(cipher.decrypt(sealed)));
    }
}
