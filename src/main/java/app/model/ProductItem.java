/*
 * Answers by SKU through the Inventory that PurchasePage.withStore sets; before that, every SKU
 * reads as not held. Subclasses decide features, which Inventory asks for by id.
 */
package app.model;

/**
 * The app's purchase state: which products are held, and which features they open.
 */
public abstract class ProductItem {

    private Inventory inventory;

    public Inventory getInventory() {
        return inventory;
    }

    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    public boolean isPurchased(String sku) {
        return inventory != null && inventory.isPurchased(sku);
    }

    public boolean hasProduct(String sku) {
        return isPurchased(sku);
    }

    protected abstract boolean isFeatureEnabled(int feature);
}
