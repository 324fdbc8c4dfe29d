/*
 * Refreshes purchase state and fans the outcome out to registered callbacks. start loads the
 * store, queries the billing client and wraps the purchases in one ProductResult, then calls
 * onResult on every listener and after that onComplete on every listener. Listeners sit in a
 * copy-on-write list, so a callback may add or remove listeners while start is iterating.
 */
package job;

import app.model.Catalog;
import app.purchase.PurchaseStore;
import billing.BillingClient;
import callback.ResultCallback;
import model.ProductResult;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The purchase update: reloads what the billing client holds into the store, then tells its
 * listeners what is held and that it is done.
 */
public class Job {

    private final PurchaseStore store;

    private final List<ResultCallback<ProductResult>> listeners = new CopyOnWriteArrayList<>();

    public Job(PurchaseStore store) {
        this.store = store;
    }

    public void addListener(ResultCallback<ProductResult> listener) {
        listeners.add(listener);
    }

    public void removeListener(ResultCallback<ProductResult> listener) {
        listeners.remove(listener);
    }

    public void start() {
        // Runs first; if this or the query throws, start ends with no listener called.
        store.load();
        final ProductResult result = new ProductResult(BillingClient.queryPurchases());
        // Each loop iterates its own snapshot, so a listener removed during onResult gets no
        // onComplete, and one added during onResult gets onComplete without onResult.
        for (ResultCallback<ProductResult> listener : listeners) {
            listener.onResult(result);
        }
        for (ResultCallback<ProductResult> listener : listeners) {
            listener.onComplete();
        }
    }

    /**
     * Only the app's own products are looked up in the store.
     */
    public boolean accepts(String sku) {
        return Catalog.instance().isRegistered(sku);
    }
}
