/*
 * Builds the services the tests use: init hands ServiceLocator an initializer that names the app's
 * package, makes an AppConfig, and creates a plain AppServices. The result is then fetched back
 * from ServiceLocator by class. Tests call it at the start of each test.
 */
package app.alarm;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import app.ad.AdChecker;
import app.billing.AppServices;
import app.config.AppConfig;
import app.core.ServiceLocator;
import app.data.DataKey;
import app.paywall.PurchasePage;

/** Sets up the registry as the app's initializer does, with the shipped config or a test one. */
final class Registry {

    static AppServices init(String testConfig) {
        Application app = RuntimeEnvironment.getApplication();
        ServiceLocator.getInstance().init(app, new ServiceLocator.Initializer<AppConfig, AppServices>() {
            public ServiceLocator.AppConfig getConfig() {
                return ServiceLocator.AppConfig.create().setPackageName(app.getPackageName());
            }

            public AppConfig createAppConfig(DataKey primaryKey) {
                // A null testConfig uses the config from AppConfig.Companion.create.
                if (testConfig == null) return AppConfig.Companion.create(primaryKey);
                // Otherwise an anonymous AppConfig returns testConfig from fetchConfig, so a test
                // can set its own values, as the due-date test does with p2.
                return (AppConfig) new AppConfig() {
                    @Override
                    public String fetchConfig() {
                        return testConfig;
                    }
                }.init(AppConfig.class, primaryKey);
            }

            public AppServices createComponent(AppConfig keys) {
                return new AppServices();
            }

            public PurchasePage createPurchaseManager(AppConfig keys) {
                // No purchase page or ad checker is supplied, and onConfigured does nothing.
                return null;
            }

            public AdChecker createAdChecker() {
                return null;
            }

            public void onConfigured(AppConfig keys) {
            }
        });
        return ServiceLocator.get(AppServices.class);
    }

    static AppServices init() {
        return init(null);
    }
}
