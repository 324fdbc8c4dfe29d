package billing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Play billing client, which is not served here. It answers unpaid: it holds no
 * purchase, and none can be made through it. Only a test's own call may set what it holds.
 */
public final class BillingClient {

    private static final List<String> purchases = new ArrayList<>();

    private BillingClient() {
    }

    /**
     * The SKUs the user holds.
     */
    public static synchronized List<String> queryPurchases() {
        return new ArrayList<>(purchases);
    }

    /**
     * For tests only: the SKUs the client reports as held from now on.
     */
    public static synchronized void setPurchasesForTest(String... skus) {
        purchases.clear();
        purchases.addAll(Arrays.asList(skus));
    }
}
