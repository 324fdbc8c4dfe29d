/*
 * Takes a one-time snapshot of an alarm's timing for display. It records the current clock, the
 * next trigger from SDKAlarm.nextTrigger and the time left until then. It formats the trigger time
 * and today's date with the display format, and keeps the number of days in the current month.
 */
package com.fenlavo.alarm.model;

import java.util.Calendar;
import java.util.Date;

import media.DateFormats;

import app.util2.TimeFormatter;

public class AlarmStatus {

    private SDKAlarm alarm;

    private String currentDateText;

    private long nowMillis;
    private long nextTriggerMillis;
    private long remainingMillis;

    private String nextTriggerText;
    private String remainingText;

    private int maxDayOfMonth;

    public static AlarmStatus create(SDKAlarm alarm) {
        AlarmStatus status = new AlarmStatus();
        status.alarm = alarm;
        status.nowMillis = System.currentTimeMillis();
        status.nextTriggerMillis = alarm.nextTrigger();
        // Negative when the alarm has no next trigger (-1), or when the trigger returned is
        // already in the past, as ONCE gives for an old date.
        status.remainingMillis = status.nextTriggerMillis - status.nowMillis;

        status.nextTriggerText = DateFormats.format(
                new Date(status.nextTriggerMillis), DateFormats.displayFormat());

        status.remainingText = TimeFormatter.formatDuration(status.remainingMillis);

        Calendar calendar = Calendar.getInstance();

        status.currentDateText = DateFormats.format(
                calendar.getTime(), DateFormats.displayFormat());

        status.maxDayOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        return status;
    }
}
