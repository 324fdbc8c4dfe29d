/*
 * Base for classes that supply alarms. loadAlarms asks the subclass for its list and hands each
 * alarm to AlarmScheduler on the reminder channel, pinning ongoing ones. It then sets a static
 * flag, so later calls from any instance do nothing until setLoaded(false). The flag is set even
 * when exact alarms cannot be scheduled, so that case is not retried. fireAlarm, which the
 * receiver calls, shows the notification and then schedules the alarm's next reminder.
 */
package com.fenlavo.alarm.core;

import android.content.Context;

import com.fenlavo.alarm.model.Channel;
import com.fenlavo.alarm.model.SDKAlarm;

import java.util.List;

import app.util2.AlarmLogger;

public abstract class AlarmLoader {

    /**
     * Static, so it is shared by every loader instance. While true, loadAlarms does nothing.
     */
    private static volatile boolean loaded;

    public static void setLoaded(boolean loaded) {
        AlarmLoader.loaded = loaded;
    }

    protected abstract List<SDKAlarm> getAlarms();

    protected void fireAlarm(Context context, SDKAlarm alarm, Channel channel) {
        AlarmScheduler.getInstance().notifyAlarm(context, alarm, channel);
        AlarmScheduler.getInstance().scheduleReminder(context, alarm);
    }

    public void loadAlarms() {
        AlarmLogger.log("SDKAlarmLoader", "loadAlarms() isLoaded = " + loaded);

        try {
            if (!loaded) {
                Context context = AlarmScheduler.getInstance().getContext();

                if (AlarmScheduler.getInstance().canScheduleExactAlarms()) {
                    List<SDKAlarm> alarms = getAlarms();
                    if (alarms != null) {
                        for (SDKAlarm alarm : alarms) {
                            AlarmScheduler.getInstance().scheduleAlarmAndPin(context, alarm, Channel.REMINDER);
                        }
                    }
                    AlarmLogger.log("SDKAlarmLoader", "alarms added");
                }
                // Reached only if nothing above threw; an exception from getAlarms or from
                // scheduling leaves loaded false, so the next call tries again.
                loaded = true;
            }
        } catch (Throwable e) {
            AlarmLogger.logError(e);
        }
    }
}
