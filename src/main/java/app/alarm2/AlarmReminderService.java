/*
 * Builds and schedules the app's recurring reminders as alarms for the alarm library, and decides
 * at fire time whether each one should reach the user. getAlarms gathers the remembered general
 * time (type 0) and each stored repository alarm (type 1) as daily alarms through createAlarm,
 * while scheduleDelayedAlarm adds a single one-off type 2 alarm. When an alarm fires, fireAlarm
 * works out today's month and a day count from AppConfig, checks the type's due condition, and
 * either opens MainActivity or shows the library notification, then hands the alarm back to the
 * scheduler. The static helpers fetch this class as the scheduler's registered loader, and the
 * general time is shared through the "remember_time-1" preference.
 */
package app.alarm2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import app.alarm.AlarmItem;
import app.alarm.AlarmRepository;
import app.alarm.PlantDao;
import app.core.ServiceLocator;
import app.config.AppConfig;
import app.billing.AppServices;
import app.PlantDateUtils;
import app.util2.DateTimePickers;

import com.lorsalin.Dewdrop.R;
import com.lorsalin.Dewdrop.presentation.App;
import com.lorsalin.Dewdrop.presentation.activity.MainActivity;
import com.fenlavo.alarm.core.AlarmLoader;
import com.fenlavo.alarm.core.AlarmScheduler;
import com.fenlavo.alarm.model.Channel;
import com.fenlavo.alarm.model.Frequency;
import com.fenlavo.alarm.model.SDKAlarm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import media.AppSettings;

/**
 * The bundle key "alarm_type" selects the path in fireAlarm(): 0 is the remembered general time,
 * 1 is a repository alarm, and 2 is the one-off delayed alarm.
 */
public class AlarmReminderService extends AlarmLoader {

    /**
     * Builds a daily alarm through createAlarm on the registered loader and passes it to the
     * scheduler; alarmTime is milliseconds after midnight, as calculateAlarmDate reads it.
     */
    public static void scheduleAlarm(int alarmId, String title, long alarmTime, int alarmType) {
        Context context = ServiceLocator.getInstance().getContext();

        // The cast works only when this class is the loader registered with AlarmScheduler; any
        // other loader type throws ClassCastException.
        AlarmReminderService service = (AlarmReminderService) AlarmScheduler.getInstance().getLoader();
        SDKAlarm sdkAlarm = service.createAlarm(alarmId, title, alarmTime, alarmType);
        AlarmScheduler.getInstance().scheduleReminder(context, sdkAlarm);
    }

    public static void scheduleDelayedAlarm(long alarmTime) {
        Context context = ServiceLocator.getInstance().getContext();

        AlarmReminderService service = (AlarmReminderService) AlarmScheduler.getInstance().getLoader();
        Date alarmDate = service.calculateAlarmDate(alarmTime);
        String alarmTitle = service.decorateTitle(ServiceLocator.getInstance().getContext().getString(R.string.alarm_delayed));

        // Unlike createAlarm, this uses the constructor without an id and Frequency.ONCE, so the
        // alarm is a single firing tied to no repository entry.
        SDKAlarm alarm = new SDKAlarm(alarmTitle, context.getString(R.string.alarm_message_general), alarmDate, Frequency.ONCE);
        // Type 2 makes fireAlarm() notify with no due-date check.
        alarm.getExtras().putInt("alarm_type", 2);
        AlarmScheduler.getInstance().scheduleReminder(context, alarm);
    }

    public static void cancelAlarm(int alarmId) {
        Context context = ServiceLocator.getInstance().getContext();
        AlarmScheduler.getInstance().cancelAlarm(context, alarmId);
    }

    /**
     * Once the key is gone, getRememberedTime returns its default, so getAlarms stops adding the
     * general alarm.
     */
    public static void clearRememberedTime() {
        AppSettings.getInstance().getPreferences().remove("remember_time-1");
    }

