package billing;

import android.util.SparseArray;

import app.billing.product.AppVersion;
import app.paywall.PurchasePage;

/**
 * Hands the purchase page's content to the billing screens, keyed by its view type.
 */
public class BillingRouter {

    private final PurchasePage page;

    public BillingRouter(PurchasePage page) {
        this.page = page;
    }

    public SparseArray<AppVersion> getProducts() {
        SparseArray<AppVersion> products = new SparseArray<>();
        AppVersion content = page.getContent();
        if (content != null) {
            products.put(content.getViewType(), content);
        }
        return products;
    }
}
