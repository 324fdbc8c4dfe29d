package backupkit;

import com.lorsalin.Dewdrop.R;

/**
 * View ids of the backup source row (layout backup_icon).
 */
public final class BackupIds {
    public static final int title = R.id.backup_source_title;
    public static final int summary = R.id.backup_source_summary;
    public static final int backupButton = R.id.backup_source_backup;
    public static final int restoreButton = R.id.backup_source_restore;
    public static final int enableSwitch = R.id.backup_source_switch;
}
