/*
 * Computes, for each repeat mode, the epoch-millisecond time at which an SDKAlarm should next
 * fire, where -1 means no further trigger. SDKAlarm.nextTrigger calls a constant's nextTrigger
 * only when both a frequency and a date are set. Each constant builds one Calendar from the alarm
 * date (alarmCalendar) and one from the clock (nowCalendar). Every constant except WEEKLY returns
 * the alarm date unchanged while it is still ahead. MINUTELY and HOURLY go through
 * clampToAlarmRange, DAILY and WEEKLY call alignToInterval directly, and MONTHLY uses
 * isTimeNotAfter. Constants cross a Parcel by ordinal and become list items through allItems.
 */
package com.fenlavo.alarm.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenlavo.alarm.core.AlarmScheduler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import media.DateFormats;

import res.FrequencyStringIds;

public enum Frequency implements Parcelable {

    /**
     * Returns the alarm date even when it lies in the past, so callers get a time before now
     * rather than -1.
     */
    ONCE(FrequencyStringIds.once) {
        @Override
        public long nextTrigger(SDKAlarm alarm) {
            return alarmCalendar(alarm).getTimeInMillis();
        }
    },

    /**
     * A passed alarm is moved into the begin/end window and stepped by repeatInterval minutes; a
     * future alarm is returned as is.
     */
    MINUTELY(FrequencyStringIds.minutely) {
        @Override
        public long nextTrigger(SDKAlarm alarm) {
            Calendar base = alarmCalendar(alarm);
            long alarmTime = base.getTimeInMillis();

            Calendar now = nowCalendar();
            long nextTime = now.getTimeInMillis();

            return clampToAlarmRange(alarm, alarmTime, nextTime, now, base, TimeUnit.MINUTES);
        }
    },

    /**
     * Same as MINUTELY, with hours as the step unit.
     */
    HOURLY(FrequencyStringIds.hourly) {
        @Override
        public long nextTrigger(SDKAlarm alarm) {
            Calendar base = alarmCalendar(alarm);
            long alarmTime = base.getTimeInMillis();

            Calendar now = nowCalendar();
            long nextTime = now.getTimeInMillis();

            return clampToAlarmRange(alarm, alarmTime, nextTime, now, base, TimeUnit.HOURS);
        }
    },

    DAILY(FrequencyStringIds.daily) {
        @Override
        protected long nextTrigger(SDKAlarm alarm) {
            // Number of days between triggers; 0 is read as 1 below because alignToInterval takes
            // a remainder by it.
            long repeatInterval = alarm.getRepeatInterval();

            Calendar base = alarmCalendar(alarm);
            long alarmTime = base.getTimeInMillis();

            Calendar now = nowCalendar();
            long nextTime = now.getTimeInMillis();

            if (alarmTime < nextTime) {
                if (repeatInterval == 0) {
                    repeatInterval = 1;
                }
                // Gives the next instant after now whose remainder modulo repeatInterval days,
                // taken on epoch milliseconds, equals the alarm's. With interval 1, alarm 09:00
                // and now 10:30, the difference is -1.5 h; adding 24 h gives 22.5 h, so the result
                // is 09:00 tomorrow. For larger intervals the cycle is counted from the epoch, not
                // from the alarm date.
                alarmTime = alignToInterval(TimeUnit.DAYS, alarmTime, nextTime,
                        repeatInterval, repeatInterval);
            }
            return alarmTime;
        }
    },

