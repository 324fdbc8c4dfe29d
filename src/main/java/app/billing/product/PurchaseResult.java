/*
 * Describes one offered product. Type and sku are fixed at construction; title, description,
 * status text and the purchased flag are filled through chained setters. Whether the product is a
 * subscription is asked of the shared Catalog by sku on each call.
 */
package app.billing.product;

import app.model.Catalog;

/**
 * One product on a purchase page.
 */
public class PurchaseResult {

    private final int type;
    private final String sku;
    private String title;
    private String description;
    private String status;
    private boolean purchased;

    public PurchaseResult(int type, String sku) {
        this.type = type;
        this.sku = sku;
    }

    /**
     * Each setter returns this, so a product can be built in one expression such as new
     * PurchaseResult(t, sku).setTitle(a).setPurchased(true); purchased stays false until set.
     */
    public PurchaseResult setTitle(String title) {
        this.title = title;
        return this;
    }

    public PurchaseResult setDescription(String description) {
        this.description = description;
        return this;
    }

    public PurchaseResult setStatus(String status) {
        this.status = status;
        return this;
    }

    public PurchaseResult setPurchased(boolean purchased) {
        this.purchased = purchased;
        return this;
    }

    public int getType() {
        return type;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the text given to setDescription; there is no separate details field.
     */
    public String getDetails() {
        return description;
    }

    /**
     * The price label: the status the page set, empty when there is none.
     */
    public CharSequence getPrice() {
        return status == null ? "" : status;
    }

    public boolean isPurchased() {
        return purchased;
    }

    /**
     * Not cached, so the answer follows Catalog's current view of this sku.
     */
    public boolean isSubscription() {
        return Catalog.instance().isSubscription(sku);
    }

    /**
     * True when the store has details of the product; the store gives none here.
     */
    public boolean isOwned() {
        return false;
    }

    /**
     * Promotion, hiding and badges come with the store's details of the product, which it gives
     * none of here.
     */
    public boolean isPromoted() {
        return false;
    }

    public boolean isHidden() {
        return false;
    }

    public CharSequence getBadge() {
        return null;
    }

    public boolean hasBadge() {
        return getBadge() != null;
    }
}
