/*
 * Drives MainActivity under Robolectric the way a user would, by opening drawer rows, tapping
 * filters and task toggles, and answering dialogs and time pickers. It then checks the drawn rows,
 * the saved database state and the scheduled alarms. start() loads a private JSON config into the
 * locator's AppConfig through reflection, records today's day count and builds the activity. After
 * each click, idle() lets the main looper run what the click queued. Plants are set up by writing
 * straight into the plant table (myPlant) or by inserting personal reminders through the alarm
 * repository (personalAlarm), and rows() turns the list adapter into one comparable string.
 */
package app.plant.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.work.impl.WorkManagerImpl;

import com.lorsalin.Dewdrop.R;
import com.lorsalin.Dewdrop.presentation.activity.BackupActivity;
import com.lorsalin.Dewdrop.presentation.activity.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.PlantDateUtils;
import app.alarm.AlarmRepository;
import app.alarm.DatabaseHelper;
import app.alarm.PlantDao;
import app.alarm.PlantData;
import app.alarm2.AlarmReminderService;
import app.billing.AppServices;
import app.config.AppConfig;
import app.config.BackupConstants;
import app.core.ServiceLocator;
import app.plant.ui.PlantListAdapter2;
import app.plant.ui.TaskListAdapter;
import media.AppSettings;

/**
 * The task list, calendar, settings and reminder dialogs, reached through MainActivity's drawer as a
 * user reaches them. Due days rest on the hidden configuration, so the tests load their own: days
 * counted from 1970, months' intervals split by ",".
 */
@RunWith(RobolectricTestRunner.class)
public class TaskScreensTest {
    /**
     * start() parses this through AppConfig.loadFromJson; every(0) gives twelve comma-joined
     * zeros, matching the comma-split month lists the class comment describes.
     */
    private static final String CONFIG = "{\"p2\":\",\",\"p5\":1900,\"p6\":0,\"p7\":0,\"p8\":86400000,\"p10\":\"null\","
            + "\"p11\":\"" + every(0) + "\"}";
    /**
     * Reassigned to the second activity in personalAndLaterRemindersAreRegistered, so helpers such
     * as picker() and rows() then search that activity.
     */
    private MainActivity activity;
    /**
     * Day count from PlantDateUtils, the same unit the date columns and setDate* calls take, so an
     * offset like today - 2 means two days before today.
     */
    private long today;

