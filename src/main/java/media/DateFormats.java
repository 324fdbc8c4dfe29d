/*
 * Factories for fixed date patterns, each call returning a new DateFormatter, plus format and
 * parse helpers and a leap-year check on a Calendar.
 */
package media;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The app's date patterns. storageFormat is locale-independent, so what it writes it reads back.
 */
public final class DateFormats {

    public static DateFormatter storageFormat() {
        return new DateFormatter("yyyy-MM-dd HH:mm:ss", Locale.US);
    }

    public static DateFormatter displayFormat() {
        return new DateFormatter("dd.MM.yyyy HH:mm", Locale.getDefault());
    }

    public static DateFormatter date() {
        return new DateFormatter("dd.MM.yyyy", Locale.getDefault());
    }

    public static DateFormatter time24() {
        return new DateFormatter("HH:mm", Locale.getDefault());
    }

    public static DateFormatter time12() {
        return new DateFormatter("hh:mm a", Locale.getDefault());
    }

    public static String format(Date date, DateFormatter formatter) {
        return formatter.format(date);
    }

    /**
     * Null when the text does not match the pattern.
     */
    public static Date parse(String text, DateFormatter formatter) {
        try {
            // SimpleDateFormat parses leniently by default, so an out-of-range field such as month
            // 13 rolls over instead of failing, and text after a matching start is ignored.
            return formatter.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static boolean isLeapYear(Calendar calendar) {
        final int year = calendar.get(Calendar.YEAR);
        // Gregorian rule: every fourth year is leap, except centuries not divisible by 400, so
        // 1900 is not leap and 2000 is.
        return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
    }
}
