/*
 * Starts the app as it runs for real: the test has no application in @Config, so Robolectric uses
 * the manifest's application class, and activities are built from the package manager's launch
 * intent. startApp follows a first launch: the database unpacking is held as queued AsyncTask jobs
 * until the loading screen is up, and then the main looper is stepped one task at a time so every
 * progress text is caught. It then checks the unpacked catalogue, lets the loading screen's
 * two-second wait pass and starts the activity that screen asked for. The other tests cover how
 * the application wires its services, a later start that skips the unpacking, and an unpacking
 * that ends while the screen is paused.
 */
package com.lorsalin.Dewdrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.fenlavo.alarm.core.AlarmScheduler;
import com.lorsalin.Dewdrop.presentation.App;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.ad.AdChecker;
import app.backup.BackupEventHandler;
import app.backup2.BackupService;
import app.billing.AdFreePurchases2;
import app.billing.AppBase;
import app.billing.AppServices;
import app.config.AppConfig;
import app.core.ServiceLocator;
import app.paywall.PurchasePage;
import lifecycle.ActivityHelper;
import media.AppSettings;

/**
 * Starts the app as a home screen does: the application that the manifest names, then the launch
 * intent that the package manager gives. startApp prints what the screens show on the way.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    /** WorkManager may be initialised once per process; each test's application does it again. */
    @After
    public void forgetWorkManager() {
        // Both the delegate and the static default instance must be cleared, or the next test's
        // getInstance would return a manager tied to an old application.
        WorkManagerImpl.setDelegate(null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
    }

    private static ActivityController<? extends Activity> start(Intent intent) throws Exception {
        // The class comes from the intent's component, and the intent is passed along so the
        // activity sees the same extras as on a real start.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static ActivityController<? extends Activity> launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage resolves the launcher activity that the manifest declares.
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** The visible texts of a screen, and its other visible views by id. */
    private static String describe(View view) {
        // A hidden view and all its children add nothing to the description.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            // Newlines become spaces, so each screen prints on a single line.
            return "[" + ((TextView) view).getText().toString().replace('\n', ' ') + "] ";
        }
        if (!(view instanceof ViewGroup)) {
            // A leaf view with no id adds nothing; any other is named by its resource entry name.
            return view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId()) + " ";
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(describe(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    @Test
    public void startApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The unpacking waits until the screen is up; then each of its progress steps is shown.
        List<Runnable> background = new ArrayList<>();
        // Background jobs are only collected here, and running them after the launch makes the
        // unpacking start once the screen is up.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        Activity loading = launch().get();
        System.out.println("Started " + loading.getClass().getSimpleName() + ": " + describe(loading.getWindow().getDecorView()));
        background.forEach(Runnable::run);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        TextView progress = loading.findViewById(R.id.progress_text);
        List<String> steps = new ArrayList<>();
        // runOneTask steps one message at a time, so each progress update is read before the next
        // one replaces it; a single idle would show only the last.
        while (!looper.isIdle()) {
            looper.runOneTask();
            if (progress.getVisibility() == View.VISIBLE) {
                if (steps.isEmpty()) {
                    System.out.println("Unpacking: " + describe(loading.getWindow().getDecorView()));
                }
                steps.add(progress.getText().toString());
            }
        }
        System.out.println("Progress: " + steps);
        // There must be more than one step, and the last must be a percentage with two decimals,
        // such as 12.34%, with either a dot or a comma as separator depending on the locale.
        assertTrue(steps.size() > 1 && steps.get(steps.size() - 1).matches("\\d+[.,]\\d\\d%"));
        // The flag that lets later starts skip the unpacking.
        assertTrue(AppSettings.getInstance().getPreferences().getBoolean("db_exists", false));

        // Opened read-only, straight from the file the unpacking wrote; the catalogue table must
        // hold 12 rows.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("rostok.db3").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        long plants = DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM rostok_dbname", null);
        db.close();
        System.out.println("Catalogue: " + app.getDatabasePath("rostok.db3") + ", " + plants + " plants");
        assertEquals(12, plants);

        // The loading screen finishes after a two-second wait and starts the next activity, which
        // is then built from that intent.
        looper.idleFor(Duration.ofSeconds(2));
        System.out.println("After 2 s: " + describe(loading.getWindow().getDecorView()));
        assertTrue(loading.isFinishing());
        Activity main = start(shadowOf(loading).getNextStartedActivity()).get();
        System.out.println("Reached " + main.getClass().getSimpleName() + ": " + describe(main.getWindow().getDecorView()));
        assertEquals("MainActivity", main.getClass().getSimpleName());
    }

    @Test
    public void applicationRunsEveryStartStep() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof App);
        assertSame(app, ActivityHelper.getInstance().getContext());
        // getInstance throws if WorkManager was never initialised, so this line checks that the
        // application's start did it.
        WorkManager.getInstance(app);
        assertSame(app, ServiceLocator.getInstance().getContext());
        assertEquals(app.getString(R.string.app_name), ServiceLocator.getAppConfig().getAppName());
        assertTrue(ServiceLocator.getInstance().getSettings() instanceof AppBase);
        assertTrue(ServiceLocator.get(AppConfig.class) != null);
        assertSame(ServiceLocator.get(AppServices.class), ServiceLocator.currentComponent());
        assertTrue(ServiceLocator.get(PurchasePage.class) instanceof AdFreePurchases2);
        assertFalse(ServiceLocator.get(AdChecker.class).isRestricted());
        assertSame(app, AlarmScheduler.getInstance().getContext());
        assertTrue(BackupService.getInstance().getLoader() instanceof BackupEventHandler);
        // An error that no stream can take any more goes to the app's log.
        RxJavaPlugins.onError(new IllegalStateException("late"));
        assertTrue(ShadowLog.getLogsForTag("Dewdrop").stream().anyMatch(log -> "late".equals(log.msg)));
    }

    @Test
    public void laterStartSkipsTheUnpack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With db_exists already set, the progress text stays hidden, no database file is written,
        // and after two seconds the next activity is MainActivity.
        AppSettings.getInstance().getPreferences().putBoolean("db_exists", true);
        Activity loading = launch().get();
        assertEquals(View.GONE, loading.findViewById(R.id.progress_text).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(app.getDatabasePath("rostok.db3").exists());
        assertEquals(app.getPackageName() + ".presentation.activity.MainActivity",
                shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
    }

    /** A first start whose unpacking ends while the app is away goes on once it is back. */
    @Test
    public void unpackEndingWhileAwayGoesOnOnReturn() throws Exception {
        List<Runnable> background = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        // The screen is paused before the unpacking jobs run, so the end of the unpacking arrives
        // while it is away. Two seconds later it has still not finished; only after resume and a
        // further two seconds does it finish.
        ActivityController<? extends Activity> loading = launch().pause();
        background.forEach(Runnable::run);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idleFor(Duration.ofSeconds(2));
        assertFalse(loading.get().isFinishing());
        loading.resume().postResume();
        looper.idleFor(Duration.ofSeconds(2));
        assertTrue(loading.get().isFinishing());
    }
}
