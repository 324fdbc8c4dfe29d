package billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import app.model.SizedBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Play billing client, which is not served here. It answers unpaid: it holds no
 * purchase, and none can be made through it; every purchase flow ends cancelled. Only a test's own
 * call may set what it holds.
 */
public final class BillingClient {

    /**
     * The code of a purchase flow that ended without a purchase.
     */
    public static final int CANCELLED = 1;

    private static final List<String> purchases = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingListener listener;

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

    /**
     * The billing component is what the real client would be tied to; this one needs nothing of it.
     */
    public static Builder create(Context context, Object billing) {
        return new Builder();
    }

    /**
     * This client connects once, when it is built.
     */
    public void setAutoConnect(boolean autoConnect) {
    }

    /**
     * No purchase flow is ever open, so no result belongs to this client.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void release() {
        listener = null;
    }

    public void launchSubscription(String sku, Activity activity) {
        cancel(sku);
    }

    public void launchPurchase(String sku, String id, Activity activity) {
        cancel(sku);
    }

    public void launchInApp(String id, Activity activity) {
        cancel(id);
    }

    private void cancel(final String sku) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(new BillingException("Покупка " + sku + " отменена: оплата недоступна", CANCELLED));
                }
            }
        });
    }

    public static final class Builder {
        private BillingListener listener;

        public Builder withListener(BillingListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The checker would answer the store's ownership questions; this client asks none.
         */
        public Builder withChecker(PurchaseChecker checker) {
            return this;
        }

        /**
         * Connects at once: readiness is reported on the main thread, as a connection would be.
         */
        public BillingClient build() {
            final BillingClient client = new BillingClient();
            client.listener = listener;
            client.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (client.listener != null) {
                        client.listener.onBillingReady(new SizedBase(0));
                    }
                }
            });
            return client;
        }
    }
}