    WEEK_DAYS(FrequencyStringIds.weekDays) {
        @Override
        protected long nextTrigger(SDKAlarm alarm) {
            Calendar base = alarmCalendar(alarm);
            long alarmTime = base.getTimeInMillis();

            Calendar now = nowCalendar();
            long nextTime = now.getTimeInMillis();

            // Candidate trigger times, one per selected weekday; the earliest one wins.
            List<Long> times = new ArrayList<>();
            // Only a passed alarm date is rescheduled; a future one is returned even if its
            // weekday is not selected.
            if (alarmTime < nextTime) {
                int alarmHour = base.get(Calendar.HOUR_OF_DAY);
                int alarmMin = base.get(Calendar.MINUTE);
                int alarmSec = base.get(Calendar.SECOND);
                // Index 0 is Monday, matching dayIndexFromMonday after the +1 below.
                List<Boolean> week = alarm.getWeekDays();
                for (int day = 0; day < week.size(); day++) {
                    if (week.get(day)) {
                        int d = day + 1; // day is 0 based
                        Calendar c = (Calendar) now.clone();
                        c.set(Calendar.HOUR_OF_DAY, alarmHour);
                        c.set(Calendar.MINUTE, alarmMin);
                        c.set(Calendar.SECOND, alarmSec);

                        int td = c.get(Calendar.DAY_OF_WEEK);
                        int fromMonday = dayIndexFromMonday(c);
                        // Moves the candidate forward to the selected weekday, one to six days
                        // ahead. Example: Monday and Wednesday selected, alarm 07:30, now Tuesday
                        // 10:00 (fromMonday 2). Monday gets 7 - 2 + 1 = 6 days ahead and Wednesday
                        // gets 3 - 2 = 1 day, so Wednesday 07:30 is chosen.
                        if (d < fromMonday) {
                            int days = 7 - fromMonday + d;
                            c.add(Calendar.DAY_OF_WEEK, days);
                        } else if (d > fromMonday) {
                            int days = d - fromMonday;
                            c.add(Calendar.DAY_OF_WEEK, days);
                        } else {
                            // Same weekday: the times are compared to the minute, ignoring
                            // seconds; an alarm in the current minute counts as passed.
                            int nowHour = now.get(Calendar.HOUR_OF_DAY);
                            int nowMin = now.get(Calendar.MINUTE);
                            long nowMillis = TimeUnit.HOURS.toMillis(nowHour) + TimeUnit.MINUTES.toMillis(nowMin);
                            long actualMillis = TimeUnit.HOURS.toMillis(alarmHour) + TimeUnit.MINUTES.toMillis(alarmMin);
                            // c already holds today's alarm time; move it a week ahead if that time has passed
                            if (actualMillis <= nowMillis) {
                                c.add(Calendar.DAY_OF_WEEK, 7);
                            }

                        }
                        long time = c.getTimeInMillis();
                        // Keeps only candidates strictly after both the original alarm date and
                        // now.
                        if (time > alarmTime && time > nextTime) {
                            times.add(time);
                        }
                    }
                }
                Collections.sort(times);

                if (!times.isEmpty()) {
                    alarmTime = times.get(0);
                } else {
                    // Reached only when no weekday is selected, because every candidate lies after
                    // now and the alarm date is already before now.
                    alarmTime = -1;
                }
            }
            return alarmTime;
        }
    },

    WEEKLY(FrequencyStringIds.weekly) {
        @Override
        protected long nextTrigger(SDKAlarm alarm) {
            Calendar base = alarmCalendar(alarm);
            long alarmTime = base.getTimeInMillis();

            Calendar now = nowCalendar();
            long nextTime = now.getTimeInMillis();

            // Runs whether or not the alarm date has passed. The result is the first instant after
            // now that lies a whole number of weeks from the alarm time. For an alarm within the
            // coming week, that is the alarm time itself.
            alarmTime = alignToInterval(TimeUnit.DAYS, alarmTime, nextTime, 7, 7);
            return alarmTime;
        }
    },

