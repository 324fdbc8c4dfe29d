package com.lorsalin.Dewdrop;

import static org.junit.Assert.assertEquals;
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

import androidx.work.impl.WorkManagerImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import media.AppSettings;

/**
 * Starts the app as a home screen does: the application from the manifest, then the launch
 * intent that the package manager gives. Prints what the screens show on the way.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** WorkManager may be initialised once per process; each test's application does it again. */
    @After
    public void forgetWorkManager() {
        WorkManagerImpl.setDelegate(null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
    }

    static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
    }

    static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The visible texts of the screen, and the other visible views by id. */
    static String describe(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        if (view instanceof TextView) {
            return "[" + ((TextView) view).getText().toString().replace('\n', ' ') + "] ";
        }
        StringBuilder text = new StringBuilder(id.isEmpty() || view instanceof ViewGroup ? "" : id + " ");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(describe(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The unpacking waits until the screen is up, then each of its progress steps is shown.
        List<Runnable> background = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        Activity loading = launch();
        System.out.println("Started " + loading.getClass().getSimpleName() + ": " + describe(loading.getWindow().getDecorView()));
        background.forEach(Runnable::run);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        TextView progress = loading.findViewById(R.id.progress_text);
        List<String> steps = new ArrayList<>();
        while (!looper.isIdle()) {
            looper.runOneTask();
            if (progress.getVisibility() == View.VISIBLE) {
                if (steps.isEmpty()) {
                    System.out.println("Unpacking: " + describe(loading.getWindow().getDecorView()));
                }
                steps.add(progress.getText().toString());
            }
        }
        assertTrue(AppSettings.getInstance().getPreferences().getBoolean("db_exists", false));
        System.out.println("Progress: " + steps);
        assertTrue(!steps.isEmpty() && steps.get(steps.size() - 1).matches("\\d+[.,]\\d\\d%"));
        assertTrue(loading.findViewById(R.id.seekArc).getVisibility() != View.VISIBLE);

        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("rostok.db3").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        long plants = DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM rostok_dbname", null);
        db.close();
        System.out.println("Catalogue: " + app.getDatabasePath("rostok.db3") + ", " + plants + " plants");
        assertEquals(12, plants);

        looper.idleFor(Duration.ofSeconds(2));
        System.out.println("After 2 s: " + describe(loading.getWindow().getDecorView()));
        Intent next = shadowOf(loading).getNextStartedActivity();
        assertTrue(loading.isFinishing());
        Activity main = start(next);
        System.out.println("Reached " + main.getClass().getSimpleName() + ": " + describe(main.getWindow().getDecorView()));
        assertEquals("MainActivity", main.getClass().getSimpleName());
    }
}
