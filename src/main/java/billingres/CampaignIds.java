/*
 * Aliases the app's billing list, pager indicator and product view ids.
 */
package billingres;

import com.lorsalin.Dewdrop.R;

public final class CampaignIds {
    public static final int billing_recycler_view = R.id.billing_recycler_view;
    public static final int billing_pager_indicator = R.id.billing_pager_indicator;
    public static final int product_view = R.id.product_view;
}
