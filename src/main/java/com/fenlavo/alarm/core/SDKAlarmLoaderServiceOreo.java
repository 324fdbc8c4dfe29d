/*
 * Runs the configured AlarmLoader as JobIntentService work; all work for this service is enqueued
 * under one fixed job id. loadAlarms itself does nothing after its first completed run, and
 * without a loader the handler only logs an error.
 */
package com.fenlavo.alarm.core;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import app.util2.AlarmLogger;

public class SDKAlarmLoaderServiceOreo extends JobIntentService {

    final String tag = "SDKAlarmLoaderService";

    static void enqueueWork(Context context, Intent work) {
        JobIntentService.enqueueWork(context, SDKAlarmLoaderServiceOreo.class, 100500, work);
    }

    @Override
    public void onHandleWork(Intent intent) {
        AlarmLogger.log(tag, "onHandleWork()");
        AlarmLoader loader = AlarmScheduler.getInstance().getLoader();
        if (loader != null) {
            loader.loadAlarms();
        } else {
            AlarmLogger.logError(new RuntimeException("SDKAlarmLoader should not be null"));
        }
    }
}
