/*
 * Keeps the SKUs of held purchases in a synchronized set that load refills from the billing client
 * and clear empties.
 */
package app.purchase;

import billing.BillingClient;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The purchases the billing client reports as held.
 */
public class PurchaseStore {

    private final Set<String> purchases = Collections.synchronizedSet(new HashSet<String>());

    public void load() {
        // load replaces rather than merges: a SKU missing from the new query is dropped, and if
        // the query throws, the set stays empty.
        purchases.clear();
        purchases.addAll(BillingClient.queryPurchases());
    }

    public void clear() {
        purchases.clear();
    }

    public boolean isPurchased(String sku) {
        return purchases.contains(sku);
    }

    /**
     * True when any purchase is held.
     */
    public boolean isPurchased() {
        return !purchases.isEmpty();
    }
}
