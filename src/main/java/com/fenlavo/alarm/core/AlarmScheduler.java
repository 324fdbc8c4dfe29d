/*
 * A lazily created singleton that holds alarm setup (context, listener, loader, notifier, receiver
 * and activity classes, and exact mode) through chained setters, and arms SDKAlarm broadcasts with
 * the system AlarmManager. addAlarm drops alarms the listener rejects and reports past triggers as
 * missed. Otherwise it builds a broadcast PendingIntent keyed by the alarm id that carries the
 * serialized alarm and channel, and arms it with a setter chosen by exact mode and API level. The
 * receiver class then fires the alarm through the loader. The cancel methods rebuild
 * PendingIntents with the same request code and receiver so the system can match them, and
 * onAlarmMissed, onCountdown and onError are posted rather than called inline.
 */
package com.fenlavo.alarm.core;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.fenlavo.alarm.model.Channel;
import com.fenlavo.alarm.model.SDKAlarm;
import com.fenlavo.alarm.model.SDKAlarmWrapper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashSet;

import media.AppHandlers;
import app.alarm.notify.AlarmNotificationBuilder;
import app.alarm.notify.AlarmNotifier;
import app.alarm.notify.AlarmStyle;
import res.FrequencyStringIds;
import app.util2.AlarmLogger;
import app.util2.ParcelUtils;
import app.util2.TimeFormatter;

public final class AlarmScheduler {

    /**
     * Every callback is a no-op by default, so subclasses override only what they need;
     * isAlarmValid returns true by default and is consulted by addAlarm and by the receiver before
     * firing.
     */
    public static class AlarmListener {

        public void onAlarmFired(SDKAlarm alarm, Channel channel) {

        }

        public void onAlarmMissed(SDKAlarm alarm, Channel channel) {

        }

        public void onError(Throwable throwable) {

        }

        /**
         * @param millis - milliseconds between now and next event
         */
        public void onCountdown(SDKAlarm alarm, Channel channel, long millis, String countdownLabel) {

        }

        public boolean isAlarmValid(SDKAlarm alarm) {
            return true;
        }
    }

