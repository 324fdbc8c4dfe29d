/*
 * Plural resource ids for alarm durations in minutes, hours and days, chosen by count.
 */
package res;

import com.lorsalin.Dewdrop.R;

public final class StringIds {
    public static final int minutes = R.plurals.alarm_minutes;
    public static final int hours = R.plurals.alarm_hours;
    public static final int days = R.plurals.alarm_days;
}
