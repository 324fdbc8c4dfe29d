/*
 * Static helpers that show the platform date and time dialogs and write the picked values into a
 * Calendar, which is then handed to an optional callback. The ForDate variants build that Calendar
 * from a Date, or from the current time when the Date is null. clearSeconds zeroes seconds and
 * milliseconds and is used when alarm times are built.
 */
package app.util2;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public final class DateTimePickers {

    /**
     * Receives the same Calendar object the dialog was opened with, already changed to the picked
     * value.
     */
    public interface CalendarCallback {
        void onCalendarSet(Calendar calendar);
    }

    public static void showDatePicker(Context context, int theme, Calendar calendar, final Date minDate, final Date maxDate, final CalendarCallback callback) {
        // A null calendar or context returns silently, with no dialog and no callback.
        if (calendar == null || context == null) return;
        DatePickerDialog dialog = new DatePickerDialog(context, theme, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Changes the caller's Calendar in place and keeps its time of day; both sides use
                // Calendar's zero-based month.
                calendar.set(year, monthOfYear, dayOfMonth);
                if (callback != null) {
                    callback.onCalendarSet(calendar);
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        if (minDate != null) {
            // Bounds are applied only when given, as epoch milliseconds.
            dialog.getDatePicker().setMinDate(minDate.getTime());
        }
        if (maxDate != null) {
            dialog.getDatePicker().setMaxDate(maxDate.getTime());
        }
        // Hides the calendar view inside the date picker.
        dialog.getDatePicker().setCalendarViewShown(false);
        dialog.show();
    }

    /**
     * A null date starts the dialog on today.
     */
    public static void showDatePickerForDate(Context context, int theme, Date date, final Date minDate, final Date maxDate, final CalendarCallback callback) {
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        showDatePicker(context, theme, calendar, minDate, maxDate, callback);
    }

    /**
     * A null calendar is ignored.
     */
    public static void clearSeconds(Calendar calendar) {
        if (calendar == null) {
            return;
        }
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    public static void showTimePicker(Context context, int theme, Calendar calendar, final CalendarCallback callback) {
        if (calendar == null || context == null) {
            return;
        }
        TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener(){
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Only hour and minute change; seconds and milliseconds keep whatever the Calendar
                // held, so callers needing an exact minute call clearSeconds.
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);

                if (callback != null) {
                    callback.onCalendarSet(calendar);
                }
            }
        };
        // The last argument selects the 24-hour clock.
        TimePickerDialog timePickerDialog = new TimePickerDialog(context, theme, timeListener, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
        timePickerDialog.show();
    }

    public static void showTimePickerForDate(Context context, int theme, Date date, final CalendarCallback callback) {
        Calendar calendar = Calendar.getInstance();
        if (date != null) calendar.setTime(date);
        showTimePicker(context, theme, calendar, callback);
    }

}
