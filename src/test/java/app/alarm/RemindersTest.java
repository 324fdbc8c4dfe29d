/*
 * Tests the plant-care reminder flow against Robolectric's shadowed AlarmManager,
 * NotificationManager and JobScheduler. Each test that touches the app first calls start, which
 * builds the service registry and alarm setup and resets per-process static state. It then
 * schedules through AlarmReminderService or AlarmScheduler and finds the resulting PendingIntent
 * by its request code, which is the reminder id. fire delivers that PendingIntent and drains the
 * main looper, after which the test checks notifications, started activities or the next trigger
 * time. Expected times come from next, so the assertions hold whatever the wall clock says, apart
 * from the few tests that compute SDKAlarm.nextTrigger directly.
 */
package app.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import com.fenlavo.alarm.core.AlarmLoader;
import com.fenlavo.alarm.core.AlarmScheduler;
import com.fenlavo.alarm.core.SDKAlarmLoaderServiceOreo;
import com.fenlavo.alarm.core.SDKAlarmReceiver;
import com.fenlavo.alarm.model.Channel;
import com.fenlavo.alarm.model.Frequency;
import com.fenlavo.alarm.model.SDKAlarm;
import com.fenlavo.alarm.model.SDKAlarmWrapper;
import com.lorsalin.Dewdrop.R;
import com.lorsalin.Dewdrop.helper.AppInitializer;
import com.lorsalin.Dewdrop.presentation.App;
import com.lorsalin.Dewdrop.presentation.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.PlantDateUtils;
import app.alarm.notify.AlarmNotificationBuilder;
import app.alarm2.AlarmReminderService;
import app.billing.AppServices;
import app.config.AppConfig;
import app.core.ServiceLocator;
import app.util2.ParcelUtils;