    MONTHLY(FrequencyStringIds.monthly) {
        @Override
        protected long nextTrigger(SDKAlarm alarm) {
            Calendar base_alarm = alarmCalendar(alarm);
            long alarmTime = base_alarm.getTimeInMillis();
            int alarmDay = base_alarm.get(Calendar.DAY_OF_MONTH);

            Calendar now = nowCalendar();
            long nowTime = now.getTimeInMillis();
            int nowDay = now.get(Calendar.DAY_OF_MONTH);
            int nowMonth = now.get(Calendar.MONTH);
            int nowYear = now.get(Calendar.YEAR);

            // A passed alarm keeps its time of day and day of month and moves to this month or the
            // next. A day the target month lacks is clamped to that month's last day.
            if (alarmTime < nowTime) {
                base_alarm.set(Calendar.YEAR, nowYear);

                // Alarm day still ahead this month: an alarm on the 20th with now the 5th gives
                // the 20th of this month.
                if (nowDay < alarmDay) {
                    base_alarm.set(Calendar.MONTH, nowMonth);
                    int maxDayOfMonth = now.getActualMaximum(Calendar.DAY_OF_MONTH);
                    if (maxDayOfMonth < alarmDay) {
                        base_alarm.set(Calendar.DAY_OF_MONTH, maxDayOfMonth);
                    }
                    // Today is the month's last day, so the alarm was clamped to today, and it
                    // moves on once its minute has passed. Example: alarm day 31, now the 30th of
                    // a 30-day month at 10:00, alarm 09:00. The result is the 31st of the next
                    // month, or that month's last day if it is shorter.
                    if (nowDay == maxDayOfMonth && isTimeNotAfter(base_alarm, now)) {
                        base_alarm.set(Calendar.MONTH, nowMonth + 1);
                        base_alarm.set(Calendar.DAY_OF_MONTH, 1);
                        int maxAlarmDayOfMonth = base_alarm.getActualMaximum(Calendar.DAY_OF_MONTH);
                        if (maxAlarmDayOfMonth < alarmDay) {
                            base_alarm.set(Calendar.DAY_OF_MONTH, maxAlarmDayOfMonth);
                        } else {
                            base_alarm.set(Calendar.DAY_OF_MONTH, alarmDay);
                        }
                    }
                } else if (nowDay > alarmDay) {
                    // The day is set to 1 before the length is read, so a day of 31 cannot roll a
                    // short month over into the one after; getActualMaximum then reads the target
                    // month. In December nowMonth + 1 is 12, which the lenient Calendar turns into
                    // January of the next year.
                    base_alarm.set(Calendar.MONTH, nowMonth + 1);
                    base_alarm.set(Calendar.DAY_OF_MONTH, 1);
                    int maxDayOfMonth = base_alarm.getActualMaximum(Calendar.DAY_OF_MONTH);
                    if (maxDayOfMonth < alarmDay) {
                        base_alarm.set(Calendar.DAY_OF_MONTH, maxDayOfMonth);
                    } else {
                        base_alarm.set(Calendar.DAY_OF_MONTH, alarmDay);
                    }
                } else if (nowDay == alarmDay) {
                    base_alarm.set(Calendar.MONTH, nowMonth);
                    if (isTimeNotAfter(base_alarm, now)) {
                        base_alarm.set(Calendar.MONTH, nowMonth + 1);
                        base_alarm.set(Calendar.DAY_OF_MONTH, 1);
                        int maxDayOfMonth = base_alarm.getActualMaximum(Calendar.DAY_OF_MONTH);
                        if (maxDayOfMonth < alarmDay) {
                            base_alarm.set(Calendar.DAY_OF_MONTH, maxDayOfMonth);
                        } else {
                            base_alarm.set(Calendar.DAY_OF_MONTH, alarmDay);
                        }

                    }
                }

                alarmTime = base_alarm.getTimeInMillis();
            }
            return alarmTime;
        }
    },

