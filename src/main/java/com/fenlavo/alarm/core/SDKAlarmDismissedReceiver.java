/*
 * Receives a broadcast that carries the serialized alarm wrapper and tells the scheduler's
 * listener that the alarm fired, calling it directly on the receiving thread. Any failure,
 * including a missing payload or no listener being set, is caught and logged.
 */
package com.fenlavo.alarm.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenlavo.alarm.model.Channel;
import com.fenlavo.alarm.model.SDKAlarm;
import com.fenlavo.alarm.model.SDKAlarmWrapper;

import app.util2.AlarmLogger;
import app.util2.ParcelUtils;

public class SDKAlarmDismissedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            byte[] data = intent.getByteArrayExtra("SDKAlarmWrapper");
            SDKAlarmWrapper wrapper = ParcelUtils.fromBytes(data, SDKAlarmWrapper.CREATOR);
            SDKAlarm alarm = wrapper.getAlarm();
            Channel channel = wrapper.getChannel();
            if (alarm != null) {
                AlarmScheduler.getInstance().getListener().onAlarmFired(alarm, channel);
            }
        } catch (Throwable e) {
            AlarmLogger.logError(e);
        }
    }
}
