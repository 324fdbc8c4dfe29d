/*
 * Reads an ISO-8601 date period into a single count of days, using fixed lengths for years, months
 * and weeks. Time parts such as PT1H do not match and give null.
 */
package media;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An ISO-8601 period such as P1W, P1M or P1Y, as billing gives subscription terms.
 */
public final class Period {

    /**
     * Each unit is optional, but the units must come in the order Y, M, W, D, so "P1M1Y" does not
     * match.
     */
    private static final Pattern FORMAT = Pattern.compile("P(?:(\\d+)Y)?(?:(\\d+)M)?(?:(\\d+)W)?(?:(\\d+)D)?");

    private final int days;

    private Period(int days) {
        this.days = days;
    }

    /**
     * Null for text that is no period, "P" alone included.
     */
    public static Period parse(String text) {
        final Matcher matcher = FORMAT.matcher(text);
        // The pattern alone accepts "P" with every group empty. Any real period has at least a
        // digit and a unit after P, which makes three characters at least.
        if (text.length() < 3 || !matcher.matches()) {
            return null;
        }
        // Example: P1Y2W gives 1*365 + 0*30 + 2*7 + 0 = 379 days, and P1M gives 30.
        return new Period(number(matcher, 1) * 365 + number(matcher, 2) * 30
                + number(matcher, 3) * 7 + number(matcher, 4));
    }

    private static int number(Matcher matcher, int group) {
        final String value = matcher.group(group);
        // A unit that is absent from the text counts as zero.
        return value == null ? 0 : Integer.parseInt(value);
    }

    /**
     * All units in days: a year is 365, a month 30 and a week 7.
     */
    public int getDays() {
        return days;
    }
}
