/*
 * Aliases the app's billing view layout and its normal and alternate product item layouts.
 */
package billingres;

import com.lorsalin.Dewdrop.R;

public final class CampaignLayoutIds {
    public static final int view_billing = R.layout.view_billing;
    public static final int item_product = R.layout.item_product;
    public static final int item_product_alternate = R.layout.item_product_alternate;
}
