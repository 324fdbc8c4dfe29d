/*
 * Turns the PurchasePage's content and inventory into what the billing views read: a one-entry
 * SparseArray of the content, its description, and ownership checks.
 */
package billing;

import android.text.TextUtils;
import android.util.SparseArray;

import app.billing.product.AppVersion;
import app.billing.product.PurchaseResult;
import app.core.ServiceLocator;
import app.model.Inventory;
import app.paywall.PurchasePage;
import com.lorsalin.Dewdrop.R;

/**
 * Hands the purchase page's content to the billing screens, keyed by its view type.
 */
public class BillingRouter {

    private final PurchasePage page;

    public BillingRouter(PurchasePage page) {
        this.page = page;
    }

    /**
     * A product the store gives no title for is named by its type.
     */
    public SparseArray<AppVersion> getProducts() {
        // Empty when the page has no content; otherwise the content is the only entry, stored
        // under its view type.
        SparseArray<AppVersion> products = new SparseArray<>();
        AppVersion content = page.getContent();
        if (content != null) {
            for (PurchaseResult product : content.getProducts()) {
                if (TextUtils.isEmpty(product.getTitle())) {
                    // Titles are set on the content's own product objects, so the change also
                    // shows wherever else that content is read.
                    product.setTitle(typeName(product.getType()));
                }
            }
            products.put(content.getViewType(), content);
        }
        return products;
    }

    private static String typeName(int type) {
        // Type 3 takes the product_monthly string, 6 takes product_annual, and any other type
        // takes product_once; for example, an untitled type 6 product gets the annual name.
        int id = type == 3 ? R.string.product_monthly : type == 6 ? R.string.product_annual : R.string.product_once;
        return ServiceLocator.getInstance().getContext().getString(id);
    }

    /**
     * The page's own description; null when it has no content.
     */
    public String getDescription() {
        AppVersion content = page.getContent();
        return content == null ? null : content.getDetails();
    }

    /**
     * True when the store reports the product as held.
     */
    public boolean isOwned(String sku) {
        Inventory inventory = page.getInventory();
        return inventory != null && inventory.isPurchased(sku);
    }

    /**
     * The id to buy the SKU under; the store names no other id, so it is the SKU itself.
     */
    public String resolveSku(String sku, boolean owned) {
        // owned is not used; the answer is the same either way.
        return sku;
    }
}
