/*
 * Base for product items that decide access from purchases: hasPaidAccess asks the billing core's
 * license, and hasProduct reads either the purchase inventory or the catalog, depending on the
 * settings flag checksPurchases. Subclasses supply feature checks and config application.
 */
package app.purchase;

import app.base.BillingCore;
import app.core.ServiceLocator;
import app.model.Catalog;
import app.model.ProductItem;

import java.util.Map;

abstract public class PremiumChecker extends ProductItem {

    protected boolean hasPaidAccess() {
        return ServiceLocator.get(BillingCore.class).getLicense().isPremium();
    }

    protected boolean hasAnyDonation() {
        return hasProduct("donate_1") ||
                hasProduct("donate_2") ||
                hasProduct("donate_3");
    }

    @Override
    public boolean hasProduct(String item) {
        return ServiceLocator.getInstance().settings().checksPurchases() ?
                getInventory().isPurchased(item) :
                Catalog.instance().hasProduct(item);
    }

    abstract protected boolean isFeatureEnabled(int feature);

    abstract protected void applyConfig(Map<Integer, Boolean> config);
}
