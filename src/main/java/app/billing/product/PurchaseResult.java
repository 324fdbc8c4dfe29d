package app.billing.product;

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
}
