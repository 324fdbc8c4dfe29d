/*
 * Opens the app's SQLite file, first unpacking it from a zip in the raw resources when no file
 * exists at the database path, and brings it to schema version 3. Both constructors end by calling
 * getDatabase, so creating a helper already opens the connection. getDatabase caches that
 * connection in db, and close() releases it along with SQLiteOpenHelper's own. Upgrades run only
 * when the file has a rostok_dbname table and its version is not 3, inside one transaction that
 * also sets the version.
 */
package app.alarm;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lorsalin.Dewdrop.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DatabaseHelper extends SQLiteOpenHelper {

    final String logTag = "DBlog";
    /**
     * Connection cached by getDatabase; null until its first call.
     */
    public SQLiteDatabase db;
    public final Context context;
    public String databasePath;
    public String databaseName;
    private String fullPath;
    /**
     * Set only by the three-argument constructor; copyFromRaw checks it for null before each
     * report.
     */
    private ProgressListener progressListener;

    /**
     * Told how far the unpacking has gone, as bytes read against the entry's size.
     */
    public interface ProgressListener {
        void reportProgress(double current, double max);
    }


    /**
     * Left empty; tables come from the unpacked file, from onUpgrade or from
     * AlarmRepository.createTable.
     */
    @Override
    public void onCreate(SQLiteDatabase db) { }

    /**
     * Makes sure alarm_table exists, then for version 3 adds dateAddToMy to both tables where it
     * is missing, since CREATE TABLE IF NOT EXISTS leaves an older alarm_table as it was.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("CREATE TABLE IF NOT EXISTS alarm_table (" +
                "_id integer primary key autoincrement," +
                "rusName text," +
                "latName text," +
                "freqWatering text," +
                "freqSpray text," +
                "freqCut text," +
                "freqFertilizing text," +
                "freqTransplant text," +
                "dateWatering text," +
                "dateSpraing text," +
                "dateCutting text," +
                "dateFertilizing text," +
                "dateReplant text," +
                "dateAddToMy text," +
                "plantCopyLink text," +
                "carantine text," +
                "photoName text," +
                "alarmTime INTEGER)");

        if (newVersion == 3) {
            if(!columnExists(db, "rostok_dbname", "dateAddToMy")){
                db.execSQL("ALTER TABLE rostok_dbname ADD COLUMN dateAddToMy TEXT");
            }
            if(!columnExists(db, "alarm_table", "dateAddToMy")){
                db.execSQL("ALTER TABLE alarm_table ADD COLUMN dateAddToMy TEXT");
            }
        }
    }



    /**
     * LIMIT 0 returns no rows but still carries the column names, so getColumnIndex gives -1 for a
     * missing column; any error, such as a missing table, also yields false.
     */
    private boolean columnExists(SQLiteDatabase db, String tableName, String columnName) {
        try {
            String mySql = "SELECT * FROM "+tableName+" LIMIT 0";
            Cursor cursor = db.rawQuery(mySql, null );
            int indexRes = cursor.getColumnIndex(columnName);
            cursor.close();
            return indexRes != -1;
        } catch (Exception e) {
            Log.d("... - existsColumnInTable", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
        }
        return false;
    }



    private boolean databaseExists()  {
        File dbFile = new File(databasePath + databaseName);
        return dbFile.exists();
    }

    // Распаковывает базу из zip-архива в raw-ресурсах
    private void copyFromRaw() throws IOException {
        Resources res = context.getResources();
        InputStream is = res.openRawResource(R.raw.rostok);
        String filename = databasePath + databaseName;
        OutputStream myOutput = new FileOutputStream(filename);

        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));

        String source = "android.resource://" + context.getPackageName() + File.separator + R.raw.rostok;
        String destination = databasePath + databaseName;
        Log.d("zip", "source: " + source + "\ndestination: " + destination);
        try {
            ZipEntry ze;
            // Each entry is buffered whole in memory and then appended to the same output file, so
            // several entries end up concatenated.
            while ((ze = zis.getNextEntry()) != null)
            {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int count;

                while ((count = zis.read(buffer)) != -1)
                {
                    // Progress is the byte count buffered before this chunk against the entry's
                    // size; ZipEntry.getSize returns -1 when the archive does not record it.
                    double full = baos.size();
                    double all = ze.getSize();

                    if (progressListener != null)
                        progressListener.reportProgress(full, all);

                    baos.write(buffer, 0, count);
                }
                baos.writeTo(myOutput);
            }
        } finally {
            zis.close();
            myOutput.flush();
            myOutput.close();
            is.close();
        }
    }

    @Override
    public synchronized void close() {
        if (db != null)
            db.close();

        super.close();
    }

    /**
     * getReadableDatabase creates the file through SQLiteOpenHelper, close() releases it, and
     * copyFromRaw then overwrites it with the archive contents. An IOException is turned into an
     * Error.
     */
    public void ensureDatabase() {
        boolean dbExist = databaseExists();
        if (!dbExist) {
            this.getReadableDatabase();
            this.close();
            try {
                copyFromRaw();
            } catch (IOException e) {
                Log.e(getClass().toString(), "Copying error");
                throw new Error("Error copying database!");
            }
        }
    }

    public boolean tableExists(SQLiteDatabase db, String tableName, boolean openDb) {
        // True when sqlite_master has any entry with that tbl_name, which counts a table's indexes
        // as well as the table.
        String query = "select DISTINCT tbl_name from sqlite_master where tbl_name = "+"'"+tableName+"'";
        Cursor cursor = db.rawQuery(query,null);
        if(cursor!= null){
            if(cursor.getCount()>0){
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }


    /**
     * The first call may unpack and upgrade the file. After close(), db still refers to the closed
     * connection, so a later call returns that instead of reopening.
     */
    public SQLiteDatabase getDatabase() {
        if (db == null) {
            ensureDatabase();
            db = SQLiteDatabase.openDatabase(fullPath, null, SQLiteDatabase.OPEN_READWRITE);
            upgradeIfNeeded();
        }

        return db;
    }

    /**
     * Example: version 2 with rostok_dbname present runs onUpgrade(db, 2, 3) and sets version 3 in
     * one transaction; version 4 skips onUpgrade but is set to 3; a file without rostok_dbname
     * keeps its version.
     */
    private void upgradeIfNeeded() {
        int curVersion = db.getVersion();

        if (curVersion != 3 && tableExists(db, "rostok_dbname", true)) {
            db.beginTransaction();

            try
            {
                if (curVersion < 3)
                    onUpgrade(db, curVersion, 3);

                db.setVersion(3);

                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
        }
    }

    public DatabaseHelper(Context context, String name) {
        // Version 3 here matches the version upgradeIfNeeded writes; fullPath is the parent folder
        // of getDatabasePath(name) plus the name, the same file SQLiteOpenHelper uses.
        super(context, name, null, 3);

        this.context = context;
        this.databasePath = context.getDatabasePath(name).getParent() + File.separator;
        databaseName = name;
        fullPath = databasePath + databaseName;

        // Runs last, since getDatabase needs the paths set above.
        getDatabase();
    }

    public DatabaseHelper(Context context, String name, ProgressListener progressListener) {
        super(context, name, null, 3);

        this.context = context;
        // Stored before getDatabase runs, so a copyFromRaw reached through it can already report
        // progress.
        this.progressListener = progressListener;
        this.databasePath = context.getDatabasePath(name).getParent() + File.separator;
        this.databaseName = name;
        this.fullPath = this.databasePath + this.databaseName;

        getDatabase();
    }

}