    /**
     * Double-checked locking; the volatile field makes the instance visible fully built to other
     * threads, and the local copy saves a second volatile read on the fast path.
     */
    public static AlarmScheduler getInstance() {
        AlarmScheduler localInstance = instance;
        if (localInstance == null) {
            synchronized (AlarmScheduler.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new AlarmScheduler();
                }
            }
        }
        return localInstance;
    }

    private static volatile AlarmScheduler instance;

    /**
     * Must be set before loadAlarms runs: canScheduleExactAlarms reads it on API 31 and later, and
     * addAlarm ignores a null context.
     */
    private Context context;
    private Class<? extends Activity> activityClass = Activity.class;
    private Class<? extends SDKAlarmReceiver> receiverClass = SDKAlarmReceiver.class;
    /**
     * Ids are only added in this class, never removed, so cancelAllAlarms also cancels ids that
     * have already fired or been cancelled.
     */
    private HashSet<Integer> scheduledIds = new HashSet<>();
    private AlarmListener listener;
    private AlarmLoader loader;
    private AlarmNotifier notifier;
    private AlarmStyle style;
    /**
     * False by default, so until setExactAlarms(true) every alarm goes through AlarmManager.set
     * and no countdown is shown.
     */
    private boolean exactAlarms;

    private AlarmScheduler() {}

    public AlarmScheduler setContext(Context context) {
        this.context = context;
        return this;
    }

    public AlarmScheduler setListener(AlarmListener listener) {
        this.listener = listener;
        return this;
    }

    public AlarmScheduler setDebugEnabled(boolean enabled) {
        AlarmLogger.setFileLoggingEnabled(enabled);
        return this;
    }

    public AlarmScheduler setLoggingEnabled(boolean enabled) {
        AlarmLogger.setDebugEnabled(enabled);
        return this;
    }

    public AlarmScheduler setExactAlarms(boolean exactAlarms) {
        this.exactAlarms = exactAlarms;
        return this;
    }

    public void showCountdown(final Context context, final long millis, final SDKAlarm alarm, final Channel channel) {
        String timeLabel = TimeFormatter.formatDuration(millis);
        final String countdownLabel = context.getString(FrequencyStringIds.countdown, timeLabel);
        // Posted to the main looper, with the listener read when the runnable runs, so a listener
        // cleared in the meantime is skipped.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onCountdown(alarm, channel, millis, countdownLabel);
                }
            }
        });
    }

    public final void cancelNotification(final Context context, int notifyId) {
        AlarmNotificationBuilder.cancelNotification(context, notifyId);
    }

    public Class<? extends Activity> getActivityClass() {
        return activityClass;
    }

    /**
     * exactAlarms is passed as addAlarm's showCountdown argument. The setter is chosen by it and
     * by API level.
     */
    public void scheduleReminder(Context context, SDKAlarm alarm) {
        addAlarm(context, alarm, Channel.REMINDER, exactAlarms);
    }

    public void scheduleAlarm(Context context, SDKAlarm alarm, Channel channel) {
        addAlarm(context, alarm, channel, exactAlarms);
    }

    public void addAlarm(final Context context, final SDKAlarm alarm, final Channel channel, boolean showCountdown) {
        // These cases return silently, without an onAlarmMissed callback.
        if (context == null || alarm == null || channel == null || !isAlarmAllowed(alarm)) {
            return;
        }

        final int alarmId = alarm.getId();
        final long triggerMillis = alarm.nextTrigger();
        final long now = System.currentTimeMillis();

        // A trigger already in the past, say 1,000 ms ago, posts onAlarmMissed, and the alarm is
        // neither armed nor recorded.
        if (triggerMillis < now || triggerMillis == -1) {
            if (listener != null) {
                // Checked again inside the runnable, because the listener may change before it
                // runs.
                AppHandlers.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onAlarmMissed(alarm, channel);
                        }
                    }
                });
            }
            return;
        }

        AlarmLogger.log("AlarmHelper", "addAlarm() " + alarm.toDebugString(channel));
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // An equal PendingIntent replaces an earlier alarm in AlarmManager, so scheduling the same
        // id again re-arms it instead of adding a second alarm.
        PendingIntent pendingIntent = createPendingIntent(context, alarm, channel);
        AlarmSetter alarmSetter = createAlarmSetter();
        alarmSetter.setAlarm(alarmManager, triggerMillis, pendingIntent);

        if (showCountdown) {
            // The countdown gets the remaining delay: a trigger at now plus 90,000 ms passes
            // 90,000.
            showCountdown(context, triggerMillis - now, alarm, channel);
        }

        // Recorded only after the alarm has been armed.
        scheduledIds.add(alarmId);
    }

    private PendingIntent createPendingIntent(Context context, SDKAlarm alarm, Channel channel) {
        Intent intent = new Intent(context, getReceiverClass());
        SDKAlarmWrapper wrapper = new SDKAlarmWrapper(alarm, channel);
        // Extras are not part of PendingIntent matching, so cancelAlarm can rebuild the intent
        // without this payload; both receivers read this same key.
        intent.putExtra("SDKAlarmWrapper", ParcelUtils.toBytes(wrapper));
        // From API 31 a PendingIntent must declare its mutability, hence FLAG_IMMUTABLE there.
        int flags = android.os.Build.VERSION.SDK_INT >= 31
                ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                : PendingIntent.FLAG_UPDATE_CURRENT;
        // The alarm id is the request code, which gives each alarm id its own PendingIntent.
        return PendingIntent.getBroadcast(context, alarm.getId(), intent, flags);
    }

    /**
     * The newest matching API level wins. Below 19, or with exact alarms off, only an inexact
     * alarm is set.
     */
    private AlarmSetter createAlarmSetter() {
        if (!exactAlarms) {
            return new InexactAlarmSetter();
        }
        if (android.os.Build.VERSION.SDK_INT >= 31) {
            return new ExactAlarmSetterApi31();
        }
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            return new ExactAlarmSetterApi23();
        }
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            return new ExactAlarmSetterApi19();
        }
        return new InexactAlarmSetter();
    }

    public void scheduleReminderAndPin(Context context, SDKAlarm alarm) {
        // The pin is shown without the isAlarmAllowed check that addAlarm applies, so an ongoing
        // alarm can be pinned even when it is not scheduled.
        if (alarm != null && alarm.isOngoing()) {
            notifyPin(context, alarm);
        }
        scheduleReminder(context, alarm);
    }

    public void scheduleAlarmAndPin(Context context, SDKAlarm alarm, Channel channel) {
        if (alarm != null && alarm.isOngoing()) {
            notifyPin(context, alarm);
        }
        scheduleAlarm(context, alarm, channel);
    }

    public AlarmLoader getLoader() {
        return loader;
    }

    public Class<? extends SDKAlarmReceiver> getReceiverClass() {
        return receiverClass;
    }

    public boolean isAlarmAllowed(SDKAlarm alarm) {
        // False when no listener is set, so nothing is scheduled or fired before setListener.
        return listener != null && alarm != null && listener.isAlarmValid(alarm);
    }

    public boolean canScheduleExactAlarms() {
        // Only API 31 and later require the exact-alarm permission check; earlier levels always
        // allow exact alarms.
        if (Build.VERSION.SDK_INT >= 31) {
            final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            return alarmManager.canScheduleExactAlarms();

        } else {
            return true;
        }
    }

    public final void cancelAlarm(final Context context, int alarmId) {
        if (context == null) {
            return;
        }

        int flags = Build.VERSION.SDK_INT >= 31
                ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                : PendingIntent.FLAG_UPDATE_CURRENT;
        // Same receiver class and request code as createPendingIntent, so it matches the armed
        // alarm with that id.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmId, new Intent(context, getReceiverClass()), flags);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        AlarmLogger.log("AlarmHelper", "Cancel Alarm");
    }

    public void cancelAllAlarms(Context context) {
        if (context == null) {
            return;
        }

        // scheduledIds is not cleared afterwards, so a later call cancels the same ids again.
        for (int id : scheduledIds) {
            Intent intent = new Intent(context, getReceiverClass());
            int flags = Build.VERSION.SDK_INT >= 31
                    ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                    : PendingIntent.FLAG_UPDATE_CURRENT;
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, flags);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }
        AlarmLogger.log("AlarmHelper", "cancelAllAlarms");
    }

    public final void cancelAlarmAndNotification(Context context, int id) {
        cancelAlarm(context, id);
        cancelNotification(context, id);
    }

    public AlarmStyle getStyle() {
        if (style == null) {
            style = new AlarmStyle();
        }
        return style;
    }

    public Context getContext() {
        return context;
    }

    public AlarmListener getListener() {
        return listener;
    }

    public void notifyAlarm(Context context, SDKAlarm alarm, Channel channel) {
        // notifier stays null unless setNotifierClass succeeded, and until then notifications are
        // skipped.
        if (context == null || alarm == null || notifier == null || channel == null) {
            return;
        }
        AlarmLogger.log("AlarmHelper", "notify() alarm: " + alarm.toDebugString(channel));
        notifier.notifyAlarm(context, alarm, channel);
    }

    void reportError(final Throwable error) {
        AppHandlers.post(new Runnable() {
            @Override
            public void run() {
                AlarmListener listener = AlarmScheduler.getInstance().getListener();
                if (listener != null) {
                    listener.onError(error);
                }
            }
        });
    }

    public void notifyPin(Context context, SDKAlarm alarm) {
        notifyAlarm(context, alarm, Channel.PIN);
    }

    public AlarmScheduler setActivityClass(Class<? extends Activity> activityClass) {
        this.activityClass = activityClass;
        return this;
    }

    /**
     * Instantiates through the public no-argument constructor; on any failure the error is logged
     * and the previous loader is kept.
     */
    public AlarmScheduler setLoaderClass(Class<? extends AlarmLoader> loaderClass) {
        try {
            Class<?> cls = Class.forName(loaderClass.getName());
            Constructor<?> constructor = cls.getConstructor();
            loader = (AlarmLoader) constructor.newInstance();
        } catch (Throwable e) {
            AlarmLogger.logError(e);
        }
        return this;
    }

    public AlarmScheduler setNotifierClass(Class<? extends AlarmNotifier> notifierClass) {
        try {
            Class<?> cls = Class.forName(notifierClass.getName());
            Constructor<?> constructor = cls.getConstructor();
            notifier = (AlarmNotifier) constructor.newInstance();
        } catch (Throwable e) {
            AlarmLogger.logError(e);
        }
        return this;
    }

    /**
     * One strategy for arming an alarm, picked by createAlarmSetter.
     */
    private interface AlarmSetter {

        void setAlarm(AlarmManager alarmManager, long triggerAtMillis, PendingIntent operation);
    }

    @TargetApi(23)
    private static class ExactAlarmSetterApi23 implements AlarmSetter {

        @Override
        public void setAlarm(AlarmManager alarmManager, long triggerAtMillis, PendingIntent operation) {
            try {
                Class<?> cls = alarmManager.getClass();
                // Looked up by reflection; any failure of the lookup or the call falls back to
                // plain setExact.
                Method setExactAndAllowWhileIdle = cls.getMethod("setExactAndAllowWhileIdle", int.class, long.class, PendingIntent.class);
                setExactAndAllowWhileIdle.invoke(alarmManager, AlarmManager.RTC_WAKEUP, triggerAtMillis, operation);
            } catch (Throwable e1) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, operation);
            }
        }
    }

    @TargetApi(19)
    private static final class ExactAlarmSetterApi19 implements AlarmSetter {

        @Override
        public void setAlarm(AlarmManager alarmManager, long triggerAtMillis, PendingIntent operation) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, operation);
        }
    }

    /**
     * Wraps the API 23 path so that even a throwing setExact fallback, such as a SecurityException
     * when exact alarms are not permitted, is logged and passed to the listener instead of
     * propagating.
     */
    @TargetApi(31)
    private static final class ExactAlarmSetterApi31 extends ExactAlarmSetterApi23 {

        @Override
        public void setAlarm(AlarmManager alarmManager, long triggerAtMillis, PendingIntent operation) {
            try {
                super.setAlarm(alarmManager, triggerAtMillis, operation);
            } catch (Throwable e1) {
                AlarmLogger.logError(e1);
                AlarmScheduler.getInstance().reportError(e1);
            }
        }
    }

    private static final class InexactAlarmSetter implements AlarmSetter {

        @Override
        public void setAlarm(AlarmManager alarmManager, long triggerAtMillis, PendingIntent operation) {
            // Since API 19 the system may defer an alarm set this way.
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, operation);
        }
    }
}
