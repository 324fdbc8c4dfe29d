/*
 * Opens the packaged database through DatabaseHelper and checks the copied tables, the version,
 * the file location, the progress callback, and that a reopen keeps the user's edits.
 */
package app.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The first open unpacks the packaged catalogue into the app's database folder, with progress. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseHelperTest {

    @Test
    public void firstOpenUnpacksTheCatalogueAndAddsTheAlarmTable() {
        Application app = RuntimeEnvironment.getApplication();
        List<Double> progress = new ArrayList<>();
        // The listener records only its second argument, max; the test needs at least one call
        // with a positive max.
        DatabaseHelper helper = new DatabaseHelper(app, "rostok.db3", (current, max) -> progress.add(max));
        SQLiteDatabase db = helper.getDatabase();
        // Packaged row counts: 12 in the catalogue table and 6 in carantine_dbname. alarm_table
        // exists but starts empty.
        assertEquals(12, DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM rostok_dbname", null));
        assertEquals(6, DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM carantine_dbname", null));
        assertEquals(0, DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM alarm_table", null));
        // The opened database must report version 3.
        assertEquals(3, db.getVersion());
        // The copy sits at the app's standard database path for the given name.
        assertTrue(app.getDatabasePath("rostok.db3").exists());
        assertTrue(!progress.isEmpty() && progress.get(0) > 0);
        helper.close();
    }

    @Test
    public void laterOpensKeepTheUsersChanges() {
        Application app = RuntimeEnvironment.getApplication();
        DatabaseHelper first = new DatabaseHelper(app, "rostok.db3");
        // Plant 4 is changed and the first helper closed, so a second helper opens the same file;
        // unpacking the package again would lose the 2.
        first.getDatabase().execSQL("UPDATE rostok_dbname SET myPlants='2' WHERE _id=4");
        first.close();
        DatabaseHelper again = new DatabaseHelper(app, "rostok.db3");
        assertEquals("2", DatabaseUtils.stringForQuery(again.getDatabase(), "SELECT myPlants FROM rostok_dbname WHERE _id=4", null));
        again.close();
    }
}
