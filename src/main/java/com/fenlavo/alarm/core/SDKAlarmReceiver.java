/*
 * Handles the broadcast that AlarmScheduler arms. It holds a partial wake lock while it unpacks
 * the alarm and channel from the byte extra. If the scheduler's listener still allows the alarm,
 * it asks the loader to fire it, which shows the notification and schedules the next reminder.
 * Errors in unpacking or firing are logged, not rethrown.
 */
package com.fenlavo.alarm.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.fenlavo.alarm.model.Channel;
import com.fenlavo.alarm.model.SDKAlarm;
import com.fenlavo.alarm.model.SDKAlarmWrapper;

import app.util2.AlarmLogger;
import app.util2.ParcelUtils;

public class SDKAlarmReceiver extends BroadcastReceiver {

    protected void callNotification(Context context, Intent intent) {
        AlarmLogger.log("fenlavo:AlarmReceiver", "callNotification");
        try {
            byte[] data = intent.getByteArrayExtra("SDKAlarmWrapper");
            SDKAlarmWrapper wrapper = ParcelUtils.fromBytes(data, SDKAlarmWrapper.CREATOR);
            SDKAlarm alarm = wrapper.getAlarm();
            Channel channel = wrapper.getChannel();
            if (alarm != null && AlarmScheduler.getInstance().isAlarmAllowed(alarm)) {
                // getLoader is null unless setLoaderClass succeeded; the resulting exception is
                // caught below.
                AlarmScheduler.getInstance().getLoader().fireAlarm(context, alarm, channel);
            }
        } catch (Throwable e) {
            AlarmLogger.logError(e);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmLogger.log("fenlavo:AlarmReceiver", "onReceive()");
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "fenlavo:AlarmReceiver");
        // Acquired without a timeout and held only across callNotification; because that method
        // catches every Throwable, the release below is reached.
        wakeLock.acquire();
        callNotification(context, intent);
        wakeLock.release();
    }
}
