/*
 * Checks the static helpers in the media package that purchases and alarms rely on. Period turns
 * ISO-8601 duration text into a number of days, DateFormats writes and reads dates in a storage
 * format and tells leap years, and JsonUtils encodes week-day flags and builds alarm containers
 * from a class name. Each test pairs a round trip with a case of bad input.
 */
package com.lorsalin.Dewdrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import media.DateFormats;
import media.JsonUtils;
import media.Period;

/** The rules that purchases and alarms rest on when they store and read their values. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaUtilsTest {

    /** A subscription term becomes its length in days; text that is no period gives none. */
    @Test
    public void periodCountsEveryUnitInDays() {
        // A month counts as 30 days.
        assertEquals(30, Period.parse("P1M").getDays());
        // A year counts as 365 days and a week as 7: 365 + 2 × 7 + 3 = 382.
        assertEquals(365 + 14 + 3, Period.parse("P1Y2W3D").getDays());
        // "P" with no units gives null, and "1M" without the leading P does too.
        assertNull(Period.parse("P"));
        assertNull(Period.parse("1M"));
    }

    /** Alarm dates are stored as text and read back; unreadable text reads as null. */
    @Test
    public void storedDatesReadBackAndBadTextGivesNull() {
        Date date = new Date(1700000000000L);
        // Formatting and then parsing with the same storage format must give back an equal Date.
        assertEquals(date, DateFormats.parse(DateFormats.format(date, DateFormats.storageFormat()), DateFormats.storageFormat()));
        assertNull(DateFormats.parse("not a date", DateFormats.storageFormat()));
        // The Gregorian rule: 2000 is divisible by 400, so it is a leap year, while 1900 is
        // divisible by 100 but not by 400, so it is not.
        assertTrue(DateFormats.isLeapYear(new GregorianCalendar(2000, 0, 1)));
        assertFalse(DateFormats.isLeapYear(new GregorianCalendar(1900, 0, 1)));
    }

    /** Week days read back as written; an alarm container of an unknown class is a JSON error. */
    @Test
    public void weekDaysReadBackAndUnknownContainerIsJsonError() {
        // Seven flags, one for each day of the week, must come back equal and in the same order.
        List<Boolean> days = Arrays.asList(true, false, true, true, false, false, true);
        assertEquals(days, JsonUtils.parseWeekDays(JsonUtils.formatWeekDays(days)));
        // An unknown class name must surface as a JSONException, not as a class-loading error.
        assertThrows(JSONException.class, () -> JsonUtils.parseContainer("{}", "no.such.Model"));
    }
}