    @Before
    public void start() throws Exception {
        // Background work runs at once; its results wait for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // loadFromJson is not public, so it is reached by reflection and applied to the AppConfig
        // instance the locator already holds; screens that read that instance then see this
        // config.
        Method load = AppConfig.class.getDeclaredMethod("loadFromJson", JSONObject.class);
        load.setAccessible(true);
        load.invoke(ServiceLocator.get(AppConfig.class), new JSONObject(CONFIG));
        // Read once the config is loaded and before any plant is written, so every date offset in
        // the tests is relative to this day.
        today = new PlantDateUtils().getTodayDayCount();
        // setup() takes the activity through create, start and resume; the following idle()
        // finishes its queued looper work before any view is touched.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    /** WorkManager may be set up once per process; each test's application does it again. */
    @After
    public void forgetWorkManager() {
        WorkManagerImpl.setDelegate(null);
        // Both the delegate and the cached default instance are cleared; if either were left set,
        // the next test's setup would find a stale instance.
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
    }

    private static void idle() {
        // Advances the paused main looper by one second, running posted tasks and delayed ones due
        // in that window, including AsyncTask results the executor override has queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String every(int days) {
        // Twelve copies of one interval joined by commas, e.g. every(2) gives
        // "2,2,2,2,2,2,2,2,2,2,2,2".
        return String.join(",", Collections.nCopies(12, String.valueOf(days)));
    }

    /** Puts a catalogue plant into my plants (status 2: the general reminder), watered every 2 days. */
    private void myPlant(int id, long lastWatered, String quarantine) {
        myPlant(id, lastWatered, quarantine, every(2));
    }

    private void myPlant(int id, long lastWatered, String quarantine, String watering) {
        // Writes to the app's plant table directly, bypassing the DAO, and closes the connection
        // before the activity queries it.
        SQLiteDatabase db = new DatabaseHelper(activity, "rostok.db3").getDatabase();
        // Only watering can fall due: the other four tasks get interval 0 and a last-done date of
        // today, and the plant counts as added ten days ago. With every(2), lastWatered = today -
        // 2 makes watering due today, while today - 1 does not, as the filter test shows.
        db.execSQL("UPDATE rostok_dbname SET myPlants='2', freqWatering=?, freqSpray=?, freqCut=?, freqFertilizing=?, "
                        + "freqTransplant=?, dateWatering=?, dateSpraing=?, dateCutting=?, dateFertilizing=?, dateReplant=?, "
                        + "dateAddToMy=?, carantine=? WHERE _id=?",
                new Object[]{watering, every(0), every(0), every(0), every(0), lastWatered, today, today, today, today,
                        today - 10, quarantine, id});
        db.close();
    }

    private Fragment open(int drawerRow) {
        ListView drawer = activity.findViewById(R.id.left_drawer);
        // A programmatic tap on drawer row drawerRow; the tests use row 1 for the task list, 2 for
        // the calendar, 3 for settings and 4 for the info page.
        drawer.performItemClick(null, drawerRow, drawerRow);
        idle();
        // Returns whatever fragment now fills content_frame, so callers can check which screen the
        // row opened.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The task list's rows as drawn: the text of each shown row, and which task toggles show. */
    private String rows() {
        ListView list = activity.findViewById(R.id.my_task_listview);
        ListAdapter adapter = list.getAdapter();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            // getView without a recycled view builds each row afresh from the adapter's current
            // data, independent of what the ListView last drew.
            View row = adapter.getView(i, null, list);
            // Rows hidden by a filter are skipped, which is how a filter hiding a plant shows up
            // in the result.
            if (row.getVisibility() != View.VISIBLE) continue;
            TextView name = row.findViewById(R.id.flower_name);
            // Section headers have no flower_name and are plain TextViews; runs of whitespace
            // collapse to one space, so a personal row reads "08:30 Name".
            text.append((name == null ? ((TextView) row).getText() : name.getText()).toString().trim().replaceAll("\\s+", " "));
            for (int id : new int[]{R.id.water, R.id.spray, R.id.cut, R.id.fertilize, R.id.transplat}) {
                View task = row.findViewById(id);
                // Each visible toggle appends its resource entry name, so "Name water spray|"
                // means both toggles are offered.
                if (task != null && task.getVisibility() == View.VISIBLE) text.append(" ").append(row.getResources().getResourceEntryName(id));
            }
            text.append("|");
        }
        return text.toString();
    }

    private View row(int position) {
        ListView list = activity.findViewById(R.id.my_task_listview);
        // Positions count the headers too: 0 is the general header, so row(1) is the first general
        // plant.
        return list.getAdapter().getView(position, null, list);
    }

    private TimePickerDialog picker() {
        // The picker is a DialogFragment tagged "timePicker"; if none is showing, the lookup
        // returns null and getDialog throws.
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("timePicker");
        return (TimePickerDialog) fragment.getDialog();
    }

    /** Sets the open time picker to 8:30 and confirms it. */
    private void pickHalfPastEight() {
        TimePickerDialog dialog = picker();
        dialog.updateTime(8, 30);
        // The positive button passes the updated hour and minute to the picker's listener.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * 8:30 as milliseconds since midnight: (8*60+30)*60*1000 = 30,600,000, the form in which alarm
     * times are stored and compared.
     */
    private static final long HALF_PAST_EIGHT = (8 * 60 + 30) * 60 * 1000L;

    private PlantDao plants() {
        // The locator's AppServices hands out the plant DAO through getFileManager and the
        // reminder repository through getCacheService; the tests read saved state back through
        // these.
        return ServiceLocator.get(AppServices.class).getFileManager();
    }

    private AlarmRepository alarms() {
        return ServiceLocator.get(AppServices.class).getCacheService();
    }

    @Test
    public void todaysListShowsGeneralAndPersonalRemindersWithTheirTasks() {
        // Plant 1 was watered two days ago on a two-day interval, so it is due for watering.
        myPlant(1, today - 2, null);
        // A watering frequency that can't be read still offers watering.
        myPlant(3, today - 1, null, "every other day");
        // Plant 6 gets an 8:30 personal reminder: watering three days ago on a three-day interval
        // and spraying yesterday on a one-day interval are both due, and the interval-0 tasks stay
        // off.
        PlantData personal = plants().getPlantFrequencies(6);
        personal.setDateWatering(String.valueOf(today - 3));
        personal.setDateSpraying(String.valueOf(today - 1));
        personal.setDateCutting(String.valueOf(today));
        personal.setDateFertilizing(String.valueOf(today));
        personal.setDateReplant(String.valueOf(today));
        personal.setAddPlantDay(String.valueOf(today - 10));
        personal.setFreqWatering(every(3));
        personal.setFreqSpray(every(1));
        personal.setFreqCut(every(0));
        personal.setFreqFertilizing(every(0));
        personal.setFreqTransplant(every(0));
        personal.setAlarmTime(HALF_PAST_EIGHT);
        personal.setQuarantine("100");
        alarms().insert(personal);

        // General reminders list first, then personal ones prefixed with their alarm time.
        open(1);
        assertEquals("Общие напоминания|Алоэ вера water|Хлорофитум хохлатый water|"
                + "Индивидуальные напоминания|08:30 Монстера деликатесная water spray|", rows());
    }

    @Test
    public void filtersNarrowTheListAndDoneSavesTheMarkedTasks() {
        myPlant(1, today - 2, null);
        // Plant 2 was watered yesterday on a two-day interval, so it is not due and is missing
        // from the first listing.
        myPlant(2, today - 1, null);
        open(1);
        assertEquals("Общие напоминания|Алоэ вера water|Индивидуальные напоминания|", rows());
        // The flower filter also shows plants with nothing due; the water filter hides watering.
        activity.findViewById(R.id.flower).performClick();
        assertEquals("Общие напоминания|Алоэ вера water|Сансевиерия (Щучий хвост)|Индивидуальные напоминания|", rows());
        activity.findViewById(R.id.water).performClick();
        assertEquals("Общие напоминания|Алоэ вера|Сансевиерия (Щучий хвост)|Индивидуальные напоминания|", rows());
        // A second tap clears the water filter before the task is marked.
        activity.findViewById(R.id.water).performClick();

        // Marks watering on the first general plant; action_done then writes today into its
        // dateWatering.
        row(1).findViewById(R.id.water).performClick();
        shadowOf(activity).clickMenuItem(R.id.action_done);
        idle();
        assertEquals(String.valueOf(today), plants().getMyPlants().get(0).getDateWatering());
        // Once saved, plant 1's watering is no longer due, so its toggle goes while the
        // still-active flower filter keeps the row.
        assertEquals("Общие напоминания|Алоэ вера|Сансевиерия (Щучий хвост)|Индивидуальные напоминания|", rows());
    }

    @Test
    public void plantDialogDeletesAReminderOrOpensTheTreatment() {
        myPlant(1, today - 2, "100");
        myPlant(2, today - 2, "true false false false false false");
        open(1);
        // Opens plant 2's dialog; item 3 of its list shows the treatment text, which must include
        // one condition with its advice and leave out another.
        row(2).findViewById(R.id.flower).performClick();
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(list).clickOnItem(3);
        Dialog therapy = ShadowDialog.getLatestDialog();
        String text = ((TextView) therapy.findViewById(R.id.textview_therapy)).getText().toString();
        assertTrue(text, text.contains("Паутинный клещ") && text.contains("Промойте растение"));
        assertFalse(text.contains("Мучнистый червец"));

        row(1).findViewById(R.id.flower).performClick();
        // The neutral button removes plant 1 from the reminders: its myPlants value changes from 2
        // to 1 and it leaves the list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals("1", plants().getPlant(1).getMyPlants());
        assertEquals("Общие напоминания|Сансевиерия (Щучий хвост) water|Индивидуальные напоминания|", rows());
    }

    @Test
    public void calendarDateOpensThatDaysTaskList() {
        // Drawer row 2 opens the calendar, which is app.calendar.SettingsFragment.
        Fragment calendar = open(2);
        assertTrue(calendar instanceof app.calendar.SettingsFragment);
        TextView month = activity.findViewById(R.id.calendar_month);
        String shown = month.getText().toString();
        // Next and then previous must return to the same month title.
        activity.findViewById(R.id.calendar_next).performClick();
        assertFalse(shown.equals(month.getText().toString()));
        activity.findViewById(R.id.calendar_prev).performClick();
        assertEquals(shown, month.getText().toString());

        // The middle page shows the month in the title.
        GridView days = (GridView) calendar.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.calendar_pager + ":1").getView();
        // Keeps the date in cell 10 of the middle page to compare against what the task list
        // receives.
        hirondelle.date4j.DateTime first = (hirondelle.date4j.DateTime) days.getItemAtPosition(10);
        days.performItemClick(null, 10, 10);
        idle();
        Fragment tasks = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(tasks instanceof TaskListFragment);
        // The tapped date's day reaches the task list as its "day" argument, and its DD.MM.YYYY
        // form becomes the subtitle.
        assertEquals(first.getDay().intValue(), tasks.getArguments().getInt("day"));
        assertEquals(first.format("DD.MM.YYYY"), ((TextView) activity.findViewById(R.id.subtitle)).getText().toString());
        // Back returns to the calendar, so the task list must have been added to the back stack.
        activity.onBackPressed();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof app.calendar.SettingsFragment);
    }

