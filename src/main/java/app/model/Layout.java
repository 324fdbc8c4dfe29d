/*
 * Names the app's donate, purchase button and purchase view layouts as resource ids, so callers
 * inflate them through these constants.
 */
package app.model;

import com.lorsalin.Dewdrop.R;

public final class Layout {
    public static final int donateHorizontal = R.layout.donate_horizontal;
    public static final int donateVertical = R.layout.donate_vertical;
    public static final int purchaseButton = R.layout.purchase_button;
    public static final int purchaseView = R.layout.purchase_view;
    public static final int purchase_option_view = R.layout.purchase_option_view;
}
