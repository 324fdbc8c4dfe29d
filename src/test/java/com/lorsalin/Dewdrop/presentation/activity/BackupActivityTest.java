/*
 * Drives the backup screen through its three rows (local, Drive and Dropbox) by tapping their
 * switches and buttons, then checks the saved BackupSettings, the toasts, the row summaries and
 * the files written to or read back from each backup place. setUp fetches the shared services and
 * the settings from the BackupService singleton, then points the two dewdrop system properties at
 * fresh temporary folders. tearDown clears every static that a test can leave behind. Each test
 * saves its settings before calling open(), because the screen reads them when it starts. After
 * that, tap() and idle() move the screen forward one step at a time.
 */
package com.lorsalin.Dewdrop.presentation.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.dropbox.core.android.AuthActivity;
import com.lorsalin.Dewdrop.R;
import com.lorsalin.Dewdrop.helper.AppInitializer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.alarm.AlarmRepository;
import app.alarm.PlantData;
import app.backup2.BackupService;
import app.backup2.BackupServiceTest;
import app.backup3.BackupSettings;
import app.billing.AppServices;
import app.billing.PictureManager;
import app.core.ServiceLocator;
import billing.BillingClient;
import media.DateFormats;
import standin.DropboxSignIn;
import standin.GoogleSignInService;

