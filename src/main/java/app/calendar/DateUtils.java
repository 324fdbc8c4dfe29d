/*
 * Converts between date4j DateTime and java.util Date through a cleared Calendar, keeping only
 * year, month and day, and parses text with the ISO pattern or a given one. buildMonthGrid lists
 * the days shown for one month: the prior month's days that fill the first week row, every day of
 * the month, and the next month's days up to the row's end, optionally padded to six rows.
 */
package app.calendar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import hirondelle.date4j.DateTime;

/**
 * Conversions between DateTime values, Date and text, plus the list of days behind a month grid.
 */
public class DateUtils {
    public static SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    public static SimpleDateFormat monthFormat = new SimpleDateFormat("MMM", Locale.getDefault());

    public static Date toDate(DateTime date) {
        int year = date.getYear().intValue();
        int month = date.getMonth().intValue();
        int day = date.getDay().intValue();
        Calendar calendarFrom = Calendar.getInstance();
        calendarFrom.clear();
        // Calendar months are 0-based, so the second DateTime field is shifted down by one here.
        // fromDate shifts it back up.
        calendarFrom.set(year, month - 1, day);
        return calendarFrom.getTime();
    }

    public static DateTime fromDate(Date dateFrom) {
        Calendar calendarFrom = Calendar.getInstance();
        calendarFrom.clear();
        calendarFrom.setTime(dateFrom);
        int year = calendarFrom.get(Calendar.YEAR);
        int month = calendarFrom.get(Calendar.MONTH);
        int day = calendarFrom.get(Calendar.DAY_OF_MONTH);
        // Built at midnight, so any time of day in the Date is dropped.
        return new DateTime(year, month + 1, day, 0, 0, 0, 0);
    }

    public static Date parseDate(String dateFrom, String format) throws ParseException {
        SimpleDateFormat dateFormat = format == null ? isoDateFormat : new SimpleDateFormat(format, Locale.ENGLISH);
        return dateFormat.parse(dateFrom);
    }

    public static DateTime parseDateOrNull(String dateFrom, String format) {
        try {
            return fromDate(parseDate(dateFrom, format));
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * weekStart uses getWeekDay's 1 to 7 numbering; the list starts on a weekStart day and, before
     * padding, ends on the day before one, so its size is a multiple of seven.
     */
    public static ArrayList<DateTime> buildMonthGrid(final int monthNum, final int yearNum, final int weekStart, final boolean fillCalendar) {
        final int weekDays = 7;
        ArrayList<DateTime> list = new ArrayList<>();
        DateTime firstDayOfMonth = new DateTime(yearNum, monthNum, 1, 0, 0, 0, 0);
        DateTime lastDayOfMonth = firstDayOfMonth.plusDays(firstDayOfMonth.getNumDaysInMonth() - 1);
        int currentWeekDay = firstDayOfMonth.getWeekDay().intValue();
        // Adding a week keeps the offset positive: first weekday 1 with weekStart 2 becomes 8, so
        // the loop below adds six prior days.
        if (currentWeekDay < weekStart) {
            currentWeekDay += weekDays;
        }
        // Days of the previous month that fill the first row
        for (int i = currentWeekDay; i > 0; i--) {
            DateTime prev = firstDayOfMonth.minusDays(i - weekStart);
            if (prev.lt(firstDayOfMonth)) {
                list.add(prev);
            } else {
                break;
            }
        }
        for (int i = 0; i < lastDayOfMonth.getDay().intValue(); i++) {
            list.add(firstDayOfMonth.plusDays(i));
        }
        // The last column is the weekday before weekStart, wrapping 0 to 7.
        int expectedDayAfter = weekStart - 1;
        if (expectedDayAfter == 0) {
            expectedDayAfter = weekDays;
        }
        // Days of the next month that complete the last row
        if (lastDayOfMonth.getWeekDay().intValue() != expectedDayAfter) {
            // This loop has no bound and ends only when getWeekDay() yields expectedDayAfter.
            for (int i = 1; ; i++) {
                DateTime next = lastDayOfMonth.plusDays(i);
                list.add(next);
                if (next.getWeekDay().intValue() == expectedDayAfter) {
                    break;
                }
            }
        }
        if (fillCalendar) {
            int listSize = list.size();
            // lastRow is the row count and end pads to six rows, e.g. 35 days gives 7 more and 28
            // gives 14, so the filled grid holds 42.
            int lastRow = listSize / weekDays;
            int end = (weekDays - 1 - lastRow) * weekDays;
            DateTime lastElement = list.get(listSize - 1);
            for (int i = 1; i <= end; i++) {
                list.add(lastElement.plusDays(i));
            }
        }
        return list;
    }
}
