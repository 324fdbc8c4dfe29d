package app.calendar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import za.a_2;

/**
 * Conversions between a_2 values, Date and text, plus the list of days behind a month grid.
 */
public class DateUtils {
    /**
     * The English locale keeps parsing of this numeric pattern independent of the device language.
     * monthFormat instead follows the device locale, for display.
     */
    public static SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    public static SimpleDateFormat monthFormat = new SimpleDateFormat("MMM", Locale.getDefault());

    public static Date toDate(a_2 date) {
        int year = date.C().intValue();
        int month = date.u().intValue();
        int day = date.o().intValue();
        Calendar calendarFrom = Calendar.getInstance();
        // Without clear() the Calendar keeps the current time of day, so two calls for the same
        // day would give different instants. Once cleared, the result is local midnight.
        calendarFrom.clear();
        // Calendar months are 0-based, so the second a_2 field is shifted down by one here.
        // fromDate shifts it back up.
        calendarFrom.set(year, month - 1, day);
        return calendarFrom.getTime();
    }

    public static a_2 fromDate(Date dateFrom) {
        Calendar calendarFrom = Calendar.getInstance();
        calendarFrom.clear();
        calendarFrom.setTime(dateFrom);
        int year = calendarFrom.get(Calendar.YEAR);
        int month = calendarFrom.get(Calendar.MONTH);
        int day = calendarFrom.get(Calendar.DAY_OF_MONTH);
        return new a_2(year, month + 1, day, 0, 0, 0, 0);
    }

    public static Date parseDate(String dateFrom, String format) throws ParseException {
        // A null format means the ISO pattern yyyy-MM-dd.
        SimpleDateFormat dateFormat = format == null ? isoDateFormat : new SimpleDateFormat(format, Locale.ENGLISH);
        return dateFormat.parse(dateFrom);
    }

    /**
     * Only a ParseException becomes null, after its stack trace is printed. Other exceptions from
     * parsing still propagate.
     */
    public static a_2 parseDateOrNull(String dateFrom, String format) {
        try {
            return fromDate(parseDate(dateFrom, format));
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static ArrayList<a_2> buildMonthGrid(final int monthNum, final int yearNum, final int weekStart, final boolean fillCalendar) {
        final int weekDays = 7;
        ArrayList<a_2> list = new ArrayList<>();
        a_2 firstDayOfMonth = new a_2(yearNum, monthNum, 1, 0, 0, 0, 0);
        a_2 lastDayOfMonth = firstDayOfMonth.Q(firstDayOfMonth.w() - 1);
        int currentWeekDay = firstDayOfMonth.B().intValue();
        // Lifts the weekday past weekStart so the back-fill counts a full offset. For example,
        // weekStart 2 and weekday 1 give 8.
        if (currentWeekDay < weekStart) {
            currentWeekDay += weekDays;
        }
        // Days of the previous month that fill the first row
        for (int i = currentWeekDay; i > 0; i--) {
            a_2 prev = firstDayOfMonth.M(i - weekStart);
            if (prev.K(firstDayOfMonth)) {
                list.add(prev);
            } else {
                break;
            }
        }
        for (int i = 0; i < lastDayOfMonth.o().intValue(); i++) {
            list.add(firstDayOfMonth.Q(i));
        }
        // The weekday just before weekStart ends a row. weekStart 2 gives 1, and weekStart 1 wraps
        // to 7.
        int expectedDayAfter = weekStart - 1;
        if (expectedDayAfter == 0) {
            expectedDayAfter = weekDays;
        }
        // Days of the next month that complete the last row
        if (lastDayOfMonth.B().intValue() != expectedDayAfter) {
            // This loop has no bound and ends only when B() yields expectedDayAfter.
            for (int i = 1; ; i++) {
                a_2 next = lastDayOfMonth.Q(i);
                list.add(next);
                if (next.B().intValue() == expectedDayAfter) {
                    break;
                }
            }
        }
        if (fillCalendar) {
            int listSize = list.size();
            int lastRow = listSize / weekDays;
            // Pads to six rows of seven. 35 cells give lastRow 5 and end 7, and 28 cells give end
            // 14, so both reach 42. A list of 42 gives end 0.
            int end = (weekDays - 1 - lastRow) * weekDays;
            a_2 lastElement = list.get(listSize - 1);
            for (int i = 1; i <= end; i++) {
                list.add(lastElement.Q(i));
            }
        }
        return list;
    }
}