/** Reminders set, fired, shown and restored with Robolectric's AlarmManager and NotificationManager. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemindersTest {

    /**
     * Both constants are offsets from midnight in milliseconds, the unit scheduleAlarm and
     * rememberTime take. One sits near each end of the day, so next() almost always moves EARLY to
     * tomorrow and keeps LATE today, and both roll-over branches are covered.
     */
    private static final long EARLY = TimeUnit.MINUTES.toMillis(1);      // 00:01, passed today
    private static final long LATE = TimeUnit.MINUTES.toMillis(1439);    // 23:59, still to come

    /**
     * Field initializers run once per test, because JUnit makes a new instance for each test
     * method. The two managers below are the system services whose shadows the assertions read.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private final NotificationManager notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** The registry and the alarm setup as the app's initializer makes them. */
    private AppServices start(String testConfig) {
        // A null testConfig runs on the shipped config, which the general-reminder test notes is
        // empty; careIsDueOnWholeIntervalsSinceTheLastTime passes a JSON string with overrides
        // instead.
        AppServices services = Registry.init(testConfig);
        // The setup is invoked by reflection so the alarm wiring is the same as at app start,
        // without running the initializer in full.
        ReflectionHelpers.callInstanceMethod(new AppInitializer(), "setupAlarms");
        // USE_EXACT_ALARM is granted at install; channels, the loaded flag and the job queues live
        // per process, and each test has a new one.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        ReflectionHelpers.setStaticField(AlarmNotificationBuilder.class, "channelsCreated", false);
        AlarmLoader.setLoaded(false);
        // The map caches a work enqueuer per service component; clearing it makes a
        // JobIntentService enqueue in this test build a new one against this test's context.
        ReflectionHelpers.<Map<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();
        return services;
    }

    @After
    public void leaveTheApp() {
        // inFrontAReminderOpensTheTaskScreenInsteadOfNotifying calls App.activate; deactivating
        // after every test keeps a later test from taking the foreground path.
        App.deactivate();
    }

    /** Today at that time of day, or tomorrow once it has passed. */
    private static long next(long timeOfDay) {
        Calendar c = Calendar.getInstance();
        // Hours and minutes are split out of the offset: LATE = 1439 min gives hour 23 and 1439 %
        // 60 = 59, and EARLY = 1 min gives hour 0, minute 1. The date is left at today.
        c.set(Calendar.HOUR_OF_DAY, (int) TimeUnit.MILLISECONDS.toHours(timeOfDay));
        c.set(Calendar.MINUTE, (int) TimeUnit.MILLISECONDS.toMinutes(timeOfDay) % 60);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // The comparison is strict, so a time equal to now stays today; anything already passed
        // moves one calendar day ahead.
        if (c.getTimeInMillis() < System.currentTimeMillis()) c.add(Calendar.DATE, 1);
        return c.getTimeInMillis();
    }

    private ScheduledAlarm scheduled(int id) {
        // Returns the first alarm whose request code equals the id, or null when none is
        // scheduled. The removal test relies on that null after cancelling.
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == id) return alarm;
        }
        return null;
    }

    private SDKAlarm alarmOf(int id) {
        // scheduled(id) must find an alarm here, or this line throws. The assertion then checks
        // that the PendingIntent targets SDKAlarmReceiver before its payload is read.
        Intent intent = shadowOf(scheduled(id).operation).getSavedIntent();
        assertEquals(SDKAlarmReceiver.class.getName(), intent.getComponent().getClassName());
        // The alarm travels as marshalled bytes under the SDKAlarmWrapper key and is rebuilt with
        // the wrapper's CREATOR.
        return ParcelUtils.fromBytes(intent.getByteArrayExtra("SDKAlarmWrapper"), SDKAlarmWrapper.CREATOR).getAlarm();
    }

    private void fire(int id) {
        // This sends the alarm's PendingIntent. Idling the main looper runs the receiver and
        // anything it posts, so notifications and reschedules exist before the next assertion.
        shadowOf(alarms).fireAlarm(scheduled(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A plant whose care repeats every interval days in each month, watered last on that day. */
    private static PlantData plant(String interval, long lastWatered) {
        PlantData plant = new PlantData();
        plant.setPlantId(3);
        plant.setRusName("Aloe");
        plant.setLatName("Aloe vera");
        // The interval is repeated once per month, 12 fields joined by ';'. For example, "3"
        // becomes "3;3;3;3;3;3;3;3;3;3;3;3", and the same string is used for all five care kinds.
        String months = String.join(";", Collections.nCopies(12, interval));
        plant.setFreqWatering(months);
        plant.setFreqSpray(months);
        plant.setFreqCut(months);
        plant.setFreqFertilizing(months);
        plant.setFreqTransplant(months);
        plant.setDateWatering(String.valueOf(lastWatered));
        // The alarm time is LATE, so reminders reloaded or fired for this plant are compared
        // against next(LATE).
        plant.setAlarmTime(LATE);
        return plant;
    }

    @Test
    public void generalAndPersonalRemindersAreSetForTheirNextOccurrence() {
        start(null);
        AlarmReminderService.rememberTime(EARLY);
        AlarmReminderService.scheduleAlarm(-1, app.getString(R.string.alarm_general), EARLY, 0);
        AlarmReminderService.scheduleAlarm(7, "Aloe", LATE, 1);

        // After rememberTime the stored EARLY comes back. After clearRememberedTime in the next
        // test, the passed -1 comes back instead.
        assertEquals(EARLY, AlarmReminderService.getRememberedTime(-1));
        assertEquals(next(EARLY), scheduled(-1).getTriggerAtMs());
        assertEquals(next(LATE), scheduled(7).getTriggerAtMs());
        // The personal reminder, id 7 and type 1, repeats daily, and the type given as the last
        // argument travels in the alarm's extras.
        assertEquals(Frequency.DAILY, alarmOf(7).getFrequency());
        assertEquals(1, alarmOf(7).getExtras().getInt("alarm_type"));
    }

    @Test
    public void remindersAreChangedAndCancelled() {
        start(null);
        AlarmReminderService.scheduleAlarm(-1, "General", EARLY, 0);
        AlarmReminderService.scheduleAlarm(-1, "General", LATE, 0);
        // Scheduling id -1 a second time replaces the first alarm, because the request code is the
        // same, instead of adding another.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(next(LATE), scheduled(-1).getTriggerAtMs());

        AlarmReminderService.rememberTime(LATE);
        AlarmReminderService.cancelAlarm(-1);
        AlarmReminderService.clearRememberedTime();
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertEquals(-1, AlarmReminderService.getRememberedTime(-1));
    }

    @Test
    public void aLaterReminderNotifiesAndItsTapOpensTheTaskScreen() {
        start(null);
        AlarmReminderService.scheduleDelayedAlarm(LATE);
        // The delayed reminder's id is not returned, so it is read from the request code of the
        // only scheduled alarm.
        SDKAlarm later = alarmOf(shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getRequestCode());
        assertEquals(next(LATE), later.getDate().getTime());
        assertEquals(Frequency.ONCE, later.getFrequency());

        // The notification is posted under the alarm's id, which is how it is looked up after
        // firing.
        fire(later.getId());
        Notification note = shadowOf(notes).getNotification(later.getId());
        assertEquals("reminder", note.getChannelId());
        assertEquals(app.getString(R.string.channel_reminder), notes.getNotificationChannel("reminder").getName());
        // The title is the alarm_delayed string behind a fixed prefix, the same prefix the reload
        // test expects before a plant name.
        assertEquals("\uD83C\uDF31 " + app.getString(R.string.alarm_delayed), shadowOf(note).getContentTitle());
        assertEquals(app.getString(R.string.alarm_message_general), shadowOf(note).getContentText());
        Intent tap = shadowOf(note.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("start_task_fragment", false));
    }

    @Test
    public void swipingANotificationAwayReachesTheDismissReceiver() throws Exception {
        start(null);
        List<SDKAlarm> dismissed = new ArrayList<>();
        // The listener is what the dismiss path reports to, so each swiped notification should
        // land in dismissed in order.
        AlarmScheduler.getInstance().setListener(new AlarmScheduler.AlarmListener() {
            @Override
            public void onAlarmFired(SDKAlarm alarm, Channel channel) {
                dismissed.add(alarm);
            }
        });
        AlarmScheduler.getInstance().notifyAlarm(app, new SDKAlarm(-1, "Растения", "Полив", null, Frequency.DAILY), Channel.REMINDER);
        // Sending the delete intent stands in for a swipe; the looper must idle before the
        // receiver has run and called the listener.
        shadowOf(notes).getNotification(-1).deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, dismissed.get(0).getId());
        assertEquals("Полив", dismissed.get(0).getMessage());

        // Shown again with other data, the notification is dismissed with that data.
        AlarmScheduler.getInstance().notifyAlarm(app, new SDKAlarm(-1, "Растения", "Опрыскивание", null, Frequency.DAILY), Channel.MESSAGE);
        shadowOf(notes).getNotification(-1).deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Опрыскивание", dismissed.get(1).getMessage());
    }

    @Test
    public void channelsMadeWithVibrationOffDoNotVibrate() {
        start(null);
        // The second argument turns vibration off. Both the reminder and message channels must
        // come out non-vibrating.
        AlarmNotificationBuilder.createNotificationChannels(null, false);
        assertFalse(notes.getNotificationChannel("reminder").shouldVibrate());
        assertFalse(notes.getNotificationChannel("message").shouldVibrate());
    }

    @Test
    public void withExactAlarmsOffAReminderIsSetInexactly() {
        start(null);
        // With exact alarms off, the trigger time is kept, but the alarm has a non-zero delivery
        // window and is not allowed while idle.
        AlarmScheduler.getInstance().setExactAlarms(false);
        AlarmReminderService.scheduleAlarm(7, "Aloe", LATE, 1);
        assertEquals(next(LATE), scheduled(7).getTriggerAtMs());
        assertFalse(scheduled(7).isAllowWhileIdle());
        assertTrue(scheduled(7).getWindowLengthMs() != 0);
    }

    @Test
    public void aWeekdayAlarmFiredSecondsAgoRepeatsNextWeek() {
        Calendar fired = Calendar.getInstance();
        // Seconds and milliseconds are zeroed, so today's occurrence of this weekday alarm lies a
        // few seconds in the past.
        fired.set(Calendar.SECOND, 0);
        fired.set(Calendar.MILLISECOND, 0);
        fired.add(Calendar.DATE, -7);
        SDKAlarm alarm = new SDKAlarm(7, "Aloe", "", fired.getTime(), Frequency.WEEK_DAYS);
        List<Boolean> days = new ArrayList<>(Collections.nCopies(7, false));
        // dayIndexFromMonday is one-based, hence the -1: list index 0 is Monday. Only the weekday
        // of the first date is switched on.
        days.set(Frequency.dayIndexFromMonday(fired) - 1, true);
        alarm.setWeekDays(days);
        // Going back 7 days and forward 14 gives one week from now. For example, for a Wednesday
        // 10:30:45 run, the alarm first fired on the previous Wednesday at 10:30:00. Today's
        // 10:30:00 has passed, so the expected trigger is next Wednesday at 10:30:00, compared in
        // whole seconds.
        fired.add(Calendar.DATE, 14);
        assertEquals(fired.getTimeInMillis() / 1000, alarm.nextTrigger() / 1000);
    }

    @Test
    public void aYearlyAlarmFromLastYearComesThisYearWhenItsDayIsAhead() {
        Calendar ahead = Calendar.getInstance();
        ahead.add(Calendar.HOUR_OF_DAY, 1);
        // One hour ahead of now this year is the expected trigger. Shifting the start back a year
        // checks that the yearly step lands on this year's date, not next year's, to the
        // millisecond.
        long expected = ahead.getTimeInMillis();
        ahead.add(Calendar.YEAR, -1);
        assertEquals(expected, new SDKAlarm(7, "Aloe", "", ahead.getTime(), Frequency.YEARLY).nextTrigger());
    }

    @Test
    public void aMinutelyAlarmWithIntervalZeroStepsByOneMinute() {
        Calendar start = Calendar.getInstance();
        start.add(Calendar.HOUR_OF_DAY, -1);
        SDKAlarm alarm = new SDKAlarm(7, "Aloe", "", start.getTime(), Frequency.MINUTELY);
        // An interval of 0 must still step by one minute, so the next trigger falls after now and
        // no more than a minute ahead.
        alarm.setRepeatInterval(0);
        Calendar begin = Calendar.getInstance();
        // The window runs from 00:00 to 23:59 today. Seconds are not reset, so both ends keep the
        // current seconds.
        begin.set(Calendar.HOUR_OF_DAY, 0);
        begin.set(Calendar.MINUTE, 0);
        Calendar end = (Calendar) begin.clone();
        end.set(Calendar.HOUR_OF_DAY, 23);
        end.set(Calendar.MINUTE, 59);
        alarm.setBeginDate(begin.getTime());
        alarm.setEndDate(end.getTime());
        long now = System.currentTimeMillis();
        long next = alarm.nextTrigger();
        assertTrue(next > now && next <= now + TimeUnit.MINUTES.toMillis(1));
    }

    @Test
    public void inFrontAReminderOpensTheTaskScreenInsteadOfNotifying() {
        start(null);
        // With the app active, firing must start MainActivity on the task screen and post no
        // notification under the id.
        App.activate();
        AlarmReminderService.scheduleDelayedAlarm(LATE);
        int id = shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getRequestCode();
        fire(id);
        assertNull(shadowOf(notes).getNotification(id));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("start_task_fragment", false));
    }

    @Test
    public void theGeneralReminderChecksMyPlantsAndIsSetAgainForTomorrow() {
        // The shipped config is empty: no care is ever due, so nothing is shown.
        PlantDao plants = start(null).getFileManager();
        // Plant 3 is given status 2 and dates of 1, plus a trailing -1, so the check has a plant
        // to look at even though the empty config never makes care due.
        plants.updateMyPlantsStatus(3, 2);
        plants.updateDates(3, 1, 1, 1, 1, 1, -1);
        AlarmReminderService.scheduleAlarm(-1, "General", LATE, 0);
        fire(-1);
        assertEquals(0, notes.getActiveNotifications().length);
        // After firing, the general reminder is scheduled again at next(LATE), the same time it
        // was first set for.
        assertEquals(next(LATE), scheduled(-1).getTriggerAtMs());
    }

    @Test
    public void careIsDueOnWholeIntervalsSinceTheLastTime() {
        // This config overrides two keys of the shipped one. today is the day count daysBetween
        // gives for the current date, and all care dates below are counted in the same days.
        AppServices services = start("{\"p2\": \";\", \"p8\": 86400000}");
        AppConfig config = ServiceLocator.get(AppConfig.class);
        Calendar now = Calendar.getInstance();
        int month = now.get(Calendar.MONTH);
        long today = PlantDateUtils.daysBetween(config, now.get(Calendar.YEAR), month, now.get(Calendar.DATE));
        PlantDao plants = services.getFileManager();
        plants.updateMyPlantsStatus(3, 2);
        plants.updateFrequencies(plant("3", 0));

        // The first date is set six days back, which is two whole 3-day intervals, so firing the
        // general reminder posts one notification.
        plants.updateDates(3, today - 6, today, today, today, today, -1);
        AlarmReminderService.scheduleAlarm(-1, "General", LATE, 0);
        fire(-1);
        assertEquals(1, notes.getActiveNotifications().length);
        // Two days back is not a whole interval of 3, so no care is due. With interval 0 below,
        // care is never due, even at six days.
        plants.updateDates(3, today - 2, today, today, today, today, -1);
        assertFalse(plants.checkDueDates(month, today));
        plants.updateFrequencies(plant("0", 0));
        plants.updateDates(3, today - 6, today, today, today, today, -1);
        assertFalse(plants.checkDueDates(month, today));

        // A personal reminder checks its own plant only.
        AlarmRepository repository = services.getCacheService();
        // Last watered four days ago with a 2-day interval is two whole intervals, so the personal
        // reminder for the new row reports the single-plant message.
        repository.insert(plant("2", today - 4));
        int id = repository.lastId();
        AlarmReminderService.scheduleAlarm(id, "Aloe", LATE, 1);
        fire(id);
        assertEquals(app.getString(R.string.alarm_message_single), shadowOf(shadowOf(notes).getNotification(id)).getContentText());
    }

    @Test
    public void aReminderSavedWithoutCopyLinkHasItsDatesUpdatedAndIsRemovedByName() {
        AlarmRepository repository = start(null).getCacheService();
        PlantData original = plant("2", 5);
        original.setPlantCopyLink(null);
        repository.insert(original);
        int id = repository.lastId();
        AlarmReminderService.scheduleAlarm(id, "Aloe", LATE, 1);
        // With a null copy link, the update finds the reminder by its Latin name and stores the
        // first of the five values, 20, as the watering date.
        repository.updateTimes(-100, 20, 21, 22, 23, 24, "Aloe vera", null);
        assertEquals("20", repository.loadAll().get(0).getDateWatering());
        repository.removeAlarms("Aloe vera", null);
        assertEquals(0, repository.count());
        // Removing by name deletes the stored row and also cancels its scheduled alarm.
        assertNull(scheduled(id));
    }

    @Test
    public void aBootOrTimeChangeSetsEveryStoredReminderAgain() {
        AlarmRepository repository = start(null).getCacheService();
        AlarmReminderService.rememberTime(EARLY);
        repository.insert(plant("2", 0));
        int id = repository.lastId();

        // A time change must set every stored reminder again. The broadcast only queues the loader
        // job, checked below by its job id and service class.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(SDKAlarmLoaderServiceOreo.class.getName(), jobs.getPendingJob(100500).getService().getClassName());
        // The queued job is not run by the test harness here, so the test runs the loader's work
        // itself on a service Robolectric builds.
        Robolectric.buildService(SDKAlarmLoaderServiceOreo.class).create().get().onHandleWork(new Intent());

        // The reload restores the general reminder at the remembered EARLY and the stored plant at
        // its LATE alarm time, titled with its name behind the prefix.
        assertEquals(next(EARLY), scheduled(-1).getTriggerAtMs());
        assertEquals(next(LATE), scheduled(id).getTriggerAtMs());
        assertEquals("\uD83C\uDF31 Aloe", alarmOf(id).getTitle());
    }

    @Test
    public void withoutExactAlarmsNothingIsSetUntilTheyAreAllowed() {
        start(null);
        AlarmReminderService.rememberTime(EARLY);
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        // The same loader instance is run twice, before and after exact alarms are allowed.
        SDKAlarmLoaderServiceOreo loader = Robolectric.buildService(SDKAlarmLoaderServiceOreo.class).create().get();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        loader.onHandleWork(new Intent());
        // While exact alarms are refused, a boot plus a loader run schedules nothing.
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // Once exact alarms are allowed, the permission-state broadcast and a second loader run
        // restore the remembered general reminder.
        app.sendBroadcast(new Intent(AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        loader.onHandleWork(new Intent());
        assertEquals(next(EARLY), scheduled(-1).getTriggerAtMs());
    }
}
