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
     * The consent part of the settings.
     */
    public Consents consents() {
        return consents;
    }

    private final Consents consents = new Consents();

    public static class Consents {
        /**
         * The address of the paywall animation; none until the settings give one.
         */
        public String premiumAnimation() {
            return null;
        }
    }
}
