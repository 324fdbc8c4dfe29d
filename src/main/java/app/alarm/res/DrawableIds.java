/*
 * Gives short constant names to the alarm icons' drawable resource ids; each constant holds
 * exactly the R.drawable id it is assigned from.
 */
package app.alarm.res;

import com.lorsalin.Dewdrop.R;

public final class DrawableIds {
    public static final int primaryIcon = R.drawable.alarm_icon_primary;
    public static final int secondaryIcon = R.drawable.alarm_icon_secondary;
    public static final int dismissIcon = R.drawable.alarm_icon_dismiss;
    public static final int snoozeIcon = R.drawable.alarm_icon_snooze;
    public static final int editIcon = R.drawable.alarm_icon_edit;
    public static final int deleteIcon = R.drawable.alarm_icon_delete;
}
