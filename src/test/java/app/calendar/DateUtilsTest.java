/*
 * Checks DateUtils.buildMonthGrid, which lays a month out as 42 consecutive days (six rows of
 * seven) starting on the weekStart weekday on or before the 1st. Its arguments are month, year,
 * weekStart (1 for Sunday, 2 for Monday) and a flag that both tests pass as true.
 */
package app.calendar;

import static org.junit.Assert.assertEquals;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;

import org.junit.Test;

/**
 * The month grid behind a calendar page: whole weeks from weekStart, padded to six rows.
 */
public class DateUtilsTest {

    @Test
    public void monthStartingMidweekIsFilledFromThePreviousMonth() {
        // 1 March 2024 is a Friday; rows start on Monday (2).
        ArrayList<DateTime> grid = DateUtils.buildMonthGrid(3, 2024, 2, true);
        // 26 February to 7 April is 42 days: 4 days of February, 31 of March and 7 of April.
        assertEquals(42, grid.size());
        assertEquals("2024-02-26", grid.get(0).format("YYYY-MM-DD"));
        assertEquals("2024-03-01", grid.get(4).format("YYYY-MM-DD"));
        assertEquals("2024-04-07", grid.get(41).format("YYYY-MM-DD"));
    }

    @Test
    public void monthStartingOnWeekStartListsItsFirstDayOnce() {
        // 1 September 2024 is a Sunday; rows start on Sunday (1).
        ArrayList<DateTime> grid = DateUtils.buildMonthGrid(9, 2024, 1, true);
        // When the 1st falls on weekStart there is no leading row from the previous month.
        assertEquals("2024-09-01", grid.get(0).format("YYYY-MM-DD"));
        assertEquals("2024-09-02", grid.get(1).format("YYYY-MM-DD"));
        assertEquals(42, grid.size());
    }
}
