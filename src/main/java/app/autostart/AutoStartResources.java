/*
 * Holds the message resource id used by AutoStartHelper.formatMessage.
 */
package app.autostart;

import com.lorsalin.Dewdrop.R;

public final class AutoStartResources {

    public static final int messageResId;

    static {
        messageResId = R.string.autostart_message;
    }
}
