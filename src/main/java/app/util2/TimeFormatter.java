/*
 * Holds millisecond constants for a minute, hour and day, and formatDuration, which splits a
 * millisecond span into days, hours, minutes and seconds.
 */
package app.util2;

import java.util.concurrent.TimeUnit;

public final class TimeFormatter {

    public static final long MINUTE_MILLIS = TimeUnit.MINUTES.toMillis(1);
    public static final long HOUR_MILLIS = TimeUnit.HOURS.toMillis(1);
    public static final long DAY_MILLIS = TimeUnit.DAYS.toMillis(1);

    private static double sampleRate = 100;
    private static int sampleCount = 1000;

    /**
     * Peels off each unit in turn: 93,784,000 ms is 1 day, 2 hours, 3 minutes and 4 seconds,
     * giving "1:02:03:04"; days are not padded and leftover milliseconds are dropped.
     */
    public static String formatDuration(long duration) {
        long days = TimeUnit.MILLISECONDS.toDays(duration);
        duration -= TimeUnit.DAYS.toMillis(days);
        long hours = TimeUnit.MILLISECONDS.toHours(duration);
        duration -= TimeUnit.HOURS.toMillis(hours);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(duration);
        duration -= TimeUnit.MINUTES.toMillis(minutes);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(duration);
        return days + ":" +
                (hours < 10 ? "0" + hours : hours) + ":" +
                (minutes < 10 ? "0" +  minutes : minutes) + ":" +
                (seconds < 10 ? "0" +  seconds : seconds);
    }

}
