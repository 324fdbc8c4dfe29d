/*
 * String resource ids for the messages that premium is already held and that a product is
 * unavailable.
 */
package res;

import com.lorsalin.Dewdrop.R;

public final class Strings {
    public static final int alreadyPremium = R.string.already_premium;
    public static final int productUnavailable = R.string.product_unavailable;
}
