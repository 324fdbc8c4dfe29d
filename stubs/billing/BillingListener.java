package billing;

import app.model.SizedBase;

/**
 * Stand-in for the Play billing client's listener (not served): what the client reports.
 */
public interface BillingListener {

    void onOpenStore();

    void onBillingReady(SizedBase info);

    void onError(BillingException e);

    void onMessage(String message);
}
