/*
 * Builds the fixed list of backup-frequency choices, each pairing a period in milliseconds with a
 * display label. createIntervals reads the currently stored interval once and passes it to every
 * constructor, which marks as selected the entry whose period matches it. All ten periods differ,
 * so at most one entry is selected. If the stored value matches none of them, no entry is
 * selected.
 */
package app.backup3;

import android.util.SparseArray;

import app.backup2.BackupService;
import app.backup2.BackupStringIds;
import app.backup2.LabelRes;

import java.util.concurrent.TimeUnit;

import media.StringUtils;

public class BackupInterval {

    long millis;
    String label;
    boolean selected;

    /**
     * Selection is an exact match on milliseconds; for example, 15 minutes is 900000 ms and
     * matches only that stored value.
     */
    public BackupInterval(long millis, String label, long selectedInterval) {
        this.millis = millis;
        this.label = label;
        selected = selectedInterval == millis;
    }

    /**
     * Keys 0 to 9 run in ascending period order. Key 0 with 0 ms is the "never" choice, which
     * matches the 0 that BackupSettings.setDefaults stores. Minutes and hours use formatted labels
     * with the count filled in, and days use fixed labels.
     */
    public static SparseArray<BackupInterval> createIntervals() {
        long selectedInterval = BackupService.getInstance().getBackupSettings().getInterval();
        SparseArray<BackupInterval> array = new SparseArray<>();
        array.put(0, new BackupInterval(0, StringUtils.getString(LabelRes.never), selectedInterval));

        array.put(1, new BackupInterval(TimeUnit.MINUTES.toMillis(15), StringUtils.format(BackupStringIds.backupMessage, 15), selectedInterval));  //minutes
        array.put(2, new BackupInterval(TimeUnit.MINUTES.toMillis(30), StringUtils.format(BackupStringIds.backupMessage, 30), selectedInterval));
        array.put(3, new BackupInterval(TimeUnit.HOURS.toMillis(1), StringUtils.format(BackupStringIds.backupTitle, 1), selectedInterval)); //hours
        array.put(4, new BackupInterval(TimeUnit.HOURS.toMillis(2), StringUtils.format(BackupStringIds.backupTitle, 2), selectedInterval));
        array.put(5, new BackupInterval(TimeUnit.HOURS.toMillis(6), StringUtils.format(BackupStringIds.backupTitle, 6), selectedInterval));
        array.put(6, new BackupInterval(TimeUnit.HOURS.toMillis(12), StringUtils.format(BackupStringIds.backupTitle, 12), selectedInterval));

        array.put(7, new BackupInterval(TimeUnit.DAYS.toMillis(1), StringUtils.getString(LabelRes.daily), selectedInterval));  //days
        array.put(8, new BackupInterval(TimeUnit.DAYS.toMillis(7), StringUtils.getString(LabelRes.weekly), selectedInterval));
        array.put(9, new BackupInterval(TimeUnit.DAYS.toMillis(30), StringUtils.getString(LabelRes.monthly), selectedInterval));
        return array;
    }

    public String getLabel() {
        return label;
    }

    public long getMillis() {
        return millis;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Changes only this object; the stored interval in settings is not touched.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }


}
