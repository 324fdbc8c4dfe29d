/*
 * Immutable holder for one purchase page: a view type, four text blocks and the list of offered
 * products, read only through getters.
 */
package app.billing.product;

import java.util.List;

/**
 * One purchase page: its texts and the products it offers.
 */
public class AppVersion {

    private final int viewType;
    private final String header;
    private final String details;
    private final String body;
    private final String footer;
    private final List<PurchaseResult> products;

    /**
     * The list is stored as given, not copied, so later changes the caller makes to it show
     * through getProducts and isEmpty. null is accepted and counts as empty.
     */
    public AppVersion(int viewType, String header, String details, String body, String footer, List<PurchaseResult> products) {
        this.viewType = viewType;
        this.header = header;
        this.details = details;
        this.body = body;
        this.footer = footer;
        this.products = products;
    }

    public int getViewType() {
        return viewType;
    }

    public String getHeader() {
        return header;
    }

    public String getDetails() {
        return details;
    }

    public String getBody() {
        return body;
    }

    public String getFooter() {
        return footer;
    }

    public List<PurchaseResult> getProducts() {
        return products;
    }

    /**
     * A page with no products has nothing to show.
     */
    public boolean isEmpty() {
        return products == null || products.isEmpty();
    }
}
