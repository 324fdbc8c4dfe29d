package billing;

/**
 * Stand-in for the Play billing client's ownership check (not served): the app answers whether it
 * holds a product.
 */
public interface PurchaseChecker {

    boolean check(String id);
}
