/*
 * A process-wide product list. The setters replace the one-time and subscription SKU sets,
 * PurchasePage.withStore sets the store, and the checks read both under the same lock.
 */
package app.model;

import app.purchase.PurchaseStore;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The app's products: the one-time and the subscription SKUs it sells.
 */
public final class Catalog {

    private static final Catalog INSTANCE = new Catalog();

    private final Set<String> inAppProducts = new HashSet<>();

    private final Set<String> subscriptionProducts = new HashSet<>();

    private PurchaseStore store;

    public static Catalog instance() {
        return INSTANCE;
    }

    public synchronized void setInAppProducts(String... skus) {
        // Replaces rather than adds: setInAppProducts("a","b") followed by setInAppProducts("c")
        // leaves only c. Duplicates collapse, and calling with no arguments empties the set.
        inAppProducts.clear();
        inAppProducts.addAll(Arrays.asList(skus));
    }

    public synchronized void setSubscriptionProducts(String... skus) {
        subscriptionProducts.clear();
        subscriptionProducts.addAll(Arrays.asList(skus));
    }

    public synchronized void setStore(PurchaseStore store) {
        this.store = store;
    }

    /**
     * True when the SKU is one of the app's products and the user holds it.
     */
    public synchronized boolean hasProduct(String sku) {
        // False before a store is set, and for SKUs neither set names, even if the store reports
        // them as bought.
        return isRegistered(sku) && store != null && store.isPurchased(sku);
    }

    public synchronized boolean isRegistered(String sku) {
        return inAppProducts.contains(sku) || subscriptionProducts.contains(sku);
    }

    public synchronized boolean isSubscription(String sku) {
        return subscriptionProducts.contains(sku);
    }

    public synchronized void reset() {
        // Keeps the store; hasProduct is false for every SKU until the sets are filled again.
        inAppProducts.clear();
        subscriptionProducts.clear();
    }
}
