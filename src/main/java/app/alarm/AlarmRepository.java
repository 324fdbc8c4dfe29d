/*
 * Keeps each plant's care schedule as one row of alarm_table in a local SQLite file and reads it
 * back as PlantData, AlarmItem or plain string lists. Nearly every method opens its own
 * DatabaseHelper, runs its statements or query, and closes what it opened before returning; only
 * loadAll puts its helper and database in the fields that close() releases. Rows are found either
 * by _id or by latName together with plantCopyLink, where a missing copy link is stored as the
 * text "null". Read paths call encryptFields on each PlantData before handing it out, and
 * replaceAll calls decryptFields before writing.
 */
package app.alarm;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import app.alarm2.AlarmReminderService;
import app.billing.AppServices;
import app.config.AppConfig;
import app.core.ServiceLocator;
import model.ItemList;
import app.data.Notifier;
import app.PlantDateUtils;
import media.CollectionUtils;

public class AlarmRepository {
    private final Context context;
    private final AppConfig settings;

    /**
     * Set only by loadAll and released by close(); the other methods declare local helper and
     * database variables that shadow these names.
     */
    private DatabaseHelper helper;
    private SQLiteDatabase database;

    /**
     * The 17 placeholders follow this column order, which buildInsertArgs has to match one for
     * one; _id is filled by autoincrement.
     */
    private static final String INSERT_SQL = "INSERT INTO alarm_table ('latName', 'rusName', 'freqWatering', 'freqSpray', 'freqCut', 'freqFertilizing', 'freqTransplant', 'plantCopyLink', 'dateAddToMy', 'dateWatering', 'dateSpraing', 'dateCutting', 'dateFertilizing', 'dateReplant', 'alarmTime', 'carantine', 'photoName') VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    // Значения для INSERT_SQL; null записывается строкой "null", как при склейке запроса
    private Object[] buildInsertArgs(PlantData data) {
        // Values go in as text, matching the text columns from createTable; alarmTime has INTEGER
        // affinity, so SQLite converts numeric text there to an integer.
        return new Object[] {
                String.valueOf(data.getLatName()), String.valueOf(data.getRusName()),
                String.valueOf(data.getFreqWatering()), String.valueOf(data.getFreqSpray()),
                String.valueOf(data.getFreqCut()), String.valueOf(data.getFreqFertilizing()),
                String.valueOf(data.getFreqTransplant()), String.valueOf(data.getPlantCopyLink()),
                String.valueOf(data.getAddPlantDay()), String.valueOf(data.getDateWatering()),
                String.valueOf(data.getDateSpraying()), String.valueOf(data.getDateCutting()),
                String.valueOf(data.getDateFertilizing()), String.valueOf(data.getDateReplant()),
                String.valueOf(data.getAlarmTime()), String.valueOf(data.getQuarantine()),
                String.valueOf(data.getPhotoName())
        };
    }

    /**
     * Appends one row; the new _id is not returned.
     */
    public void insert(PlantData data) {
        DatabaseHelper helper = new DatabaseHelper(context, "rostok.db3");
        SQLiteDatabase database = helper.getDatabase();
        database.execSQL(INSERT_SQL, buildInsertArgs(data));
        database.close();
        helper.close();
    }


