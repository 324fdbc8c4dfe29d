/*
 * Drives two screens under Robolectric. LoadingActivity's AsyncTask work is captured in a list and
 * run by hand, so each test decides when the unpacking ends. The tests then check the database and
 * preference the unpacking leaves and the hand-off to the presentation package's MainActivity,
 * including the case where the screen is paused at that moment. BackupActivity's three source rows
 * are read through the row helper.
 */
package com.lorsalin.Dewdrop.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.work.impl.WorkManagerImpl;

import com.lorsalin.Dewdrop.R;
import com.lorsalin.Dewdrop.presentation.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.backup2.BackupService;
import backupkit.BackupIds;
import media.AppSettings;

/**
 * Starts the other version's screens in the app that the manifest names.
 */
@RunWith(RobolectricTestRunner.class)
public class UiScreensTest {

    @After
    public void forgetWorkManager() {
        WorkManagerImpl.setDelegate(null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
    }

    @Test
    public void loadingUnpacksTheCatalogueThenOpensTheMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        List<Runnable> background = new ArrayList<>();
        // Queued tasks go into the list instead of running. The first assertion therefore sees the
        // progress arc before any unpacking, and forEach(Runnable::run) later runs the work on the
        // test thread.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        assertEquals(View.VISIBLE, loading.findViewById(R.id.seekArc).getVisibility());
        background.forEach(Runnable::run);
        // The unpacking ends on the main thread; the main screen follows 2 s later.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // Unpacking is checked by two marks: the db_exists preference, and rows in rostok_dbname
        // inside rostok.db3. The database is opened read-only, so the check itself writes nothing.
        assertTrue(AppSettings.getInstance().getPreferences().getBoolean("db_exists", false));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("rostok.db3").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertTrue(DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM rostok_dbname", null) > 0);
        db.close();
        assertTrue(loading.isFinishing());
        // The started intent names the presentation package's MainActivity, not the ui one that
        // the other test class builds directly.
        assertEquals(MainActivity.class.getName(), shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
    }

    /** A first start whose unpacking ends while the app is away goes on once it is back. */
    @Test
    public void loadingThatEndsWhileAwayGoesOnOnReturn() {
        List<Runnable> background = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        // The activity is paused before the queued work runs, so the result arrives while it is
        // away. The first 2 s wait shows it stays open. Only resume() plus postResume() lets it
        // finish.
        ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class).setup().pause();
        background.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(loading.get().isFinishing());
        loading.resume().postResume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(loading.get().isFinishing());
    }

    /**
     * Joins a backup row's title text and switch state with a space. For example, the local row
     * with its switch on reads as the backup_local string followed by " true". The views inside
     * each row are found through BackupIds, not R.
     */
    private static String row(Activity activity, int id) {
        View row = activity.findViewById(id);
        return ((TextView) row.findViewById(BackupIds.title)).getText() + " "
                + ((CompoundButton) row.findViewById(BackupIds.enableSwitch)).isChecked();
    }

    @Test
    public void backupShowsItsThreeSourcesWithTheirStates() {
        // Only the SD-card setting is saved as on before the screen starts, and the test expects
        // exactly the local row to read true.
        BackupService.getInstance().getBackupSettings().setSdCardEnabled(true).save();
        Activity backup = Robolectric.buildActivity(BackupActivity.class).setup().get();
        assertEquals(backup.getString(R.string.backup_local) + " true", row(backup, R.id.local_backup_view));
        assertEquals(backup.getString(R.string.backup_drive) + " false", row(backup, R.id.drive_backup_view));
        assertEquals(backup.getString(R.string.backup_dropbox) + " false", row(backup, R.id.dropbox_backup_view));
        assertEquals(View.VISIBLE, backup.findViewById(R.id.all_backups_button).getVisibility());

        // Unpaid, switching Dropbox on starts no sign-in.
        ((CompoundButton) backup.findViewById(R.id.dropbox_backup_view).findViewById(BackupIds.enableSwitch)).performClick();
        // A null here means the click started no activity that the application's shadow recorded.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
