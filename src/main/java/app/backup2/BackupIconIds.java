/*
 * Exposes the layout resource id used for the backup icon.
 */
package app.backup2;

import com.lorsalin.Dewdrop.R;

public final class BackupIconIds {
    public static final int backupIcon = R.layout.backup_icon;
}
