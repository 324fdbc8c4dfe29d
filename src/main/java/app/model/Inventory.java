/*
 * Answers ownership two ways: a SKU goes to the store, and a feature id goes to the product item,
 * which may be null and then owns nothing.
 */
package app.model;

import app.purchase.PurchaseStore;

/**
 * What is held: products by SKU from the store, features by id from the app's product item.
 */
public class Inventory {

    private final PurchaseStore store;

    private final ProductItem item;

    public Inventory(PurchaseStore store, ProductItem item) {
        this.store = store;
        this.item = item;
    }

    public boolean isPurchased(String sku) {
        // Needs a non-null store.
        return store.isPurchased(sku);
    }

    public boolean isPurchased(int feature) {
        return item != null && item.isFeatureEnabled(feature);
    }
}
