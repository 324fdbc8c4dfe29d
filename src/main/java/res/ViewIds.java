/*
 * View ids for the alarm editing screen: name and description fields, start and end date and time
 * fields, the repeat frequency and sound drop-downs, and the pin, cancel, delete and save buttons.
 * Most inputs have both a layout id and an edit or drop-down id.
 */
package res;

import com.lorsalin.Dewdrop.R;

public final class ViewIds {
    /**
     * This is the same R.id.title as Ids.title, so both constants name the same view id in any
     * layout.
     */
    public static final int title = R.id.title;
    public static final int rootLayout = R.id.root_layout;
    public static final int buttonBar = R.id.button_bar;
    public static final int nameLayout = R.id.name_layout;
    public static final int nameEdit = R.id.name_edit;
    public static final int descriptionLayout = R.id.description_layout;
    public static final int descriptionEdit = R.id.description_edit;
    public static final int startDateLayout = R.id.start_date_layout;
    public static final int startDateEdit = R.id.start_date_edit;
    public static final int startTimeLayout = R.id.start_time_layout;
    public static final int startTimeEdit = R.id.start_time_edit;
    public static final int endDateLayout = R.id.end_date_layout;
    public static final int endDateEdit = R.id.end_date_edit;
    public static final int endTimeLayout = R.id.end_time_layout;
    public static final int endTimeEdit = R.id.end_time_edit;
    public static final int repeatLayout = R.id.repeat_layout;
    public static final int frequencyDropDown = R.id.frequency_drop_down;
    public static final int soundLayout = R.id.sound_layout;
    public static final int soundDropDown = R.id.sound_drop_down;
    public static final int pinButton = R.id.pin_button;
    public static final int cancelButton = R.id.cancel_button;
    public static final int deleteButton = R.id.delete_button;
    public static final int saveButton = R.id.save_button;
}
