/*
 * Builds one PurchaseStore, initialises ActivityHelper with the Robolectric application, then
 * hands ServiceLocator an Initializer and returns that same store to the caller. The initializer
 * gives a config for the app's package with AppBase as its values class. It supplies the store as
 * the locator's component and a purchase page bound to it. Purchase content, fallback content and
 * the ad checker all come back null, and product registration does nothing.
 */
package manager;

import android.app.Application;

import app.ad.AdChecker;
import app.billing.AppBase;
import app.billing.product.AppVersion;
import app.config.AppConfig;
import app.core.ServiceLocator;
import app.data.DataKey;
import app.model.ProductItem;
import app.paywall.PurchasePage;
import app.purchase.PurchaseStore;
import lifecycle.ActivityHelper;

import org.robolectric.RuntimeEnvironment;

/**
 * Starts the registry as the app does, with a purchase page whose ad-free feature (2) is on
 * while "ad_free" is held; the app's own page is not in the build yet.
 */
public final class TestRegistry {

    public static PurchaseStore init() {
        PurchaseStore store = new PurchaseStore();
        Application app = RuntimeEnvironment.getApplication();
        ActivityHelper.getInstance().init(app);
        ServiceLocator.getInstance().init(app, new ServiceLocator.Initializer<AppConfig, PurchaseStore>() {
            public ServiceLocator.AppConfig getConfig() {
                return ServiceLocator.AppConfig.create().setPackageName(app.getPackageName()).setValuesClass(AppBase.class);
            }

            public AppConfig createAppConfig(DataKey primaryKey) {
                return AppConfig.Companion.create(primaryKey);
            }

            public PurchaseStore createComponent(AppConfig keys) {
                // The store is loaded here, when the locator asks for its component, not by init
                // itself.
                store.load();
                return store;
            }

            public PurchasePage createPurchaseManager(AppConfig keys) {
                return new PurchasePage() {
                    public AppVersion createPurchaseContent() {
                        return null;
                    }

                    public ProductItem createProductList() {
                        return new ProductItem() {
                            // With "ad_free" held, feature 2 gives true. Feature 2 without it, or
                            // any other feature number, gives false.
                            protected boolean isFeatureEnabled(int feature) {
                                return feature == 2 && isPurchased("ad_free");
                            }
                        };
                    }

                    public void registerProducts() {
                    }

                    public AppVersion createFallbackContent() {
                        return null;
                    }
                }.withStore(store);
            }

            public AdChecker createAdChecker() {
                return null;
            }

            public void onConfigured(AppConfig keys) {
            }
        });
        return store;
    }
}
