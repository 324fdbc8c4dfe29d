/*
 * Gives short constant names to the string resource ids for the backup frequency choices, the
 * auto-backup label and the titles of the three backup destinations.
 */
package app.backup2;

import com.lorsalin.Dewdrop.R;

public final class LabelRes {
    public static final int never = R.string.frequency_disabled;
    public static final int daily = R.string.frequency_daily;
    public static final int weekly = R.string.frequency_weekly;
    public static final int monthly = R.string.frequency_monthly;
    public static final int autoBackup = R.string.auto_backup;
    public static final int localTitle = R.string.backup_local;
    public static final int dropboxTitle = R.string.backup_dropbox;
    public static final int driveTitle = R.string.backup_drive;
}
