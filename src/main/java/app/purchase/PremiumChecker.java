package app.purchase;

import app.core.ServiceLocator;
import app.model.ProductItem;

import java.util.Map;

abstract public class PremiumChecker extends ProductItem {

    protected boolean hasPaidAccess() {
        return getInventory().hasPremium();
    }

    /**
     * True if any one of the three donation items is held.
     */
    protected boolean hasAnyDonation() {
        return hasProduct("donate_1") ||
                hasProduct("donate_2") ||
                hasProduct("donate_3");
    }

    @Override
    public boolean hasProduct(String item) {
        // The config flag is read on every call and chooses between isPurchased and isOwned for
        // the same item.
        return ServiceLocator.getConfig().getPurchaseOptions().checksPurchases() ?
                getInventory().isPurchased(item) :
                getInventory().isOwned(item);
    }

    abstract protected boolean isFeatureEnabled(int feature);

    abstract protected void applyConfig(Map config);
}
