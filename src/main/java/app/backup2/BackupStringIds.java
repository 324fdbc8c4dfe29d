/*
 * Exposes plural string resource ids for the backup message and title.
 */
package app.backup2;

import com.lorsalin.Dewdrop.R;

public final class BackupStringIds {
    public static final int backupMessage = R.plurals.backup_message;
    public static final int backupTitle = R.plurals.backup_title;
}
