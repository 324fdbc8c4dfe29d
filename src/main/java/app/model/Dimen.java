/*
 * Gives the paywall's price and button title text sizes as the app's dimension resource ids.
 */
package app.model;

import com.lorsalin.Dewdrop.R;

public final class Dimen {
    public static final int priceTextSize = R.dimen.price_text_size;
    public static final int priceTextSizeLong = R.dimen.price_text_size_long;
    public static final int paywall_button_title_size = R.dimen.paywall_button_title_size;
}
