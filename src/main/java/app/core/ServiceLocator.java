/*
 * A process-wide registry: init builds the app's objects through an Initializer and keeps them in
 * one list, and the static get returns the first one assignable to a requested type. init also
 * sets the context, app config and settings object, so every accessor that reads them, including
 * the paywall's default animation, depends on init having run. products and billing are lookups on
 * that list followed by a call on the object found. The prompt manager alone is created lazily, on
 * first request.
 */
package app.core;

import android.content.Context;

import app.ad.AdChecker;
import app.base.BillingCore;
import app.campaign.PromptManager;
import app.data.DataKey;
import app.model.Inventory;
import app.paywall.PurchasePage;
import app.purchase.PurchaseManager;
import app.storage.StorageBase;
import ads.AdNetwork;

import java.util.ArrayList;
import java.util.List;

import app.video.SimpleVideoInfo;
import com.lorsalin.Dewdrop.R;
import util.ResourceUtils;

/**
 * The app's one registry: it holds the application context and the objects the Initializer builds,
 * and finds each by its class or by a type it extends.
 */
public final class ServiceLocator {

    /**
     * Created eagerly when the class loads; the static get and PayWall read this instance
     * directly.
     */
    private static final ServiceLocator INSTANCE = new ServiceLocator();

    /**
     * Kept in insertion order (keys, component, purchase page, ad checker). get returns the first
     * match, so an earlier object that also fits a requested type shadows later ones.
     */
    private final List<Object> components = new ArrayList<>();

    private final SimpleVideoInfo helpVideos = new SimpleVideoInfo();

    private Context context;

    private AppConfig appConfig;

    private Object settings;

    private Object component;

    private PromptManager checker;

    public static ServiceLocator getInstance() {
        return INSTANCE;
    }

    /**
     * Runs the Initializer's steps in order; each step may read what the ones before it stored.
     */
    public <K, C> void init(Context context, Initializer<K, C> initializer) {
        // Emptying the list first means a second init starts fresh, rather than leaving the
        // earlier objects ahead of the new ones in get's search.
        components.clear();
        // Stored before any step runs, so the Initializer's methods can already use getContext.
        this.context = context;
        appConfig = initializer.getConfig();
        // A null values class leaves settings null; otherwise the class needs a public no-argument
        // constructor.
        settings = newInstance(appConfig.valuesClass);
        // The primary key names the app; it would unlock hidden values, and nothing is decoded.
        K keys = initializer.createAppConfig(new DataKey(appConfig.packageName));
        // Registered before createComponent, so that step can already find the keys through get.
        components.add(keys);
        C created = initializer.createComponent(keys);
        component = created;
        components.add(created);
        components.add(initializer.createPurchaseManager(keys));
        AdChecker adChecker = initializer.createAdChecker();
        // When the Initializer gives no checker, one that restricts nothing and enables every
        // network is registered, so get(AdChecker.class) never returns null after init.
        components.add(adChecker != null ? adChecker : new AdChecker() {
            @Override
            public boolean isRestricted() {
                return false;
            }

            @Override
            public boolean isNetworkEnabled(AdNetwork network) {
                return true;
            }
        });
        // Called last, once all four objects are registered, so it can look any of them up.
        initializer.onConfigured(keys);
    }

    private static Object newInstance(Class<?> type) {
        // Reflection failures, such as a missing or inaccessible no-argument constructor, become
        // an unchecked exception that names the class.
        try {
            return type == null ? null : type.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + type, e);
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * The help videos the app knows of; empty until loaded.
     */
    public SimpleVideoInfo helpVideos() {
        return helpVideos;
    }

    /**
     * The object of the values class that the app config names.
     */
    @SuppressWarnings("unchecked")
    public <T> T getSettings() {
        // Unchecked: the caller's T is not verified here, so a wrong type fails with
        // ClassCastException where the result is assigned.
        return (T) settings;
    }

    /**
     * The registered object of this class, or of a class that extends or implements it; null if
     * none is registered.
     */
    public static <T> T get(Class<T> type) {
        // Example: get(AdChecker.class) walks the keys, component and purchase page first, and
        // returns the ad checker unless one of those also implements AdChecker.
        for (Object item : INSTANCE.components) {
            if (type.isInstance(item)) {
                return type.cast(item);
            }
        }
        return null;
    }

    /**
     * The settings values, as getSettings gives them, typed for the checks that read them.
     */
    public StorageBase settings() {
        // Throws ClassCastException if the values class is not a StorageBase, and returns null
        // when no values class was set.
        return (StorageBase) settings;
    }

    /**
     * What is held, by SKU and by feature id.
     */
    public Inventory products() {
        // Relies on the object from createPurchaseManager, whose inventory exists only after its
        // withStore ran.
        return get(PurchasePage.class).getInventory();
    }

    /**
     * The one rate, review and update prompt manager.
     */
    public synchronized PromptManager checker() {
        // Synchronized so that two threads asking at once still share a single instance.
        if (checker == null) {
            checker = new PromptManager();
        }
        return checker;
    }

    /**
     * The task manager that refreshes settings, products and purchases.
     */
    public PurchaseManager billing() {
        // Uses the first registered object that is a BillingCore.
        return get(BillingCore.class).purchaseManager();
    }

    public static Object currentComponent() {
        return INSTANCE.component;
    }

    public static AppConfig getAppConfig() {
        return INSTANCE.appConfig;
    }

    /**
     * What the app is: its names, build and the class of its settings values.
     */
    public static class AppConfig {
        private int mode;
        private String packageName;
        private String appName;
        private String buildType;
        private int versionCode;
        private String versionName;
        private boolean debug;
        private String flavor;
        private Class<?> valuesClass;

        /**
         * Fields start at Java defaults (0, null, false); each setter returns this so calls can be
         * chained.
         */
        public static AppConfig create() {
            return new AppConfig();
        }

        public AppConfig setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public AppConfig setPackageName(String packageName) {
            // Also names the primary DataKey that init builds.
            this.packageName = packageName;
            return this;
        }

        public AppConfig setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public AppConfig setBuildType(String buildType) {
            this.buildType = buildType;
            return this;
        }

        public AppConfig setVersionCode(int versionCode) {
            this.versionCode = versionCode;
            return this;
        }

        public AppConfig setVersionName(String versionName) {
            this.versionName = versionName;
            return this;
        }

        public AppConfig setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        /**
         * The two flags after the name are read by nothing in the app.
         */
        public AppConfig setFlavor(String flavor, boolean first, boolean second) {
            this.flavor = flavor;
            return this;
        }

        public AppConfig setValuesClass(Class<?> valuesClass) {
            this.valuesClass = valuesClass;
            return this;
        }

        public PayWall payWall() {
            return new PayWall();
        }

        public String getAppName() {
            return appName;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getFlavor() {
            return flavor;
        }

        public String getBuildType() {
            return buildType;
        }
    }

    /**
     * Builds what the registry holds; init calls these in the order they are declared.
     */
    public interface Initializer<K, C> {
        AppConfig getConfig();

        K createAppConfig(DataKey primaryKey);

        C createComponent(K keys);

        PurchasePage createPurchaseManager(K keys);

        AdChecker createAdChecker();

        void onConfigured(K keys);
    }

    /**
     * What the paywall shows when the settings give nothing.
     */
    public static class PayWall {
        /**
         * The bundled animation, as Lottie JSON.
         */
        public String defaultAnimation() {
            // Reads the context that init stored, so init must have run first.
            return ResourceUtils.readRaw(INSTANCE.context, R.raw.paywall_animation);
        }
    }
}
