package app.storage;

/**
 * The app's settings values; until settings are loaded into it, each gives its default.
 */
public class StorageBase {

    public boolean bypassPurchases() {
        return false;
    }

    public boolean isBillingEnabled() {
        return true;
    }

    public boolean isInAppEnabled() {
        return true;
    }

    public boolean isSubscriptionEnabled() {
        return true;
    }

    /**
     * The Dropbox app key, empty until settings give one.
     */
    public String getDropboxToken() {
        return "";
    }

    /**
     * How the consent region is worked out (app.privacy.ConsentManager.createTask); empty for the
     * app's default.
     */
    public String getStoredConsentType() {
        return null;
    }
}