    /**
     * Treats alarmTime as an offset from midnight and places it on today's date: 27,000,000 ms
     * gives 7 hours, a remainder of 1,800,000 ms gives 30 minutes, so the result is today at
     * 07:30:00.000 even if that time has already passed.
     */
    private Date calculateAlarmDate(long alarmTime) {
        long hours = TimeUnit.MILLISECONDS.toHours(alarmTime);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(alarmTime - TimeUnit.HOURS.toMillis(hours));

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, (int) hours);
        calendar.set(Calendar.MINUTE, (int) minutes);
        DateTimePickers.clearSeconds(calendar);
        return calendar.getTime();
    }

    public static long getRememberedTime(long defaultValue) {
        return AppSettings.getInstance().getPreferences().getLong("remember_time-1", defaultValue);
    }

    /**
     * Prepends a fixed symbol and a space to every title built in this class.
     */
    private String decorateTitle(String title) {
        return "\uD83C\uDF31 " + title;
    }



    /**
     * While App reports the app as active, the user is taken straight to MainActivity and no
     * notification is posted.
     */
    private void notifyOrOpen(Context context, SDKAlarm sdkAlarm, Channel channel) {
        if (App.isActive()) {
            openMainActivity(context);
        } else {
            super.fireAlarm(context, sdkAlarm, channel);
        }
    }

    private void openMainActivity(Context context) {
        Log.d("NotificationService", "isForeground: " + true);
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("start_task_fragment", true);
        // Starting an activity from a context that may not be an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 0, -1 and -100 are never stored. -1 is also getRememberedTime()'s "nothing remembered" value,
     * so storing it would make a stored time look unset.
     */
    public static void rememberTime(long time) {
        if (time != 0 && time != -1 && time != -100) {
            AppSettings.getInstance().getPreferences().putLong("remember_time-1", time);
        }
    }

    @Override
    protected void fireAlarm(Context context, SDKAlarm sdkAlarm, Channel channel) {

        AppConfig config = ServiceLocator.get(AppConfig.class);
        PlantDao plants = ServiceLocator.get(AppServices.class).getFileManager();

        AlarmRepository repository = ServiceLocator.get(AppServices.class).getCacheService();

        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DATE);
        // The month is Calendar's zero-based month, and the day count comes from PlantDateUtils
        // using AppConfig and today's date; both feed the due checks below.
        long daysSinceDDay = PlantDateUtils.daysBetween(config, calendar.get(Calendar.YEAR), month, dayOfMonth);

        Bundle bundle = sdkAlarm.getExtras();
        // A bundle without the key yields -1, which matches no case, so nothing is shown but the
        // alarm is still handed back to the scheduler.
        int alarmType = bundle.getInt("alarm_type", -1);
        switch (alarmType) {
            case 0:
                if (plants.checkDueDates(month, daysSinceDDay)) {
                    notifyOrOpen(context, sdkAlarm, channel);
                }
                break;
            case 1:
                if (repository.shouldNotify(sdkAlarm.getId(), month, daysSinceDDay)) {
                    notifyOrOpen(context, sdkAlarm, channel);
                }
                break;
            case 2:
                notifyOrOpen(context, sdkAlarm, channel);
        }
        // A daily alarm is re-armed in every branch, not only when super.fireAlarm ran; setting
        // the same id again replaces it, and a passed one-off alarm is only reported as missed.
        AlarmScheduler.getInstance().scheduleReminder(context, sdkAlarm);
    }

    @Override
    protected List<SDKAlarm> getAlarms() {
        Context context = ServiceLocator.getInstance().getContext();

        List<SDKAlarm> alarms = new ArrayList<>();

        /*
         * General alarms
         */
        long generalAlarmMillis = getRememberedTime(-1);
        // -1 is the "nothing remembered" value, which rememberTime refuses to store, so only a
        // real saved time produces the general alarm with id -1.
        if (generalAlarmMillis != -1) {
            alarms.add(createAlarm(-1, context.getString(R.string.alarm_general), generalAlarmMillis, 0));
        }

        /*
         * Custom alarms
         */
        AlarmRepository alarmRepository = ServiceLocator.get(AppServices.class).getCacheService();
        // The table is created before it is read on every call to getAlarms.
        alarmRepository.createTable();
        for (AlarmItem alarm : alarmRepository.getAlarms()) {
            // Stored time and id strings must be numeric and the id must fit an int; otherwise the
            // parse throws NumberFormatException and getAlarms ends without returning a list.
            long alarmTimeMillis = Long.parseLong(alarm.getTime());
            alarms.add(createAlarm(Integer.parseInt(alarm.getId()), alarm.getRusName(), alarmTimeMillis, 1));
        }

        return alarms;
    }

    public SDKAlarm createAlarm(int alarmId, String title, long alarmTime, int alarmType) {
        Context context = ServiceLocator.getInstance().getContext();

        Date alarmDate = calculateAlarmDate(alarmTime);
        // Type 1 gets the single-alarm message; every other type gets the general one.
        String message = alarmType == 1 ? context.getString(R.string.alarm_message_single) : context.getString(R.string.alarm_message_general);

        // Each alarm repeats daily under the given id, the same id that cancelAlarm takes.
        SDKAlarm sdkAlarm = new SDKAlarm(alarmId, decorateTitle(title), message, alarmDate, Frequency.DAILY);
        sdkAlarm.getExtras().putInt("alarm_type", alarmType);
        return sdkAlarm;
    }
}
