/*
 * Subclasses supply the products, product item and content. withStore wires them to a
 * PurchaseStore and the Catalog singleton, and getContent builds the content once and keeps it
 * until reset.
 */
package app.paywall;

import app.billing.product.AppVersion;
import app.core.ServiceLocator;
import app.model.Catalog;
import app.model.Inventory;
import app.model.ProductItem;
import app.purchase.PurchaseStore;
import com.lorsalin.Dewdrop.R;

/**
 * A purchase page: the products it sells and the content it shows for them.
 */
public abstract class PurchasePage {

    private Inventory inventory;

    private AppVersion content;

    /**
     * Registers the page's products and ties its product item to the store's purchases.
     */
    public PurchasePage withStore(PurchaseStore store) {
        // Registered first, so the Catalog already knows the SKUs when the store is set and the
        // item is made.
        registerProducts();
        Catalog.instance().setStore(store);
        ProductItem item = createProductList();
        inventory = new Inventory(store, item);
        if (item != null) {
            // Links back so the item's own SKU checks go through this inventory to the store; a
            // null item leaves feature checks false.
            item.setInventory(inventory);
        }
        return this;
    }

    public Inventory getInventory() {
        return inventory;
    }

    /**
     * The page content, built on first use; the fallback stands in when there is none.
     */
    public AppVersion getContent() {
        if (content == null) {
            content = createPurchaseContent();
            if (content == null) {
                // If the fallback is null too, content stays null and the next call tries both
                // again.
                content = createFallbackContent();
            }
        }
        return content;
    }

    /**
     * Drops the built content, so the next use shows the purchase state as it is then.
     */
    public void reset() {
        content = null;
    }

    public String getFooterText() {
        // Needs ServiceLocator.init to have stored the context.
        return ServiceLocator.getInstance().getContext().getString(R.string.purchase_footer);
    }

    public abstract AppVersion createPurchaseContent();

    public abstract ProductItem createProductList();

    public abstract void registerProducts();

    public abstract AppVersion createFallbackContent();
}
