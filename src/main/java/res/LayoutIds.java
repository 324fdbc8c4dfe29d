/*
 * Layout resource ids for an alarm view and a drop-down row.
 */
package res;

import com.lorsalin.Dewdrop.R;

public final class LayoutIds {
    public static final int alarmView = R.layout.alarm_view;
    public static final int dropDownItem = R.layout.drop_down_item;
}