    /**
     * Same date and time at its next occurrence. The date is first moved into the current year;
     * if that has passed too, 365 or 366 days are added, depending on whether a 29 February falls
     * inside that span.
     */
    YEARLY(FrequencyStringIds.yearly) {

        @Override
        protected long nextTrigger(SDKAlarm alarm) {
            Calendar base = alarmCalendar(alarm);
            long alarmTime = base.getTimeInMillis();

            Calendar now = nowCalendar();
            long nextTime = now.getTimeInMillis();

            if (alarmTime < nextTime) {
                /**
                 * Lest calculate time for next year
                 */
                int days = 365;

                // One year after the real clock, used only for its leap flag.
                Calendar nextYear = Calendar.getInstance();
                nextYear.add(Calendar.YEAR, 1);

                boolean isAlarmLeap = DateFormats.isLeapYear(base);
                boolean isCurLeap = DateFormats.isLeapYear(now);
                boolean isNextLeap = DateFormats.isLeapYear(nextYear);

                int curYear = now.get(Calendar.YEAR);

                int alarmMonth = base.get(Calendar.MONTH);
                int alarmDay = base.get(Calendar.DAY_OF_MONTH);

                // Moves the alarm date into the current year. Because Calendar is lenient by
                // default, a 29 February in a non-leap year becomes 1 March.
                base.set(Calendar.YEAR, curYear);

                // The branches choose the span to add when this year's date has already passed.
                // The span is 366 when the step crosses a 29 February: either the alarm falls
                // after February and next year is leap, or it falls in January or February of a
                // leap current year. Otherwise 365 stays.
                if (isAlarmLeap || isCurLeap || isNextLeap) {

                    if (isAlarmLeap && !isCurLeap && isNextLeap) {
                        if (alarmMonth <= java.util.Calendar.FEBRUARY) {
                            days = 365;
                        } else {
                            days = 366;
                        }
                    } else if (!isAlarmLeap && !isCurLeap && isNextLeap) {
                        if (alarmMonth <= java.util.Calendar.FEBRUARY) {
                            days = 365;
                        } else {
                            days = 366;
                        }
                    } else if (isAlarmLeap && isCurLeap && !isNextLeap) {
                        if (alarmMonth <= java.util.Calendar.FEBRUARY) {
                            days = 366;
                        }
                    } else if (!isAlarmLeap && isCurLeap && !isNextLeap) {
                        if (alarmMonth <= java.util.Calendar.FEBRUARY) {
                            days = 366;
                        }
                    } else if (isAlarmLeap && !isCurLeap && !isNextLeap) {
                        // A 29 February alarm was shifted to 1 March above; 1 March plus 364 days
                        // lands on 28 February of the following non-leap year.
                        if (alarmMonth <= java.util.Calendar.FEBRUARY) {
                            days = 365;
                            if (alarmDay == 29) {
                                days = 364;
                            }
                        }
                    }
                }
                // A date equal to now counts as passed, so the result is strictly in the future.
                if (base.getTimeInMillis() <= nextTime) {
                    base.add(Calendar.DAY_OF_YEAR, days);
                }

                alarmTime = base.getTimeInMillis();
            }
            return alarmTime;
        }
    },;

    /**
     * String resource id of the label that FrequencyItem shows.
     */
    public int labelRes;

    Frequency(int labelRes) {
        this.labelRes = labelRes;
    }

    /**
     * Maps Calendar's DAY_OF_WEEK to 1 for Monday through 7 for Sunday, whatever the calendar's
     * first day of week is; any other value gives 0.
     */
    public static int dayIndexFromMonday(Calendar calendar) {
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        switch (dayOfWeek) {
            case Calendar.MONDAY:
                return 1;
            case Calendar.TUESDAY:
                return 2;
            case Calendar.WEDNESDAY:
                return 3;
            case Calendar.THURSDAY:
                return 4;
            case Calendar.FRIDAY:
                return 5;
            case Calendar.SATURDAY:
                return 6;
            case Calendar.SUNDAY:
                return 7;
        }
        return 0;
    }

    /**
     * Builds one item per constant, in declaration order.
     */
    public static List<ListItem> allItems() {
        List<ListItem> list = new ArrayList<>();
        for (Frequency item : values()) {
            list.add(new FrequencyItem(item));
        }
        return list;
    }

