/*
 * Answers every setting from one optional SettingsConfig, falling back to fixed defaults while
 * setConfig hasn't given one or a key is absent; most booleans go through flag. Consents is an
 * inner class reading the same field, so a later setConfig changes its answers too. Several
 * members are fixed answers or empty hooks that ignore the config.
 */
package app.storage;

import app.core.ServiceLocator;
import config.SettingsConfig;

/**
 * The app's settings values; until settings are loaded into it, each gives its default.
 */
public class StorageBase {

    /**
     * Null until setConfig; every read checks it, and setConfig(null) puts all answers back to
     * their defaults.
     */
    private SettingsConfig config;

    public boolean bypassPurchases() {
        return false;
    }

    private final Consents consents = new Consents();

    /**
     * The consent part of the settings.
     */
    public Consents consents() {
        return consents;
    }

    public class Consents {
        /**
         * The address of the paywall animation; none until the settings give one.
         */
        public String premiumAnimation() {
            return config != null ? config.optString("premiumAnimation", null) : null;
        }
    }

    public boolean isBillingEnabled() {
        return flag("billing", true);
    }

    public boolean isInAppEnabled() {
        return flag("inApp", true);
    }

    public boolean isSubscriptionEnabled() {
        return flag("subscriptions", true);
    }

    public void setConfig(SettingsConfig config) {
        this.config = config;
    }

    /**
     * True while no settings are loaded: the next optional refresh loads them first.
     */
    public boolean hasSettings() {
        return config == null;
    }

    /**
     * Same answer as isBillingEnabled: it reads the billing flag, default true.
     */
    public boolean needsBilling() {
        return isBillingEnabled();
    }

    public void onLoadStarted() {
    }

    public void onLoadFinished() {
    }

    public void onUpdated() {
    }

    public boolean isDisabled() {
        return flag("disabled", false);
    }

    /**
     * The version the store offers; 0 when the settings name none.
     */
    public int appVersion() {
        // optInt gives 0 when the key is missing.
        return config != null ? config.optInt("appVersion") : 0;
    }

    /**
     * True while the store offers a newer version than this one that the user hasn't skipped.
     */
    public boolean isRestricted() {
        // Example: with store version 12 and version code 10, the app is restricted unless the
        // skipped version is 12. With no config the version is 0, so it is never above a positive
        // version code.
        int version = appVersion();
        return version > ServiceLocator.getAppConfig().getVersionCode()
                && version != ServiceLocator.getInstance().checker().getSkippedVersion();
    }

    public boolean isReceiptCheckEnabled() {
        return flag("receiptCheck", false);
    }

    /**
     * Whether the settings ask for the paywall, for subscriptions or for the one-time product.
     */
    public boolean hasReceipt(boolean subs) {
        return flag(subs ? "subsReceipt" : "receipt", false);
    }

    /**
     * True once the trial end the settings give has passed; never without one.
     */
    public boolean isExpired() {
        // optLong gives 0 for a missing key, and 0 or a negative end counts as no trial. The end
        // is compared with currentTimeMillis, so it is epoch milliseconds.
        long end = config != null ? config.optLong("trialEnd") : 0;
        return end > 0 && System.currentTimeMillis() > end;
    }

    /**
     * The size type of the Yandex banner; 0 when the settings name none.
     */
    public int getYandexBannerType() {
        return config != null ? config.optInt("yandexBannerType") : 0;
    }

    public boolean isInfoEnabled() {
        return flag("info", false);
    }

    /**
     * Whether a product counts as held when bought (true) or only once the store knows it as ours.
     */
    public boolean checksPurchases() {
        return flag("checksPurchases", true);
    }

    /**
     * The config's optBoolean gets the same defaultValue, so a missing key and a missing config
     * give the same answer.
     */
    private boolean flag(String name, boolean defaultValue) {
        return config != null ? config.optBoolean(name, defaultValue) : defaultValue;
    }

    /**
     * The Dropbox app key, empty until settings give one.
     */
    public String getDropboxAppKey() {
        return "";
    }

    /**
     * How the consent region is worked out (app.privacy.ConsentManager.createTask); empty for the
     * app's default.
     */
    public String getStoredConsentType() {
        return null;
    }

    /**
     * Reloads the values: they are the defaults above, so there is nothing loaded to reload yet.
     */
    public void refresh() {
    }
}