/**
 * The backup screen as a user drives it, on the app that the manifest names: its start builds the
 * backup service with the app's BackupEventHandler. Work runs at once on the test's thread; Dropbox
 * and Drive are their replacement servers in temporary folders.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupActivityTest {

    /**
     * Fresh for each test and removed after it; holds the two remote backup folders and any
     * picture files a test writes.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private AppServices services;
    private BackupSettings settings;
    /**
     * Set only by open(); null until a test calls it, so every helper that reads the screen needs
     * open() first.
     */
    private ActivityController<BackupActivity> screen;
    private BackupActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        services = ServiceLocator.get(AppServices.class);
        // The same settings object the screen reads, so a test that changes and save()s it before
        // open() decides what the rows show.
        settings = BackupService.getInstance().getBackupSettings();
        // Drops any WorkManager left by an earlier test, so the next call starts from no default
        // instance.
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        BackupServiceTest.onlineWithWorkOnThisThread(app);
        // Each test gets its own empty folders; driveAndDropboxConnectBackUpWithAllAndRestore
        // reads this property back to find the uploaded file.
        System.setProperty("dewdrop.dropbox.dir", tmp.newFolder("dropbox").getPath());
        System.setProperty("dewdrop.drive.dir", tmp.newFolder("drive").getPath());
    }

    /** WorkManager, the backup service and the Dropbox sign-in result are set up anew by each test's application. */
    @After
    public void tearDown() {
        // A static, so a Dropbox sign-in from one test would otherwise still be there when the
        // next test resumes its screen.
        AuthActivity.result = null;
        WorkManagerImpl.setDelegate(null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        // With the singleton emptied, the next test's getInstance() builds a new service on its
        // own settings and folders.
        ReflectionHelpers.setStaticField(BackupService.class, "instance", null);
        System.clearProperty("dewdrop.dropbox.dir");
        System.clearProperty("dewdrop.drive.dir");
        // Called with no purchases, this undoes the ad_free purchase that the Drive and Dropbox
        // test grants.
        BillingClient.setPurchasesForTest();
    }

    private static void idle() {
        // Runs every task already due on the main looper without moving the clock, so work posted
        // by a click finishes before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 300 times, 10 ms apart (about three seconds), idling the looper each time; the
     * final assert turns a timeout into a test failure instead of a silent return.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private void open() {
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // rows are laid out and bound before the first tap.
        screen = Robolectric.buildActivity(BackupActivity.class).setup();
        activity = screen.get();
        idle();
    }

    private void tap(int row, int view) {
        // Every row shares the same child ids (enable_switch, backup_button, restore_button), so
        // the lookup goes through the row's own view first.
        activity.findViewById(row).findViewById(view).performClick();
        idle();
    }

    private boolean on(int row) {
        return ((SwitchCompat) activity.findViewById(row).findViewById(R.id.enable_switch)).isChecked();
    }

    private String summary(int row) {
        return ((TextView) activity.findViewById(row).findViewById(R.id.summary)).getText().toString();
    }

    private static String date(long time) {
        // Formats with the same DateFormats display format the screen uses, so a summary can be
        // compared as text.
        return DateFormats.format(new Date(time), DateFormats.displayFormat());
    }

    private static String dialogText() {
        // Reads the message view of whichever dialog opened last.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** A plant of the user's own, with a picture, and a reminder on a catalogue plant. */
    private void basilWithPictureAndReminder() throws Exception {
        PictureManager pictures = services.getPictureStore();
        // The picture store becomes ready after startup, and copyToPictures needs it, so this
        // waits until getMaxPictures() returns something.
        await(() -> pictures.getMaxPictures() != null);
        File photo = tmp.newFile("basil_1.jpg");
        // Three known bytes, which the local restore test compares after the file has been deleted
        // and brought back.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        pictures.copyToPictures(photo);
        PlantData basil = new PlantData();
        basil.setPlantId(-1);
        basil.setRusName("Basil");
        basil.setLatName("Ocimum basilicum");
        basil.setPlantCopyLink("123");
        basil.setImagePath("basil_1.jpg");
        services.getFileManager().savePlant(basil);
        // The reminder is hung on catalogue plant 2, so restoring it is checked apart from the
        // user's own plant.
        PlantData reminder = services.getFileManager().getPlantFrequencies(2);
        reminder.setAlarmTime(3600000);
        services.getCacheService().insert(reminder);
    }

    private boolean hasBasil() {
        return services.getFileManager().searchPlants(3, "", "").stream().anyMatch(p -> p.getRusName().equals("Basil"));
    }

    private void deleteBasil() {
        // Basil was the last plant saved, so the last id is its id; the assert makes sure the
        // restore that follows has something to bring back.
        services.getFileManager().deletePlant(services.getFileManager().getLastId());
        assertFalse(hasBasil());
    }

    @Test
    public void eachSourceShowsItsStateAndLastDate() {
        // Dropbox gets a last time but no sign-in, so its row must still show off with an empty
        // summary: a date appears only on an enabled row.
        settings.setSdCardEnabled(true).setLocalLastTime(1000000000000L).setDriveAccountName("me@example.com")
                .setDriveLastTime(1100000000000L).setDropBoxLastTime(1200000000000L).save();
        open();
        assertTrue(on(R.id.local_backup_view));
        assertEquals(date(1000000000000L), summary(R.id.local_backup_view));
        assertTrue(on(R.id.drive_backup_view));
        assertEquals(date(1100000000000L), summary(R.id.drive_backup_view));
        assertFalse(on(R.id.dropbox_backup_view));
        assertEquals("", summary(R.id.dropbox_backup_view));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.all_backups_button).getVisibility());
    }

    @Test
    public void localBackUpNowWritesFileAndPicturesAndRestoreBringsThemBack() throws Exception {
        basilWithPictureAndReminder();
        File picture = new File(services.getPictureStore().getMaxPicturePath("basil_1.jpg"));
        open();
        // The switch writes straight into the settings, which the next line reads back without
        // reopening the screen.
        tap(R.id.local_backup_view, R.id.enable_switch);
        assertTrue(settings.isSdCardEnabled());
        tap(R.id.local_backup_view, R.id.backup_button);
        assertEquals(app.getString(R.string.backup_uploaded), ShadowToast.getTextOfLatestToast());
        assertEquals(date(settings.getLocalLastTime()), summary(R.id.local_backup_view));
        File folder = BackupService.getInstance().localBackup.getBackupDir();
        // Sorted because folder.list() gives no fixed order; the folder must hold exactly the
        // compressed data file and the one picture.
        assertEquals(Arrays.asList("backup.plant.bzip", "basil_1.jpg"), Arrays.asList(folder.list()).stream().sorted().toList());

        // Plant, reminder and picture are all removed, so each of the three asserts after the
        // restore proves that the backup brought it back.
        deleteBasil();
        AlarmRepository alarms = services.getCacheService();
        alarms.deleteById(alarms.lastId());
        assertTrue(picture.delete());
        tap(R.id.local_backup_view, R.id.restore_button);
        assertEquals(app.getString(R.string.backup_downloaded), ShadowToast.getTextOfLatestToast());
        // A successful restore sets RESULT_OK, so the screen that opened this one can see that
        // data changed.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(hasBasil());
        assertEquals(1, alarms.getAlarms().size());
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(picture.toPath()));
        assertEquals(picture.getPath(), services.getPictureStore().getMaxPicturePath("basil_1.jpg"));
    }

    @Test
    public void aBackupWithNoReminderTimeHoldsNone() throws Exception {
        settings.setSdCardEnabled(true).save();
        open();
        tap(R.id.local_backup_view, R.id.backup_button);
        File file = new File(BackupService.getInstance().localBackup.getBackupDir(), "backup.plant.bzip");
        // The file is read as UTF-8 text and passed through the storage's decompress before it is
        // parsed as JSON.
        String json = BackupService.getInstance().getStorage().decompress(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        assertFalse(new JSONObject(json).has("generalAlarmTime"));
    }

    @Test
    public void driveAndDropboxConnectBackUpWithAllAndRestore() throws Exception {
        // Loading the store after the purchase unlocks Dropbox; dropboxStaysLockedWhileUnpaid
        // shows the same tap doing nothing without it.
        BillingClient.setPurchasesForTest("ad_free");
        services.getStore().load();
        basilWithPictureAndReminder();
        open();
        tap(R.id.drive_backup_view, R.id.enable_switch);
        // The Drive switch starts a sign-in for a result; feeding back a signed-in result is what
        // turns the row on.
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, GoogleSignInService.signIn("me@example.com"));
        idle();
        assertTrue(on(R.id.drive_backup_view));
        // Cleared so the next started activity read below is the Dropbox sign-in and not one left
        // from the Drive step.
        shadowOf(app).clearNextStartedActivities();
        tap(R.id.dropbox_backup_view, R.id.enable_switch);
        assertEquals(AuthActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        DropboxSignIn.signIn("dropbox-user");
        // The Dropbox sign-in finishes outside the screen, so only a pause and resume make the row
        // pick it up.
        screen.pause().resume();
        idle();
        assertTrue(on(R.id.dropbox_backup_view));
        tap(R.id.local_backup_view, R.id.enable_switch);

        activity.findViewById(R.id.all_backups_button).performClick();
        idle();
        assertEquals(app.getString(R.string.backup_uploaded), ShadowToast.getTextOfLatestToast());
        // All three rows are stamped by the same all-backups run, so the local date stands for all
        // of them.
        String today = date(settings.getLocalLastTime());
        assertEquals(today, summary(R.id.drive_backup_view));
        assertEquals(today, summary(R.id.dropbox_backup_view));
        assertEquals(today, summary(R.id.local_backup_view));
        assertTrue(new File(System.getProperty("dewdrop.dropbox.dir"), "Plants/backup.plant.bzip").exists());
        assertTrue(new File(BackupService.getInstance().localBackup.getBackupDir(), "basil_1.jpg").exists());

        // Basil is deleted before each restore, so each remote copy has to bring the plant back by
        // itself.
        for (int row : new int[]{R.id.dropbox_backup_view, R.id.drive_backup_view}) {
            deleteBasil();
            tap(row, R.id.restore_button);
            assertEquals(app.getString(R.string.backup_downloaded), ShadowToast.getTextOfLatestToast());
            assertTrue(hasBasil());
        }
    }

    @Test
    public void dropboxStaysLockedWhileUnpaid() {
        open();
        tap(R.id.dropbox_backup_view, R.id.enable_switch);
        // With no purchase, the tap starts no sign-in, the client stays unready, and after a
        // resume the switch is still off.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(BackupService.getInstance().dropBox.isReady());
        screen.pause().resume();
        idle();
        assertFalse(on(R.id.dropbox_backup_view));
    }

    /** The popup's item with this label, tapped. */
    private static void choose(String label) {
        // A popup shows in its own window, not in the activity's views, so every window root is
        // searched for the first ListView.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            ListView list = find(root, ListView.class);
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                if (label.equals(list.getAdapter().getItem(i).toString())) {
                    // The item's view is built fresh from the adapter, because the click listener
                    // may read it; the method returns as soon as one item matches.
                    list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                    idle();
                    return;
                }
            }
        }
        // Reached only when no window holds a list item with this label.
        throw new AssertionError("no popup item " + label);
    }

    /**
     * Depth-first search that returns the view itself if it matches, otherwise the first match
     * among its descendants, or null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private WorkInfo periodic() throws Exception {
        // Takes the first work info under the unique name and checks from WorkManager's own
        // database that it repeats every seven days.
        WorkInfo info = WorkManager.getInstance().getWorkInfosForUniqueWork("UploadBackupWorkerPeriodic").get().get(0);
        assertEquals(TimeUnit.DAYS.toMillis(7), WorkManagerImpl.getInstance().getWorkDatabase().workSpecDao()
                .getWorkSpec(info.getId().toString()).intervalDuration);
        return info;
    }

    @Test
    public void autoBackupSchedulesThePeriodicUploadThatSurvivesTheNextStart() throws Exception {
        settings.setSdCardEnabled(true).save();
        open();
        // Clicking the auto-backup row opens the frequency popup that choose() then answers.
        activity.findViewById(R.id.auto_backup_view).performClick();
        idle();
        choose(app.getString(R.string.frequency_weekly));
        assertEquals(WorkInfo.State.ENQUEUED, periodic().getState());

        // with a Dropbox sign-in kept, the start builds the real Dropbox client
        settings.setDropboxAccessToken("kept").save();
        System.clearProperty("dewdrop.dropbox.dir");
        // Runs the app's start again over the kept settings; the periodic work must still be
        // enqueued afterwards and not dropped.
        AppInitializer.init(app);
        idle();
        assertEquals(WorkInfo.State.ENQUEUED, periodic().getState());
        assertTrue(BackupService.getInstance().dropBox.isReady());
        open();
        SwitchCompat auto = activity.findViewById(R.id.auto_backup_view);
        assertTrue(auto.isChecked());
        // The switch's text ends with the chosen frequency, so a reopened screen shows which
        // schedule is kept.
        assertTrue(auto.getText().toString().endsWith(app.getString(R.string.frequency_weekly)));
    }

    @Test
    public void turningSourcesOffHidesTheSharedActions() {
        settings.setSdCardEnabled(true).setDriveAccountName("me@example.com").save();
        open();
        tap(R.id.local_backup_view, R.id.enable_switch);
        tap(R.id.drive_backup_view, R.id.enable_switch);
        // Once both sources are off, the row's backup button turns disabled at once; the
        // all-backups button and the auto row disappear only after a resume.
        assertFalse(activity.findViewById(R.id.local_backup_view).findViewById(R.id.backup_button).isEnabled());
        assertFalse(BackupService.getInstance().isAnyEnabled());
        screen.pause().resume();
        idle();
        assertFalse(on(R.id.local_backup_view));
        assertFalse(on(R.id.drive_backup_view));
        assertEquals(View.GONE, activity.findViewById(R.id.all_backups_button).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.auto_backup_view).getVisibility());
    }

    @Test
    public void restoreWithNoBackupPresentReportsIt() {
        settings.setSdCardEnabled(true).save();
        open();
        tap(R.id.local_backup_view, R.id.restore_button);
        // Restoring from an empty folder opens a dialog instead of a toast and leaves the result
        // as RESULT_CANCELED.
        assertEquals("Резервная копия не найдена", dialogText());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