    /**
     * True when with's hour and minute are at or before prev's; seconds are ignored, so the same
     * minute counts as passed.
     */
    protected boolean isTimeNotAfter(Calendar with, Calendar prev) {
        // compares only the time of day
        long alarmTime = TimeUnit.HOURS.toMillis(with.get(Calendar.HOUR_OF_DAY))
                + TimeUnit.MINUTES.toMillis(with.get(Calendar.MINUTE));
        long curTime = TimeUnit.HOURS.toMillis(prev.get(Calendar.HOUR_OF_DAY))
                + TimeUnit.MINUTES.toMillis(prev.get(Calendar.MINUTE));

        return alarmTime <= curTime;
    }

    /**
     * Returns the first time strictly after bTime that has the same remainder as aTime modulo
     * firstMultiplier periods. It steps by secondMultiplier periods when aTime's remainder is
     * equal or smaller. Remainders are taken on raw epoch milliseconds. A zero period product
     * makes the remainder throw ArithmeticException. Every caller passes equal multipliers.
     */
    protected long alignToInterval(TimeUnit period, long aTime, long bTime, long firstMultiplier,
                                   long secondMultiplier) {
        long aMillis = period.toMillis(firstMultiplier);
        long bMillis = period.toMillis(secondMultiplier);
        long aPart = aTime % aMillis;
        long bPart = bTime % aMillis;
        long diff = aPart - bPart;
        if (diff <= 0) {
            diff += bMillis;
        }
        return bTime + diff;
    }

    /**
     * Current time as a Calendar with Monday as the first day of week, read fresh on each call.
     */
    protected Calendar nowCalendar() {
        Calendar now = Calendar.getInstance();
        now.setFirstDayOfWeek(Calendar.MONDAY);
        return now;
    }

    /**
     * Used by MINUTELY and HOURLY. A future alarm is returned unchanged. A passed one needs both
     * beginDate and endDate, whose hour and minute form a daily window; their dates are not used.
     */
    protected long clampToAlarmRange(SDKAlarm alarm, long alarmTime, long nextTime, Calendar now, Calendar base, TimeUnit period) {
        Date beginDate = alarm.getBeginDate();
        Date endDate = alarm.getEndDate();
        long repeatInterval = alarm.getRepeatInterval();
        // An interval of 0 is treated as 1, as DAILY does, since alignToInterval divides by it.
        if (repeatInterval == 0) {
            repeatInterval = 1;
        }

        if (alarmTime < nextTime) {
            // Without a window, a passed repeating alarm has no next trigger.
            if (beginDate == null || endDate == null) {
                alarmTime = -1;
                return alarmTime;
            }

            // Now, begin and end are reduced to minutes since midnight; seconds and dates are
            // dropped.
            int curHour = now.get(Calendar.HOUR_OF_DAY);
            int curMin = now.get(Calendar.MINUTE);

            long nowMillis = TimeUnit.HOURS.toMillis(curHour) + TimeUnit.MINUTES.toMillis(curMin);

            Calendar beginCal = Calendar.getInstance();
            beginCal.setTime(beginDate);
            int beginHour = beginCal.get(Calendar.HOUR_OF_DAY);
            int beginMin = beginCal.get(Calendar.MINUTE);

            long beginMillis = TimeUnit.HOURS.toMillis(beginHour) + TimeUnit.MINUTES.toMillis(beginMin);

            Calendar endCal = Calendar.getInstance();
            endCal.setTime(endDate);
            int endHour = endCal.get(Calendar.HOUR_OF_DAY);
            int endMin = endCal.get(Calendar.MINUTE);

            long endMillis = TimeUnit.HOURS.toMillis(endHour) + TimeUnit.MINUTES.toMillis(endMin);

            // Window within one day. Outside it, wait for the next begin time. Inside, step from
            // the alarm time by repeatInterval periods: HOURLY every 2 with alarm 09:15 and now
            // 12:40 gives 13:15.
            if (beginMillis < endMillis) {
                // Example: window 08:00 to 20:00 with now 21:10 or 07:00. Both times are outside,
                // and the alarm moves to the next 08:00 after now, tomorrow or today.
                if (nowMillis < beginMillis || endMillis <= nowMillis) {
                    /**
                     * Если не попали в интервал то завитра
                     */
                    base.set(Calendar.HOUR_OF_DAY, beginHour);
                    base.set(Calendar.MINUTE, beginMin);
                    alarmTime = base.getTimeInMillis();

                    // Keeps the alarm's seconds, since only hour and minute of base were set.
                    alarmTime = alignToInterval(TimeUnit.DAYS, alarmTime, nextTime, 1, 1);

                } else {
                    /**
                     * Иначе выравниваем время по интервалу
                     */
                    alarmTime = alignToInterval(period, alarmTime, nextTime, repeatInterval, repeatInterval);
                }
            } else {

                // Begin at or after end means the window wraps past midnight, so only times from
                // end up to begin are outside. With 22:00 to 06:00 and now 12:00, the alarm waits
                // for 22:00 today. When begin equals end, no time is outside.
                if (nowMillis < beginMillis && endMillis <= nowMillis) {
                    /**
                     * Если не попали в интервал то завитра
                     */
                    base.set(Calendar.HOUR_OF_DAY, beginHour);
                    base.set(Calendar.MINUTE, beginMin);
                    alarmTime = base.getTimeInMillis();

                    alarmTime = alignToInterval(TimeUnit.DAYS, alarmTime, nextTime, 1, 1);

                } else {
                    /**
                     * Иначе выравниваем время по интервалу
                     */
                    alarmTime = alignToInterval(period, alarmTime, nextTime, repeatInterval, repeatInterval);
                }
            }
        }

        return alarmTime;
    }

