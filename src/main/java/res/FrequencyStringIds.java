/*
 * String resource ids that name each alarm repeat frequency, from once to yearly, plus the
 * countdown label.
 */
package res;

import com.lorsalin.Dewdrop.R;

public final class FrequencyStringIds {
    public static final int once = R.string.frequency_once;
    public static final int minutely = R.string.frequency_minutely;
    public static final int hourly = R.string.frequency_hourly;
    public static final int daily = R.string.frequency_daily;
    public static final int weekDays = R.string.frequency_week_days;
    public static final int weekly = R.string.frequency_weekly;
    public static final int monthly = R.string.frequency_monthly;
    public static final int yearly = R.string.frequency_yearly;
    public static final int countdown = R.string.alarm_countdown;
}
