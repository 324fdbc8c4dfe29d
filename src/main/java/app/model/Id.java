/*
 * Re-exports the app's view ids, so code in app.model and its users name views by these constants;
 * each value is whatever id the app's R assigns.
 */
package app.model;

import com.lorsalin.Dewdrop.R;

public final class Id {
    /**
     * These plainly named section and button ids differ from the paywall_ ids further down, so a
     * layout must carry the ids its code looks up.
     */
    public static final int header = R.id.header;
    public static final int details = R.id.details;
    public static final int body = R.id.body;
    public static final int footer = R.id.footer;
    public static final int firstPurchaseButton = R.id.first_purchase_button;
    public static final int secondPurchaseButton = R.id.second_purchase_button;
    public static final int thirdPurchaseButton = R.id.third_purchase_button;
    public static final int badge = R.id.badge;
    public static final int firstButton = R.id.first_button;
    public static final int secondButton = R.id.second_button;
    public static final int thirdButton = R.id.third_button;
    /**
     * Ids inside one purchase option row: title, price, details and divider.
     */
    public static final int purchaseTitle = R.id.purchase_title;
    public static final int purchasePrice = R.id.purchase_price;
    public static final int purchaseDetails = R.id.purchase_details;
    public static final int purchaseDivider = R.id.purchase_divider;
    /**
     * These prefixed ids keep their resource names unchanged, unlike the camel-case names above.
     */
    public static final int paywall_header_textview = R.id.paywall_header_textview;
    public static final int paywall_details_textview = R.id.paywall_details_textview;
    public static final int paywall_body_textview = R.id.paywall_body_textview;
    public static final int paywall_footer_textview = R.id.paywall_footer_textview;
    public static final int paywall_first_button = R.id.paywall_first_button;
    public static final int paywall_second_button = R.id.paywall_second_button;
    public static final int paywall_third_button = R.id.paywall_third_button;
    public static final int paywall_badge_textview = R.id.paywall_badge_textview;
    public static final int paywall_terms_textview = R.id.paywall_terms_textview;
}