    /**
     * Calendar at the alarm's date with Monday as the first day of week. It is a new instance on
     * each call, so constants may change its fields freely.
     */
    protected Calendar alarmCalendar(SDKAlarm alarm) {
        Calendar alarmCalendar = Calendar.getInstance();
        alarmCalendar.setFirstDayOfWeek(Calendar.MONDAY);
        alarmCalendar.setTime(alarm.getDate());
        return alarmCalendar;
    }

    /**
     * The base result is -1 (no trigger); every constant overrides this method.
     */
    protected long nextTrigger(SDKAlarm alarm) {
        Calendar base_alarm = alarmCalendar(alarm);
        base_alarm.getTimeInMillis();
        base_alarm.get(Calendar.DAY_OF_MONTH);
        base_alarm.get(Calendar.DAY_OF_WEEK);
        base_alarm.get(Calendar.MONTH);

        Calendar now = nowCalendar();
        long nextTime = now.getTimeInMillis();
        now.get(Calendar.DAY_OF_MONTH);
        now.get(Calendar.DAY_OF_WEEK);
        now.get(Calendar.MONTH);
        now.get(Calendar.YEAR);

        long alarmTime = -1;
        return alarmTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The ordinal is the whole parcel form, so reordering or inserting constants changes what
        // a parcel written earlier decodes to.
        dest.writeInt(this.ordinal());
    }

    public static final Creator<Frequency> CREATOR = new Creator<Frequency>() {
        @Override
        public Frequency createFromParcel(Parcel source) {
            // An int outside 0 to values().length - 1 throws ArrayIndexOutOfBoundsException.
            return Frequency.values()[source.readInt()];
        }

        @Override
        public Frequency[] newArray(int size) {
            return new Frequency[size];
        }
    };

    /**
     * The label is looked up through the AlarmScheduler context each time an item is built.
     */
    private static class FrequencyItem extends ListItem {
        /**
         * The ordinal is the item's first argument, the same number the parcel uses, so
         * values()[ordinal] recovers the constant.
         */
        FrequencyItem(Frequency frequency) {
            super(frequency.ordinal(), AlarmScheduler.getInstance().getContext().getString(frequency.labelRes), 0L);
        }
    }
}