    @Test
    public void generalReminderIsSetFromSettingsAndACancelledPickerChangesNothing() {
        open(3);
        activity.findViewById(R.id.general_alarm_button).performClick();
        idle();
        // Cancel must leave no remembered time (the -1 passed in is the default returned when none
        // is stored) and no scheduled alarm.
        picker().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(-1L, AlarmReminderService.getRememberedTime(-1));
        assertNull(shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        // Closed with the back key, the picker also gives the orientation free again.
        activity.findViewById(R.id.general_alarm_button).performClick();
        idle();
        // While the picker is open, the screen is held in sensor portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        picker().onBackPressed();
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());

        activity.findViewById(R.id.general_alarm_button).performClick();
        idle();
        pickHalfPastEight();
        // Confirming stores 8:30 as the general time, schedules an alarm and shows the time
        // followed by a space.
        assertEquals(HALF_PAST_EIGHT, AlarmReminderService.getRememberedTime(-1));
        assertNotNull(shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        assertEquals("08:30 ", ((TextView) activity.findViewById(R.id.gen_time_info)).getText().toString());

        // A second tap turns the daily reminder off.
        activity.findViewById(R.id.general_alarm_button).performClick();
        assertEquals(-1L, AlarmReminderService.getRememberedTime(-1));
        // With the reminder off, the time label falls back to "--:--".
        assertEquals("--:--", ((TextView) activity.findViewById(R.id.gen_time_info)).getText().toString());
        assertNull(shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    @Test
    public void personalAndLaterRemindersAreRegistered() {
        myPlant(1, today - 2, "100");
        open(1);
        // The plant's dialog: add, then a reminder of its own.
        row(1).findViewById(R.id.flower).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        pickHalfPastEight();
        // Exactly one personal reminder is stored, at 8:30, with an alarm scheduled; the list
        // shows it under personal reminders.
        assertEquals(1, alarms().count());
        assertEquals(Arrays.asList(HALF_PAST_EIGHT), alarms().getAlarmTimes());
        assertNotNull(shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        assertEquals("Общие напоминания|Алоэ вера water|Индивидуальные напоминания|08:30 Алоэ вера water|", rows());

        // "Later" in the task notification's dialog sets a one-off reminder.
        MainActivity again = Robolectric.buildActivity(MainActivity.class,
                new Intent(activity, MainActivity.class).putExtra("start_task_fragment", true)).setup().get();
        idle();
        // Counted before tapping Later, so the later check measures exactly one added alarm.
        int before = shadowOf((AlarmManager) again.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // picker() searches the field activity's fragment manager, so the field must point at the
        // second activity.
        activity = again;
        TimePickerDialog later = picker();
        later.updateTime(23, 59); // a later reminder for a time already past today would be missed
        later.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(before + 1, shadowOf((AlarmManager) again.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
        // Confirming the picker also gives the orientation back to sensor.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, again.getRequestedOrientation());
    }

    @Test
    public void settingsStoreTheToneAndMenuChoiceAndOpenBackups() {
        open(3);
        activity.findViewById(R.id.melody_button).performClick();
        // The melody button starts the ringtone picker for a result; the test then feeds a tone
        // back as if the user had chosen it.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        // Registers media info for the URI, so Robolectric's MediaPlayer can prepare that tone
        // rather than fail if the screen opens it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, tone), new ShadowMediaPlayer.MediaInfo(1000, 0));
        shadowOf(activity).receiveResult(picker, android.app.Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        assertEquals(tone.toString(), AppSettings.getInstance().getPreferences().getString(BackupConstants.NOTIFICATION_SOUND, null));
        // "Silent" comes back without a tone and keeps the stored one.
        activity.findViewById(R.id.melody_layout).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                android.app.Activity.RESULT_OK, new Intent());
        assertEquals(tone.toString(), AppSettings.getInstance().getPreferences().getString(BackupConstants.NOTIFICATION_SOUND, null));

        activity.findViewById(R.id.hide_show_menu_layout).performClick();
        // The default true passed to getBoolean would be returned if nothing were written, so
        // false proves the tap stored the choice.
        assertFalse(AppSettings.getInstance().getPreferences().getBoolean("hideShowMenuCheckbox", true));

        activity.findViewById(R.id.backup_button).performClick();
        idle();
        ShadowActivity.IntentForResult backup = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BackupActivity.class.getName(), backup.intent.getComponent().getClassName());
        // The backup screen is started for a result with request code 9.
        assertEquals(9, backup.requestCode);
    }

    @Test
    public void infoPageShowsTheVersions() {
        // Drawer row 4 opens the info page, an AppVersionController titled with information_label.
        Fragment info = open(4);
        assertTrue(info instanceof AppVersionController);
        assertEquals(activity.getString(R.string.information_label), ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertTrue(info.getView().isShown());
    }

    /**
     * Seven o'clock as milliseconds since midnight, 25,200,000, used to place a reminder ahead of
     * the 8:30 one.
     */
    private static final long SEVEN = 7 * 60 * 60 * 1000L;

    /** Gives a plant a personal reminder at the given time, its watering due today. */
    private void personalAlarm(int id, long time, String quarantine) {
        PlantData personal = plants().getPlantFrequencies(id);
        personal.setDateWatering(String.valueOf(today - 3));
        personal.setDateSpraying(String.valueOf(today));
        personal.setDateCutting(String.valueOf(today));
        personal.setDateFertilizing(String.valueOf(today));
        personal.setDateReplant(String.valueOf(today));
        personal.setAddPlantDay(String.valueOf(today - 10));
        // Only watering is due: last watered three days ago on a three-day interval, with the
        // other four tasks at interval 0.
        personal.setFreqWatering(every(3));
        personal.setFreqSpray(every(0));
        personal.setFreqCut(every(0));
        personal.setFreqFertilizing(every(0));
        personal.setFreqTransplant(every(0));
        personal.setAlarmTime(time);
        personal.setQuarantine(quarantine);
        alarms().insert(personal);
    }

    /** The open task list's adapter of that name. */
    private <T> T adapter(String name) {
        // Reads a private field of the fragment in content_frame by name; the caller's type
        // argument decides the cast, so a wrong T fails only where the result is used.
        return ReflectionHelpers.getField(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame), name);
    }

    @Test
    public void flowerFilterShowsEveryPlantWhileSelectedLikeTheOthers() {
        myPlant(1, today - 2, null);
        myPlant(2, today - 1, null);
        open(1);
        View flower = activity.findViewById(R.id.flower);
        assertFalse(flower.isSelected());
        flower.performClick();
        // Selecting the flower filter also selects select_all.
        assertTrue(flower.isSelected() && activity.findViewById(R.id.select_all).isSelected());
        assertEquals("Общие напоминания|Алоэ вера water|Сансевиерия (Щучий хвост)|Индивидуальные напоминания|", rows());
        flower.performClick();
        assertFalse(flower.isSelected());
        // Deselecting hides the plant that has nothing due again.
        assertEquals("Общие напоминания|Алоэ вера water|Индивидуальные напоминания|", rows());
    }

    @Test
    public void todayPickedInTheCalendarListsWhatTheDrawersTaskListDoes() {
        myPlant(1, today - 2, null);
        Fragment calendar = open(2);
        GridView days = (GridView) calendar.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.calendar_pager + ":1").getView();
        hirondelle.date4j.DateTime now = hirondelle.date4j.DateTime.today(java.util.TimeZone.getDefault());
        // Searches the middle page for today's cell instead of assuming a position, because the
        // cell moves with the month's first weekday.
        for (int i = 0; i < days.getCount(); i++) {
            if (now.isSameDayAs((hirondelle.date4j.DateTime) days.getItemAtPosition(i))) {
                days.performItemClick(null, i, i);
                break;
            }
        }
        idle();
        // The list reached through the calendar for today must match the drawer's task list.
        assertEquals("Общие напоминания|Алоэ вера water|Индивидуальные напоминания|", rows());
    }

    @Test
    public void doneSavesTheMarksAndBothListsComeBackUnmarked() {
        myPlant(1, today - 2, null);
        personalAlarm(6, HALF_PAST_EIGHT, "100");
        open(1);
        row(1).findViewById(R.id.water).performClick();
        // row(3) is the personal reminder, since the personal header sits at row 2.
        row(3).findViewById(R.id.water).performClick();
        shadowOf(activity).clickMenuItem(R.id.action_done);
        idle();
        assertEquals(String.valueOf(today), plants().getMyPlants().get(0).getDateWatering());
        // One selection entry with five task marks, all false once done has saved them.
        List<List<Boolean>> unmarked = Collections.singletonList(Collections.nCopies(5, false));
        assertEquals(unmarked, this.<PlantListAdapter2>adapter("generalAdapter").selections);
        assertEquals(unmarked, this.<TaskListAdapter>adapter("singleAdapter").selections);
    }

    @Test
    public void marksSavedWithTheScreenStayOffPlantsThatMovedUp() {
        personalAlarm(6, HALF_PAST_EIGHT, "100");
        // Plant 3's reminder is one minute later, at 8:31, so it lists after plant 6 at row 3.
        personalAlarm(3, HALF_PAST_EIGHT + 60000, "100");
        open(1);
        row(3).findViewById(R.id.water).performClick();
        Fragment tasks = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Saves the screen state while the 8:31 reminder's watering is marked.
        tasks.onSaveInstanceState(new android.os.Bundle());
        // The first reminder is deleted from its plant's dialog; the list is made again.
        row(2).findViewById(R.id.flower).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        // With the 8:30 reminder deleted, plant 3 moves up to row 2; the mark saved for row 3 must
        // not land on it.
        assertEquals("Общие напоминания|Индивидуальные напоминания|08:31 Хлорофитум хохлатый water|", rows());
        shadowOf(activity).clickMenuItem(R.id.action_done);
        idle();
        assertEquals(Collections.singletonList(Collections.nCopies(5, false)), this.<TaskListAdapter>adapter("singleAdapter").selections);
    }

    @Test
    public void aReloadLeavesTheShownRowsAloneUntilItsListArrives() {
        myPlant(1, today - 2, null);
        personalAlarm(6, HALF_PAST_EIGHT, "100");
        open(1);
        String shown = rows();
        myPlant(2, today - 2, null);
        personalAlarm(3, SEVEN, "100");
        PlantListAdapter2 general = adapter("generalAdapter");
        // reload starts a fresh query; the drawn rows must stay unchanged until idle() delivers
        // its result.
        general.reload();
        this.<TaskListAdapter>adapter("singleAdapter").reload();
        assertEquals(shown, rows());
        idle();
        assertEquals("Общие напоминания|Алоэ вера water|Сансевиерия (Щучий хвост) water|Индивидуальные напоминания|"
                + "07:00 Хлорофитум хохлатый water|08:30 Монстера деликатесная water|", rows());
        // Two general plants are now listed, so there are two selection entries.
        assertEquals(2, general.selections.size());
    }

    @Test
    public void aQuarantinedRowDrawnAgainBlinksItsCrossOnce() {
        myPlant(1, today - 2, "-100");
        personalAlarm(6, HALF_PAST_EIGHT, "-100");
        open(1);
        ListView list = activity.findViewById(R.id.my_task_listview);
        ListAdapter adapter = list.getAdapter();
        // First draw of each quarantined row, which may start its blink; the count taken next is
        // the baseline.
        View general = adapter.getView(1, null, list);
        View personal = adapter.getView(3, null, list);
        int blinking = animations();
        // Redrawing both rows three times with recycled views must start no further animations.
        for (int i = 0; i < 3; i++) {
            adapter.getView(1, general, list);
            adapter.getView(3, personal, list);
        }
        assertEquals(blinking, animations());
    }

    private static int animations() {
        // Reads ValueAnimator's hidden static count of running animations by reflection.
        return ReflectionHelpers.callStaticMethod(ValueAnimator.class, "getCurrentAnimationsCount");
    }
}
