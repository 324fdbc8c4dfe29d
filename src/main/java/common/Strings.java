/*
 * Lets code in this package refer to two of the app's message strings by short names.
 */
package common;

import com.lorsalin.Dewdrop.R;

public final class Strings {
    public static final int exitAppMessage = R.string.exit_app_message;
    public static final int updateAppMessage = R.string.update_app_message;
}
