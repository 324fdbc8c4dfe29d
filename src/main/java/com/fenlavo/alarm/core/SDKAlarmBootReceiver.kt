/*
 * Reloads stored alarms when the system reports boot, a time or time zone change, or a change to
 * the exact-alarm permission, and also on the custom start action. Time-related broadcasts first
 * mark the alarms as not loaded on AlarmLoader, while boot and start reload with the flag
 * unchanged. The companion gives app code the same reload, and resetAndLoad first cancels all
 * scheduled alarms and clears the flag.
 */
package com.fenlavo.alarm.core

import android.app.AlarmManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build

import app.util2.AlarmLogger

open class SDKAlarmBootReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        AlarmLogger.log("AlarmBootReceiver", "onReceive() action: $action")
        when (action) {
            Intent.ACTION_TIMEZONE_CHANGED,
            AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED,
            Intent.ACTION_TIME_CHANGED -> {
                AlarmLoader.setLoaded(false)
                loadAlarms(context)
            }

            "com.sdk.alarm.start", Intent.ACTION_BOOT_COMPLETED -> {
                loadAlarms(context)
            }
        }
    }


    fun loadAlarms(context: Context) {
        AlarmLogger.log("AlarmBootReceiver", "load()")
        // Android O and later queue the load as work on SDKAlarmLoaderServiceOreo, while older
        // versions start SDKAlarmLoaderService directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            SDKAlarmLoaderServiceOreo.enqueueWork(context, Intent(context, SDKAlarmLoaderServiceOreo::class.java))
        } else {
            val intent = Intent(context, SDKAlarmLoaderService::class.java)
            context.startService(intent)
        }
    }

    companion object {

        /**
         * Starts the alarm loader.
         *
         * @param context is Android context
         */
        @JvmStatic
        fun start(context: Context) {
            SDKAlarmBootReceiver().loadAlarms(context)
        }

        fun resetAndLoad(context: Context) {
            // The order is to cancel every scheduled alarm, mark alarms unloaded, and then start
            // the loader.
            AlarmScheduler.getInstance().cancelAllAlarms(context)
            AlarmLoader.setLoaded(false)
            SDKAlarmBootReceiver().loadAlarms(context)
        }
    }
}