    /**
     * alarmId is the row _id, and -100 means the row has no key. In that case the row is matched by
     * latName, plus plantCopyLink when one is given. SQLite LIKE with no wildcards acts as a
     * case-insensitive match for ASCII letters.
     */
    public void updateTimes(int alarmId, long tW, long tS, long tC, long tFer, long tR, String latName, String plantCopy) {
        DatabaseHelper helper = new DatabaseHelper(context,"rostok.db3");
        SQLiteDatabase database = helper.getDatabase();
        // Если alarmId в базе = -100, то ключевое поле не задано
        if(alarmId != -100){
            // The five times are spliced in as decimal text: with alarmId 7 and tW 19000 this sets
            // dateWatering='19000' on row 7 only.
            database.execSQL("UPDATE alarm_table SET dateWatering='"+tW+"', dateSpraing='"+tS+"', dateCutting='"+tC+"'," +
                    " dateFertilizing='"+tFer+"', dateReplant='"+tR+"' WHERE _id="+alarmId);
        }
        else if(plantCopy == null){
            // A null plantCopy selects only rows whose plantCopyLink is the text "null", as insert
            // stores it, which is how the original plant is told apart from its copies.
            database.execSQL("UPDATE alarm_table SET dateWatering='"+tW+"', dateSpraing='"+tS+"', dateCutting='"+tC+"'," +
                    " dateFertilizing='"+tFer+"', dateReplant='"+tR+"' WHERE latName LIKE ? AND plantCopyLink LIKE 'null'",
                    new Object[]{String.valueOf(latName)});
        }
        else {
            // Only the rows of the given copy change here, since the copy link narrows the match.
            database.execSQL("UPDATE alarm_table SET dateWatering='"+tW+"', dateSpraing='"+tS+"', dateCutting='"+tC+"'," +
                    " dateFertilizing='"+tFer+"', dateReplant='"+tR+"' WHERE latName LIKE ? AND plantCopyLink LIKE ?",
                    new Object[]{String.valueOf(latName), plantCopy});
        }

        database.close();
        helper.close();
    }

    /**
     * A null plantCopyLink is bound as the text "null", which matches the rows insert stored
     * without a copy link, as in updateTimes.
     */
    public void updateCarantine(String latName, String plantCopyLink, String days){
        DatabaseHelper helper = new DatabaseHelper(context,"rostok.db3");
        SQLiteDatabase database = helper.getDatabase();
        // days is stored as text; getPlants and loadAll read a NULL carantine back as "100".
        database.execSQL("UPDATE alarm_table SET carantine=? WHERE latName LIKE ? AND plantCopyLink LIKE ?",
                new Object[]{String.valueOf(days), String.valueOf(latName), String.valueOf(plantCopyLink)});
        database.close();
    }

    /**
     * Releases the helper and database held in the fields, which only loadAll sets; if loadAll
     * never ran, both are null and nothing happens.
     */
    public void close(){
        if(this.database != null)
            this.database.close();

        if(this.helper != null)
            this.helper.close();
    }

