/*
 * Aliases the app's store label string id for billing code.
 */
package billing;

import com.lorsalin.Dewdrop.R;

public final class Messages {
    public static final int STORE_LABEL = R.string.store_label;
}
