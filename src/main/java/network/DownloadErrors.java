/*
 * String resource ids for the messages shown when a download fails.
 */
package network;

import com.lorsalin.Dewdrop.R;

public final class DownloadErrors {
    public static final int NO_CONNECTION = R.string.no_connection;
    public static final int itemUnavailable = R.string.item_unavailable;
}