    /**
     * Same column set as DatabaseHelper.onUpgrade; IF NOT EXISTS makes this a no-op on an existing
     * table, so an older table keeps its columns.
     */
    public void createTable(){
        DatabaseHelper helper = new DatabaseHelper(context,"rostok.db3");
        SQLiteDatabase database = helper.getDatabase();
        database.execSQL("CREATE TABLE IF NOT EXISTS alarm_table (" +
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
        database.close();
        helper.close();
    }

    /**
     * Deletes one row by key; removeAlarms calls this once per row, and each call opens its own
     * helper while removeAlarms still holds its cursor.
     */
    public void deleteById(int idAlarm){
        DatabaseHelper helper = new DatabaseHelper(context, "rostok.db3");
        SQLiteDatabase database = helper.getDatabase();
        database.execSQL("DELETE FROM alarm_table WHERE _id="+idAlarm);
        database.close();
        helper.close();
    }

    /**
     * Unlike removeAlarms and updateTimes, a null or empty plantCopy here deletes every row with
     * that latName, copies included, and no scheduled reminder is cancelled.
     */
    public void deleteByName(String latName, String plantCopy){
        DatabaseHelper helper = new DatabaseHelper(context, "rostok.db3");
        SQLiteDatabase database = helper.getDatabase();
        if(plantCopy == null || plantCopy.equalsIgnoreCase(""))
            database.execSQL("DELETE FROM alarm_table WHERE latName LIKE ?",
                    new Object[]{String.valueOf(latName)});
        else
            database.execSQL("DELETE FROM alarm_table WHERE latName LIKE ? AND plantCopyLink LIKE ?",
                    new Object[]{String.valueOf(latName), plantCopy});
        database.close();
        helper.close();
    }

    /**
     * Collects the matching row keys first, then for each one cancels its reminder through
     * AlarmReminderService before deleting the row, so reminder and row go away together.
     */
    public void removeAlarms(String latName, String plantCopy){
        DatabaseHelper helper = new DatabaseHelper(context, "rostok.db3");
        SQLiteDatabase database = helper.getDatabase();
        String queryAlarmIds;
        String[] queryArgs;

        // A null plantCopy matches only the original plant, whose row stores plantCopyLink as the
        // text "null".
        if(plantCopy == null) {
            queryAlarmIds = "SELECT _id FROM alarm_table WHERE latName LIKE ? AND plantCopyLink LIKE 'null'";
            queryArgs = new String[]{String.valueOf(latName)};
        }
        else {
            queryAlarmIds = "SELECT _id FROM alarm_table WHERE latName LIKE ? AND plantCopyLink LIKE ?";
            queryArgs = new String[]{String.valueOf(latName), plantCopy};
        }

        Cursor cursorAlarms = database.rawQuery(queryAlarmIds, queryArgs);

        // On an empty result moveToFirst leaves isAfterLast true, so the loop body never runs.
        cursorAlarms.moveToFirst();
        while (!cursorAlarms.isAfterLast()) {
            int idAlarm = cursorAlarms.getInt(0);
            AlarmReminderService.cancelAlarm(idAlarm);
            deleteById(idAlarm);

            cursorAlarms.moveToNext();
        }
        cursorAlarms.close();
        database.close();
        helper.close();
    }

    /**
     * Removes the table with all its rows; replaceAll follows this with createTable.
     */
    public void dropTable(){
        DatabaseHelper helper = new DatabaseHelper(context, "rostok.db3");
        SQLiteDatabase database = helper.getDatabase();
        database.execSQL("DROP TABLE IF EXISTS alarm_table");
        database.close();
        helper.close();
    }

    /**
     * Builds one AlarmItem per row, taking the key and alarmTime as strings.
     */
    public List<AlarmItem> getAlarms(){
        DatabaseHelper helper = new DatabaseHelper(context, "rostok.db3");
        SQLiteDatabase database = helper.getDatabase();

        List<AlarmItem> listAlarms = new ArrayList<>();
        // Создаем переменную cursor, которая хранит в себе объекты столбцов _id,rusName,latName,time
        Cursor cursor = database.rawQuery("SELECT _id, rusName, latName, alarmTime FROM alarm_table", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Rows with an empty rusName are left out, so the list can be shorter than count().
            if(!cursor.getString(1).equals("")){
                // записываем данные в созданную переменную
                String _id = cursor.getString(0);
                String _rus = cursor.getString(1);
                String _lat = cursor.getString(2);
                String _time = cursor.getString(3);
                // записываем их в AlarmItem
                AlarmItem alarm = new AlarmItem(_id, _rus, _lat, _time);
                listAlarms.add(alarm);
            }
            cursor.moveToNext();
        }
        cursor.close();
        database.close();
        helper.close();

        return listAlarms;
    }


    /**
     * Reads every row, ordered by alarmTime, into PlantData and returns them in an ItemList;
     * loadAll builds the same objects into an ArrayList.
     */
    public ItemList<PlantData> getPlants() {
        ItemList<PlantData> list = new ItemList<>();

        DatabaseHelper helper = new DatabaseHelper(context,"rostok.db3");
        SQLiteDatabase database = helper.getDatabase();

        // The column order of this select fixes the cursor indexes below, so adding a column means
        // renumbering them.
        Cursor cursor = database.rawQuery("select _id, latName, rusName, freqWatering, freqSpray, freqCut, freqFertilizing, freqTransplant, dateWatering, dateSpraing, dateCutting, dateFertilizing, dateReplant, dateAddToMy, alarmTime, plantCopyLink, carantine, photoName from alarm_table ORDER BY alarmTime",null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            PlantData data = new PlantData();
            int plantId = cursor.getInt(0);
            String latName = cursor.getString(1);
            String rusName = cursor.getString(2);
            String freqWatering = cursor.getString(3);
            String freqSpray = cursor.getString(4);
            String freqCut = cursor.getString(5);
            String freqFertilizing = cursor.getString(6);
            String freqTransplant = cursor.getString(7);
            String dateW = cursor.getString(8);
            String dateS = cursor.getString(9);
            String dateC = cursor.getString(10);
            String dateF = cursor.getString(11);
            String dateR = cursor.getString(12);
            String dateMy = cursor.getString(13);
            int alarmTime = cursor.getInt(14);
            String plantCopy = cursor.getString(15);
            String carantine = cursor.getString(16);
            String photoName = cursor.getString(17);
            if (carantine == null)
                carantine="100";

            data.setPlantId(plantId);
            data.setLatName(latName);
            data.setRusName(rusName);
            data.setFreqWatering(freqWatering);
            data.setFreqSpray(freqSpray);
            data.setFreqCut(freqCut);
            data.setFreqFertilizing(freqFertilizing);
            data.setFreqTransplant(freqTransplant);
            data.setDateWatering(dateW);
            data.setDateSpraying(dateS);
            data.setDateCutting(dateC);
            data.setDateFertilizing(dateF);
            data.setDateReplant(dateR);
            data.setAddPlantDay(dateMy);
            data.setAlarmTime(alarmTime);
            data.setPlantCopyLink(plantCopy);
            data.setQuarantine(carantine);
            data.setPhotoName(photoName);

            // A missing add date is set to today's day count on the returned object only; unlike
            // in getFrequencies, the row itself is not updated.
            if(data.getAddPlantDay() == null || data.getAddPlantDay().equalsIgnoreCase(""))
                data.setAddPlantDay(Long.toString(new PlantDateUtils().getTodayDayCount()));

            // Called once per object after every field is set; replaceAll calls decryptFields on
            // such objects before writing them back.
            data.encryptFields();
            list.add(data);
            cursor.moveToNext();
        }
        cursor.close();
        database.close();
        helper.close();

        return list;
    }

    /**
     * Returns one list of eleven strings per row that has a watering frequency: the five
     * frequencies as PlantData returns them after encryptFields, the five last-work dates, then
     * the add date.
     */
    public List<List<String>> getFrequencies() {
        List<List<String>> list = new ArrayList<>();

        DatabaseHelper helper = new DatabaseHelper(context, "rostok.db3");
        SQLiteDatabase database = helper.getDatabase();

        Cursor cursor = database.rawQuery("select freqWatering, freqSpray, freqCut, freqFertilizing, freqTransplant, dateWatering, dateSpraing, dateCutting, dateFertilizing, dateReplant, dateAddToMy, _id from alarm_table WHERE freqWatering is not null", null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String freqWatering = cursor.getString(0);
            String freqSpray = cursor.getString(1);
            String freqCut = cursor.getString(2);
            String freqFertilizing = cursor.getString(3);
            String freqTransplant = cursor.getString(4);
            String dateWatering = cursor.getString(5);
            String dateSpraying = cursor.getString(6);
            String dateCutting = cursor.getString(7);
            String dateFertilizing = cursor.getString(8);
            String dateReplant = cursor.getString(9);
            String dateAddToMy = cursor.getString(10);
            int idAlarm = cursor.getInt(11);

            PlantData data = new PlantData();
            data.setFreqWatering(freqWatering);
            data.setFreqSpray(freqSpray);
            data.setFreqCut(freqCut);
            data.setFreqFertilizing(freqFertilizing);
            data.setFreqTransplant(freqTransplant);
            data.encryptFields();

            List<String> row = new ArrayList<>();
            row.add(data.getFreqWatering());
            row.add(data.getFreqSpray());
            row.add(data.getFreqCut());
            row.add(data.getFreqFertilizing());
            row.add(data.getFreqTransplant());
            row.add(dateWatering);
            row.add(dateSpraying);
            row.add(dateCutting);
            row.add(dateFertilizing);
            row.add(dateReplant);
            // Unlike getPlants and loadAll, a missing add date is also written back to its row, so
            // later reads get the same day instead of a new today.
            if(dateAddToMy == null || dateAddToMy.equalsIgnoreCase("")) {
                dateAddToMy = Long.toString(new PlantDateUtils().getTodayDayCount());
                database.execSQL("UPDATE alarm_table SET dateAddToMy='" + dateAddToMy + "' WHERE _id=" + idAlarm);
            }
            row.add(dateAddToMy);

            list.add(row);
            cursor.moveToNext();
        }
        cursor.close();
        database.close();
        helper.close();

        return list;
    }

    /**
     * COUNT(*) includes the rows that getAlarms skips for an empty rusName.
     */
    public int count() {
        DatabaseHelper helper = new DatabaseHelper(context, "rostok.db3");
        SQLiteDatabase database = helper.getDatabase();
        int recCount = (int)DatabaseUtils.longForQuery(database,"SELECT COUNT(*) FROM alarm_table", null);
        database.close();
        helper.close();

        return recCount;
    }


    /**
     * Keeps the _id of the last row the query returns, or -1 when the table is empty; with no
     * ORDER BY, SQLite decides the row order.
     */
    public int lastId() {
        DatabaseHelper helper = new DatabaseHelper(context, "rostok.db3");
        SQLiteDatabase database = helper.getDatabase();

        int id = -1;
        Cursor cursor = database.rawQuery("SELECT _id FROM alarm_table", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            id = cursor.getInt(0);
            cursor.moveToNext();
        }
        cursor.close();
        database.close();
        helper.close();

        return id;
    }

    /**
     * Reads the same way as getPlants, but keeps the helper and database in the fields until it
     * closes them at the end.
     */
    public ArrayList<PlantData> loadAll() {
        ArrayList<PlantData> dataList = new ArrayList<>();

        helper = new DatabaseHelper(context, "rostok.db3");
        database = helper.getDatabase();

        Cursor cursor = database.rawQuery("select _id, latName, rusName, freqWatering, freqSpray, freqCut, freqFertilizing, freqTransplant, dateWatering, dateSpraing, dateCutting, dateFertilizing, dateReplant, dateAddToMy, alarmTime, plantCopyLink, carantine, photoName from alarm_table ORDER BY alarmTime",null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            PlantData data = new PlantData();
            int plantId = cursor.getInt(0);
            String latName = cursor.getString(1);
            String rusName = cursor.getString(2);
            String freqWatering = cursor.getString(3);
            String freqSpray = cursor.getString(4);
            String freqCut = cursor.getString(5);
            String freqFertilizing = cursor.getString(6);
            String freqTransplant = cursor.getString(7);
            String dateW = cursor.getString(8);
            String dateS = cursor.getString(9);
            String dateC = cursor.getString(10);
            String dateF = cursor.getString(11);
            String dateR = cursor.getString(12);
            String dateMy = cursor.getString(13);
            int alarmTime = cursor.getInt(14);
            String plantCopy = cursor.getString(15);
            String carantine = cursor.getString(16);
            String photoName = cursor.getString(17);
            if (carantine == null) carantine="100";

            data.setPlantId(plantId);
            data.setLatName(latName);
            data.setRusName(rusName);
            data.setFreqWatering(freqWatering);
            data.setFreqSpray(freqSpray);
            data.setFreqCut(freqCut);
            data.setFreqFertilizing(freqFertilizing);
            data.setFreqTransplant(freqTransplant);
            data.setDateWatering(dateW);
            data.setDateSpraying(dateS);
            data.setDateCutting(dateC);
            data.setDateFertilizing(dateF);
            data.setDateReplant(dateR);
            data.setAddPlantDay(dateMy);
            data.setAlarmTime(alarmTime);
            data.setPlantCopyLink(plantCopy);
            data.setQuarantine(carantine);
            data.setPhotoName(photoName);

            if (data.getAddPlantDay() == null || data.getAddPlantDay().equalsIgnoreCase("")) {
                data.setAddPlantDay(Long.toString(new PlantDateUtils().getTodayDayCount()));
            }

            data.encryptFields();

            dataList.add(data);
            cursor.moveToNext();
        }
        cursor.close();
        database.close();
        helper.close();

        return dataList;

    }

    /**
     * Returns the alarmTime values in ascending order as longs, skipping values that read as an
     * empty string.
     */
    public ArrayList<Long> getAlarmTimes() {
        DatabaseHelper helper=new DatabaseHelper(context,"rostok.db3");
        SQLiteDatabase database = helper.getDatabase();

        ArrayList<Long> listTime = new ArrayList<>();

        Cursor cursor = database.rawQuery("SELECT alarmTime FROM alarm_table ORDER BY alarmTime",null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            if(!cursor.getString(0).equals("")){
                // Long.parseLong throws NumberFormatException on non-numeric text, and this method
                // does not catch it.
                listTime.add(Long.parseLong(cursor.getString(0)));
            }
            cursor.moveToNext();
        }
        cursor.close();
        database.close();
        helper.close();

        return listTime;
    }


    /**
     * Returns true at the first row matching both latName and copyLink with a non-null
     * plantCopyLink; a null copyLink is bound as "null" and so finds the original plant's row.
     */
    public boolean hasAlarm(String latName, String copyLink) {
        DatabaseHelper helper = new DatabaseHelper(context,"rostok.db3");
        SQLiteDatabase database = helper.getDatabase();

        Cursor cursorC = database.rawQuery("select plantCopyLink from alarm_table WHERE plantCopyLink LIKE ? AND latName LIKE ?",
                new String[]{String.valueOf(copyLink), String.valueOf(latName)});
        cursorC.moveToFirst();
        while (!cursorC.isAfterLast()) {
            if (cursorC.getString(0) != null) {
                // The early return closes the cursor, database and helper, as the normal exit
                // does.
                cursorC.close();
                database.close();
                helper.close();
                return true;
            }

            cursorC.moveToNext();
        }
        cursorC.close();
        database.close();
        helper.close();
        return false;
    }


    /**
     * Decides whether any care task is due. For each row with a watering frequency, each of the
     * five frequency columns is paired with its date column and checked by
     * PlantDateUtils.isDueOnInterval; the method stops at the first due task.
     */
    public boolean shouldNotify(int idAlarm, int month, long timeToday) {
        boolean show = false;

        Notifier notifier = ServiceLocator.get(AppServices.class).getRemoteConfig();

        // -100 (no key) and -1 (what lastId returns for an empty table) are rejected before any
        // database work; 0 goes on to scan every row.
        if (idAlarm == -100 || idAlarm == -1)
            return false;

        DatabaseHelper helper = new DatabaseHelper(context, "rostok.db3");
        SQLiteDatabase database = helper.getDatabase();

        String queryFrequency;
        if (idAlarm != 0) {
            queryFrequency = "select freqWatering, freqSpray, freqCut, freqFertilizing, freqTransplant, dateWatering, dateSpraing, dateCutting, dateFertilizing, dateReplant from alarm_table WHERE freqWatering is not null and _id="+idAlarm;
        } else {
            queryFrequency = "select freqWatering, freqSpray, freqCut, freqFertilizing, freqTransplant, dateWatering, dateSpraing, dateCutting, dateFertilizing, dateReplant from alarm_table WHERE freqWatering is not null";
        }

        Cursor cursor = database.rawQuery(queryFrequency,null);
        cursor.moveToFirst();
        // The outer loop also stops once show is true, so a due row ends the scan.
        while (!cursor.isAfterLast() && !show) {
            // Column i is a frequency and column i+5 its last-work date: i=0 pairs freqWatering
            // with dateWatering, and i=4 pairs freqTransplant with dateReplant.
            for (int i = 0; i < 5; i++) {
                try {
                    String frequency = cursor.getString(i);
                    // A null or non-numeric date throws here; the catch logs it and the loop goes
                    // on to the next task, so one bad column does not end the scan.
                    long lastWorkTime = Long.parseLong(cursor.getString(i+5));

                    show = new PlantDateUtils().isDueOnInterval(notifier, settings, frequency, lastWorkTime, timeToday, month);
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }

                if (show)
                    break;
            }

            cursor.moveToNext();
        }
        cursor.close();
        database.close();
        helper.close();

        return show;
    }

    /**
     * Rebuilds the table from items: drop, create, then one insert per item. When
     * CollectionUtils.isEmpty reports the list empty, the method returns before the drop, so
     * existing rows stay. Otherwise every row gets a fresh _id from autoincrement.
     */
    public void replaceAll(ItemList<PlantData> items) {
        if (CollectionUtils.isEmpty(items))
            return;

        dropTable();
        createTable();

        DatabaseHelper helper = new DatabaseHelper(context, "rostok.db3");
        SQLiteDatabase database = helper.getDatabase();

        for (PlantData data : items) {
            // decryptFields works on the caller's objects, so they stay changed after this call.
            data.decryptFields();
            database.execSQL(INSERT_SQL, buildInsertArgs(data));
        }

        database.close();
        helper.close();
    }

    /**
     * When the watering frequency is null or equals settings' null value, all five frequencies are
     * set to settings' null frequency, on data itself, before writing.
     */
    public void updateFrequencies(PlantData data) {
        if (data.getFreqWatering() == null
                || data.getFreqWatering().equalsIgnoreCase(settings.getNullValue())) {
            data.setFreqWatering(settings.getNullFrequency());
            data.setFreqSpray(settings.getNullFrequency());
            data.setFreqCut(settings.getNullFrequency());
            data.setFreqFertilizing(settings.getNullFrequency());
            data.setFreqTransplant(settings.getNullFrequency());
        }

        DatabaseHelper helper=new DatabaseHelper(context, "rostok.db3");
        SQLiteDatabase database = helper.getDatabase();
        // Every row matching latName and plantCopyLink gets the same five values; a null copy link
        // is bound as "null" and matches the original plant.
        database.execSQL("UPDATE alarm_table SET freqWatering=?, freqSpray=?," +
                " freqCut=?, freqFertilizing=?, freqTransplant=? " +
                "WHERE latName LIKE ? AND plantCopyLink LIKE ?",
                new Object[]{String.valueOf(data.getFreqWatering()), String.valueOf(data.getFreqSpray()),
                        String.valueOf(data.getFreqCut()), String.valueOf(data.getFreqFertilizing()),
                        String.valueOf(data.getFreqTransplant()), String.valueOf(data.getLatName()),
                        String.valueOf(data.getPlantCopyLink())});

        database.close();
        helper.close();
    }

    public void updateRusName(String rusName, String latName, String plantCopyLink) {
        DatabaseHelper helper=new DatabaseHelper(context,"rostok.db3");
        SQLiteDatabase database = helper.getDatabase();
        // Matches the same way as updateCarantine; a null rusName is stored as the text "null".
        database.execSQL("UPDATE alarm_table SET rusName=? WHERE latName LIKE ? AND plantCopyLink LIKE ?",
                new Object[]{String.valueOf(rusName), String.valueOf(latName), String.valueOf(plantCopyLink)});
        database.close();
        helper.close();
    }

    /**
     * Keeps only the context and settings, which shouldNotify and updateFrequencies read; no
     * database is opened here.
     */
    public AlarmRepository(Context context, AppConfig settings) {
        this.context = context;
        this.settings = settings;
    }

}
