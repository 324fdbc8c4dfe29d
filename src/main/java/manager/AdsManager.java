/*
 * A process-wide singleton that owns the default ad values and lazily builds the ad network
 * manager, passing itself as the ConfigProvider the networks query. Ad-free status comes from the
 * purchase inventory in the service registry. User age, consent and region come from the consent
 * settings, and the rating and age limits come from adConfig. SdkBuilder is a thin fluent front
 * that writes into the same adConfig and returns the same manager.
 */
package manager;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import adconfig.ConfigProvider;
import ads.DefaultAdConfig;
import ads.mediation.AdNetworkManager;
import app.ad.AdChecker;
import app.consent.ConsentManager;
import app.core.ServiceLocator;
import app.paywall.PurchasePage;
import app.privacy.ConsentSettings;

/**
 * The ads' one entry point: the ad networks, the ad values they start with, and whether ads are
 * off. Its ConfigProvider answers the age, consent and EEA questions from the consent the user gave,
 * the others from those values.
 */
public final class AdsManager implements ConfigProvider {

    private static final AdsManager INSTANCE = new AdsManager();

    /** Feature 2: ad-free, held through a purchase. */
    private static final int FEATURE_AD_FREE = 2;

    private final DefaultAdConfig adConfig = new DefaultAdConfig();
    /**
     * Built once, under the lock in getNetworks, and reused after that, so two threads never each
     * build one.
     */
    private AdNetworkManager networks;

    public static AdsManager getInstance() {
        return INSTANCE;
    }

    public DefaultAdConfig getAdConfig() {
        return adConfig;
    }

    /**
     * The ad networks with their start-up conditions; built on first use.
     */
    public synchronized AdNetworkManager getNetworks() {
        if (networks == null) {
            Context context = ServiceLocator.getInstance().getContext();
            networks = new AdNetworkManager(context, getAdChecker(), this);
        }
        return networks;
    }

    public AdChecker getAdChecker() {
        return ServiceLocator.get(AdChecker.class);
    }

    /**
     * Ads are off while the purchases hold the ad-free feature.
     */
    public boolean isDisabled() {
        PurchasePage purchases = ServiceLocator.get(PurchasePage.class);
        // When no PurchasePage is in the registry, the app counts as not ad-free, so ads stay on.
        return purchases != null && purchases.getInventory().isPurchased(FEATURE_AD_FREE);
    }

    /**
     * Seconds an ad may take to load before it counts as failed.
     */
    public long getAdLoadingTimeout() {
        return adConfig.getAdLoadingDelay();
    }

    public SdkBuilder sdkBuilder() {
        return new SdkBuilder();
    }

    public Activity getActivity(View view) {
        Context context = view.getContext();
        // Walks down base contexts. For example, a view inflated through a ContextThemeWrapper
        // around an activity yields that activity, while the application context ends at a base
        // that is not a wrapper and gives null.
        while (context instanceof ContextWrapper && !(context instanceof Activity))
            context = ((ContextWrapper) context).getBaseContext();
        return context instanceof Activity ? (Activity) context : null;
    }

    @Override
    public boolean isConfigAllowed() {
        return !isDisabled();
    }

    @Override
    public boolean isCheckerAllowed() {
        return !getAdChecker().isRestricted();
    }

    @Override
    public boolean isAgeRatingEnabled() {
        return adConfig.getUseMaxAdContentRating();
    }

    @Override
    public int getAdultAge() {
        return adConfig.getAdultAge();
    }

    private ConsentSettings getConsent() {
        return ConsentManager.getInstance().getConsentInfo();
    }

    /**
     * -1 is an unknown age.
     */
    @Override
    public int getUserAge() {
        // An unknown age gives -1, which isChildDirected treats as no age.
        return getConsent().hasAge() ? getConsent().getAge() : -1;
    }

    /**
     * Under 16, the age of consent.
     */
    @Override
    public boolean isUnderAgeOfConsent() {
        return getConsent().isAgeInRange();
    }

    @Override
    public boolean isChildDirected() {
        // An unknown age (-1) is never child-directed; a known age below getMinAllowedAge() is.
        return getUserAge() >= 0 && getUserAge() < adConfig.getMinAllowedAge();
    }

    @Override
    public boolean isNonPersonalizedAds() {
        return !getConsent().isPersonalized();
    }

    @Override
    public boolean isGdprApplicable() {
        return getConsent().isEeaConsent();
    }

    public class SdkBuilder {

        /**
         * Writes the loading timeout into the shared adConfig, which getAdLoadingTimeout returns.
         */
        public SdkBuilder timeout(int seconds) {
            adConfig.setAdLoadingDelay(seconds);
            return this;
        }

        /**
         * Returns the one shared manager, so repeated builds give the same instance.
         */
        public AdNetworkManager build() {
            return getNetworks();
        }
    }
}
