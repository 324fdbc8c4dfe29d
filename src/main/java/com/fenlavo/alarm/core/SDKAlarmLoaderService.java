package com.fenlavo.alarm.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.util2.AlarmLogger;

/**
 * A started, non-bindable service that asks the scheduler's loader to schedule stored alarms.
 */
public class SDKAlarmLoaderService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        AlarmLogger.logSeparator();
        AlarmLogger.log("SDKAlarmLoaderService", "onCreate()");
    }

    @Override
    public void onDestroy() {
        AlarmLogger.log("SDKAlarmLoaderService", "onDestroy()");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AlarmLogger.log("SDKAlarmLoaderService", "onStartCommand()");
        AlarmLoader loader = AlarmScheduler.getInstance().getLoader();
        if (loader != null) {
            // loadAlarms does nothing after its first completed run, because the static loaded
            // flag stays true until setLoaded(false).
            loader.loadAlarms();
        } else {
            AlarmLogger.logError(new RuntimeException("SDKAlarmLoader should not be null"));
        }
        // The work is done, so the service stops and is not restarted.
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
