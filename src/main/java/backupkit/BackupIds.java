/*
 * Aliases the app's R.id values for the backup row's title, summary, buttons and switch.
 */
package backupkit;

import com.lorsalin.Dewdrop.R;

public final class BackupIds {
    public static final int title = R.id.title;
    public static final int summary = R.id.summary;
    public static final int backupButton = R.id.backup_button;
    public static final int restoreButton = R.id.restore_button;
    public static final int enableSwitch = R.id.enable_switch;
}
