/*
 * Reads and writes plant rows in the rostok_dbname table of the SQLite file rostok.db3, plus name
 * and description pairs from carantine_dbname, and turns cursor rows into PlantData objects and
 * back. Most public methods open their own DatabaseHelper, run one or more statements and close
 * the database before returning; searchPlantsAsync instead keeps its helper, database and cursor
 * in fields that close() releases. Rows are chosen mainly by two columns: myPlants, where the code
 * here writes 0, 1 and 2, and plantCopyLink, where "0" or NULL marks a base row and any other
 * value marks a copy. Several methods leave their latest result in fields, and parseInfo clears
 * and refills the group lists that getPlantInfo or getCarantineInfo have already created, so it
 * must run after one of them.
 */
package app.alarm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.lorsalin.Dewdrop.R;

import app.core.ServiceLocator;
import app.config.AppConfig;
import app.PlantDateUtils;
import app.billing.AppServices;
import media.AppLogger;
import media.CollectionUtils;
import media.DateFormats;
import model.ItemList;
import app.data.Notifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Between calls an instance holds no open database except while searchPlantsAsync runs. The result
 * fields below are overwritten by each call that fills them, so a value read from them belongs to
 * the latest such call.
 */
public class PlantDao {

    /**
     * Used to open rostok.db3 on every call and, in getPlantInfo, to read the label string array.
     */
    private final Context context;
    /**
     * Supplies getNullFrequency, which replaces missing or too-short frequency strings, and
     * getNullValue, which is treated the same as a missing watering frequency.
     */
    private final AppConfig defaults;

    /**
     * Holds the SQL text of the latest query from getPlant, getImagePath, getQuarantine,
     * getCarantineInfo, getAllPlants, getPlantById or getPlantInfo. It is kept as plain text with
     * no arguments bound, so for parameterised queries it still shows the ? placeholders.
     */
    String lastQuery;
    /**
     * This field, database and dbHelper are assigned only by searchPlantsAsync; every other method
     * works on locals, so close() reaches only what that method opened.
     */
    private Cursor cursor;
    private SQLiteDatabase database;
    @SuppressWarnings("FieldCanBeLocal")
    private DatabaseHelper dbHelper;
    /**
     * Last value returned by countMyPlants; it is reset to 0 at the start of each call.
     */
    private int count;
    /**
     * Built by getCarantineInfo, getPlantInfo and parseInfo as one single-item list per text
     * value, followed by the names list as the last element; getFrequencies also replaces it with
     * an empty list.
     */
    private ArrayList<ArrayList<String>> groups;
    /**
     * The inner list being filled for the current column or row; parseInfo calls clear() on it, so
     * it must already be non-null when parseInfo runs.
     */
    private ArrayList<String> group;
    ArrayList<String> names;
    /**
     * Scratch value shared by getQuarantine, which keeps a quarantine string in it, and
     * getPlantId, which keeps an _id string in it before parsing.
     */
    private String quarantine;
    /**
     * Last array built by getFrequencies; when no row matches, that method returns whatever this
     * field already held, which is null before the first successful call.
     */
    private String[] frequencies;
    /**
     * Cleared to null at the start of each getImagePath call, so a call with no matching row
     * returns null rather than an earlier path.
     */
    private String imagePath;

    public PlantDao(Context context, AppConfig defaults) {
        this.context = context;
        this.defaults = defaults;
    }

    /**
     * Completes a plant whose own row lacks shortInfo by copying fields from rows that share its
     * photo name and do have shortInfo. Each matching row overwrites the fields in turn, so the
     * last row wins. The quarantine, copy link, photo name and photo link are overwritten only
     * when the row has a non-null value. The caller's database stays open; only the cursor is
     * closed here.
     */
    private void fillByPhoto(PlantData plant, SQLiteDatabase database) {
        String query = "select _id, rusName, latName, shortInfo, myPlants, imagePath, carantine, plantCopyLink, photoName, photoLink from rostok_dbname WHERE photoName LIKE ? AND shortInfo IS NOT NULL";
        // LIKE is used, so % or _ inside a photo name act as wildcards, and String.valueOf turns a
        // null photo name into the text "null" as the pattern.
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(plant.getPhotoName())});
        cursor.moveToFirst();
        while ((!cursor.isAfterLast())) {
            plant.setPlantId(cursor.getInt(0));
            plant.setRusName(cursor.getString(1));
            plant.setLatName(cursor.getString(2));
            plant.setShortInfo(cursor.getString(3));
            plant.setMyPlants(cursor.getString(4));
            plant.setImagePath(cursor.getString(5));
            String carantine = cursor.getString(6);
            String copyLink = cursor.getString(7);
            String photoName = cursor.getString(8);
            String photoLink = cursor.getString(9);

            if (carantine != null) plant.setQuarantine(carantine);
            if (copyLink != null) plant.setPlantCopyLink(copyLink);
            if (photoName != null) plant.setPhotoName(photoName);
            if (photoLink != null) plant.setPhotoLink(photoLink);
            cursor.moveToNext();
        }
        cursor.close();
    }

    /**
     * Case-insensitive substring test of a search query and a filter against a row's searchData.
     * When both are non-empty, both must occur; when only one is non-empty, that one must occur;
     * when both are empty, every row matches. For example query "fic", filter "" and searchData
     * "Ficus elastica" pass through the second branch. A null searchData is treated as "", so such
     * a row matches only when both inputs are empty. Query and filter must not be null, since
     * toUpperCase is called on them.
     */
    private boolean matchesFilter(String query, String filter, String searchData) {
        String upperCaseFilter = filter.toUpperCase();
        String upperCaseQuery = query.toUpperCase();
        String upperCaseSearchData = searchData == null ? "" : searchData.toUpperCase();

        return (upperCaseSearchData.contains(upperCaseQuery) && upperCaseSearchData.contains(upperCaseFilter) && !upperCaseQuery.equalsIgnoreCase("") && !upperCaseFilter.equalsIgnoreCase(""))
                || (upperCaseSearchData.contains(upperCaseQuery) && upperCaseFilter.length() == 0 && !upperCaseQuery.equalsIgnoreCase(""))
                || (upperCaseSearchData.contains(upperCaseFilter) && upperCaseQuery.length() == 0 && !upperCaseFilter.equalsIgnoreCase(""))
                || (upperCaseQuery.length() == 0 && upperCaseFilter.length() == 0);
    }

    /**
     * Loads the display fields of the row with this _id. When the row has no shortInfo,
     * fillByPhoto borrows the text from a row with the same photo name, and the row's own photo
     * link is then not used. When no row matches, an empty PlantData is returned and encryptFields
     * is never called on it.
     */
    public PlantData getPlant(int plantId) {
        DatabaseHelper dbHelper = new DatabaseHelper(context, "rostok.db3");
        SQLiteDatabase database = dbHelper.getDatabase();
        PlantData plant = new PlantData();
        // The id is an int, so concatenating it into the SQL yields a plain number such as WHERE
        // _id=42.
        String query = "select _id, rusName, latName, shortInfo, myPlants, imagePath, carantine, plantCopyLink, photoName, photoLink from rostok_dbname WHERE _id=" + plantId;
        lastQuery = query;
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        while ((!cursor.isAfterLast())) {
            plant.setPlantId(cursor.getInt(0));
            plant.setRusName(cursor.getString(1));
            plant.setLatName(cursor.getString(2));
            String shortInfo = cursor.getString(3);
            plant.setShortInfo(shortInfo);
            plant.setMyPlants(cursor.getString(4));
            plant.setImagePath(cursor.getString(5));
            String carantine = cursor.getString(6);
            String copyLink = cursor.getString(7);
            String photoName = cursor.getString(8);
            String photoLink = cursor.getString(9);
            if (carantine != null) plant.setQuarantine(carantine);
            if (copyLink != null) plant.setPlantCopyLink(copyLink);
            // The photo name must be stored before fillByPhoto runs, because fillByPhoto searches
            // by plant.getPhotoName().
            if (photoName != null) plant.setPhotoName(photoName);
            if (shortInfo == null) {
                fillByPhoto(plant, database);
            } else {
                plant.setPhotoLink(photoLink);
            }
            // Runs after fillByPhoto, so any borrowed fields pass through encryptFields too.
            plant.encryptFields();
            cursor.moveToNext();
        }
        cursor.close();
        database.close();
        dbHelper.close();
        return plant;
    }

    /**
     * Finds the image path of a plant by Latin name and copy link. A copy link of "0" selects the
     * base row, whose link may be stored either as "0" or as NULL; any other link must match that
     * copy. AND binds tighter than OR in SQL, so the first query reads as (name and link "0") or
     * (name and link NULL). When several rows match, the last one read wins. copyLink must not be
     * null.
     */
    public String getImagePath(String latName, String copyLink) {
        DatabaseHelper dbHelper = new DatabaseHelper(context, "rostok.db3");
        SQLiteDatabase database = dbHelper.getDatabase();
        imagePath = null;
        String queryString;
        String[] queryArgs;
        if (copyLink.equalsIgnoreCase("0")) {
            queryString = "select imagePath from rostok_dbname WHERE " +
                    "latName LIKE ? AND plantCopyLink LIKE ? OR " +
                    "latName LIKE ? AND plantCopyLink IS NULL";
            queryArgs = new String[]{String.valueOf(latName), copyLink, String.valueOf(latName)};
        } else {
            queryString = "select imagePath from rostok_dbname WHERE latName LIKE ? AND plantCopyLink LIKE ?";
            queryArgs = new String[]{String.valueOf(latName), copyLink};
        }
        lastQuery = queryString;
        Cursor cursor = database.rawQuery(queryString, queryArgs);
        cursor.moveToFirst();
        while ((!cursor.isAfterLast())) {
            imagePath = cursor.getString(0);
            cursor.moveToNext();
        }
        cursor.close();
        database.close();
        dbHelper.close();
        return imagePath;
    }

    /**
     * Reads the five care frequencies and naming fields of one row; a NULL copy link comes back as
     * "0", the same base-row marker getFrequencies and searchPlants use.
     */
    public PlantData getPlantFrequencies(int plantId) {
        DatabaseHelper dbHelper = new DatabaseHelper(context, "rostok.db3");
        SQLiteDatabase database = dbHelper.getDatabase();
        String query = "select _id, latName, rusName, freqWatering, freqSpray, freqCut, freqFertilizing, " +
                "freqTransplant, plantCopyLink, photoName from rostok_dbname WHERE _id=" + plantId;
        PlantData plant = new PlantData();
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        while ((!cursor.isAfterLast())) {
            plant.setPlantId(cursor.getInt(0));
            plant.setLatName(cursor.getString(1));
            plant.setRusName(cursor.getString(2));
            plant.setFreqWatering(cursor.getString(3));
            plant.setFreqSpray(cursor.getString(4));
            plant.setFreqCut(cursor.getString(5));
            plant.setFreqFertilizing(cursor.getString(6));
            plant.setFreqTransplant(cursor.getString(7));
            String plantCopyLink = cursor.getString(8);
            plant.setPhotoName(cursor.getString(9));
            if (plantCopyLink == null) plantCopyLink = "0";
            plant.setPlantCopyLink(plantCopyLink);
            cursor.moveToNext();
        }
        cursor.close();
        database.close();
        dbHelper.close();
        return plant;
    }

    /**
     * Returns every row with myPlants=2, each with its frequencies, last-done dates, add date,
     * image, quarantine and photo name.
     */
    public ArrayList<PlantData> getMyPlants() {
        ArrayList<PlantData> arrayList = new ArrayList<>();
        DatabaseHelper dbHelper = new DatabaseHelper(context, "rostok.db3");
        SQLiteDatabase database = dbHelper.getDatabase();
        Cursor cursor = database.rawQuery("select _id, latName, rusName, freqWatering, freqSpray, freqCut, " +
                "freqFertilizing, freqTransplant, dateWatering, dateSpraing, dateCutting, dateFertilizing, " +
                "dateReplant, dateAddToMy, imagePath, carantine, photoName from rostok_dbname WHERE myPlants=2", null);
        cursor.moveToFirst();
        while ((!cursor.isAfterLast())) {
            PlantData plant = new PlantData();
            plant.setPlantId(cursor.getInt(0));
            plant.setLatName(cursor.getString(1));
            plant.setRusName(cursor.getString(2));
            plant.setFreqWatering(cursor.getString(3));
            plant.setFreqSpray(cursor.getString(4));
            plant.setFreqCut(cursor.getString(5));
            plant.setFreqFertilizing(cursor.getString(6));
            plant.setFreqTransplant(cursor.getString(7));
            plant.setDateWatering(cursor.getString(8));
            plant.setDateSpraying(cursor.getString(9));
            plant.setDateCutting(cursor.getString(10));
            plant.setDateFertilizing(cursor.getString(11));
            plant.setDateReplant(cursor.getString(12));
            plant.setAddPlantDay(cursor.getString(13));
            plant.setImagePath(cursor.getString(14));
            String carantine = cursor.getString(15);
            plant.setPhotoName(cursor.getString(16));
            // encryptFields runs before the quarantine and add-date defaults below, so those
            // defaults are set on the plant after it.
            plant.encryptFields();
            // A NULL quarantine column comes back as "100", the same default getQuarantine,
            // getAllPlants and getPlantById use.
            if (carantine == null) carantine = "100";
            plant.setQuarantine(carantine);
            // A missing add date is filled with today's day count in the returned object only; the
            // row itself stays unchanged, unlike in getPlantsForExport.
            if (plant.getAddPlantDay() == null || plant.getAddPlantDay().equalsIgnoreCase("")) {
                plant.setAddPlantDay(Long.toString(new PlantDateUtils().getTodayDayCount()));
            }
            arrayList.add(plant);
            cursor.moveToNext();
        }
        cursor.close();
        database.close();
        dbHelper.close();
        return arrayList;
    }

    /**
     * Reports whether any plant with myPlants=2 has a care task due, asking
     * PlantDateUtils.isDueOnInterval once per frequency and date pair. It stops at the first pair
     * that is due, both inside a row (break) and across rows (loop condition). A pair whose date
     * cannot be parsed, such as the empty string written by resetMyPlants or updateMyPlants,
     * throws inside the try; the error is logged and the next pair is checked.
     */
    public boolean checkDueDates(int month, long todayDayCount) {
        boolean hasToNotify = false;
        Notifier notifier = ServiceLocator.get(AppServices.class).getRemoteConfig();

        DatabaseHelper dbHelper = new DatabaseHelper(context, "rostok.db3");
        SQLiteDatabase database = dbHelper.getDatabase();
        String query = "select freqWatering, freqSpray, freqCut, freqFertilizing, freqTransplant, " +
                "dateWatering, dateSpraing, dateCutting, dateFertilizing, dateReplant from rostok_dbname WHERE myPlants=2";

        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast() && !hasToNotify) {
            // Column i is a frequency and column i + 5 its matching date: watering with
            // dateWatering, spray with dateSpraing, and so on up to transplant with dateReplant.
            // The two lists in the select must stay in the same order.
            for (int i = 0; i < 5; i++) {
                try {
                    String frequency = cursor.getString(i);
                    String lastExecDate = cursor.getString(i + 5);
                    long execDate = Long.parseLong(lastExecDate);

                    hasToNotify = new PlantDateUtils().isDueOnInterval(notifier, defaults, frequency, execDate, todayDayCount, month);
                } catch (Throwable e) {
                    AppLogger.logError(e);
                }
                // hasToNotify is reassigned on every pair, so this break is what keeps a true
                // result from being overwritten by a later false one.
                if (hasToNotify) {
                    break;
                }
            }
            cursor.moveToNext();
        }
        cursor.close();
        database.close();
        dbHelper.close();
        return hasToNotify;
    }

    /**
     * Applies one action to a plant. The action is "insert", "update", "delete" or "drop", in any
     * letter case, and any other value changes nothing in the table. A plant id of -100 makes the
     * call a no-op. Otherwise the missing fields are first filled in on the caller's object, so
     * the caller sees those defaults even when the action does nothing.
     */
    public void execute(PlantData plant, String action) {
        if (plant.getPlantId() == -100)
            return;
        DatabaseHelper dbHelper = new DatabaseHelper(context, "rostok.db3");
        SQLiteDatabase database = dbHelper.getDatabase();

        // A frequency that is null or shorter than 5 characters is replaced field by field here,
        // whereas savePlant and replaceAllPlants replace all five at once when only the watering
        // value is bad.
        if (plant.getFreqCut() == null || plant.getFreqCut().length() < 5)
            plant.setFreqCut(defaults.getNullFrequency());
        if (plant.getFreqFertilizing() == null || plant.getFreqFertilizing().length() < 5)
            plant.setFreqFertilizing(defaults.getNullFrequency());
        if (plant.getFreqSpray() == null || plant.getFreqSpray().length() < 5)
            plant.setFreqSpray(defaults.getNullFrequency());
        if (plant.getFreqTransplant() == null || plant.getFreqTransplant().length() < 5)
            plant.setFreqTransplant(defaults.getNullFrequency());
        if (plant.getFreqWatering() == null || plant.getFreqWatering().length() < 5)
            plant.setFreqWatering(defaults.getNullFrequency());
        if (plant.getMyPlants() == null)
            plant.setMyPlants("0");
        if (plant.getPlantCopyLink() == null)
            plant.setPlantCopyLink("0");
        // Missing dates are set to the fixed text "16200".
        if (plant.getDateReplant() == null)
            plant.setDateReplant("16200");
        if (plant.getDateCutting() == null)
            plant.setDateCutting("16200");
        if (plant.getDateWatering() == null)
            plant.setDateWatering("16200");
        if (plant.getDateSpraying() == null)
            plant.setDateSpraying("16200");
        if (plant.getDateFertilizing() == null)
            plant.setDateFertilizing("16200");

        // The copy link is never null at this point, so plantExists takes its branch that matches
        // the link by LIKE.
        boolean exists = plantExists(plant.getLatName(), plant.getRusName(), plant.getPlantCopyLink(), database);
        Log.d("plantExists", "plantExists " + exists);
        String query = null;
        String[] queryArgs = {};
        // An insert is skipped when a row with the same Latin name, Russian name and copy link
        // already exists; an update ignores this check.
        if (action.equalsIgnoreCase("insert") && !exists) {

            ContentValues values = plant.toContentValues();

            database.insert("rostok_dbname", null, values);
        } else if (action.equalsIgnoreCase("update")) {
            // Rows are matched by Latin name alone, so every row with that name, base row and
            // copies alike, receives the same values.
            String whereClause = "latName=?";
            String[] whereArgs = {plant.getLatName()};

            ContentValues values = plant.toContentValues();
            database.update("rostok_dbname", values, whereClause, whereArgs);
        } else if (action.equalsIgnoreCase("delete")) {
            // Alarms for the plant are removed before its rows are deleted; the LIKE below also
            // deletes every copy that shares the Latin name.
            ServiceLocator.get(AppServices.class).getCacheService().removeAlarms(plant.getLatName(), plant.getPlantCopyLink());
            query = "DELETE FROM rostok_dbname WHERE latName LIKE ?";
            // a missing name matches empty names, as the literal "null" is stripped from the value
            queryArgs = new String[]{String.valueOf(plant.getLatName()).replace("null", "")};
        } else if (action.equalsIgnoreCase("drop")) {
            // Drops the whole table; queryArgs stays empty for this statement.
            query = "DROP TABLE IF EXISTS rostok_dbname";
        }
        if (query != null) {
            query = query.replace("null", "");
            Log.d("plantExists", "query " + query);
            database.execSQL(query, queryArgs);
        }
        database.close();
        dbHelper.close();
    }

    /**
     * Writes an empty string rather than NULL, so readers that use orEmpty or TextUtils.isEmpty
     * treat the image path as absent.
     */
    public void clearImagePath(int plantId) {
        DatabaseHelper dbHelper = new DatabaseHelper(context, "rostok.db3");
        SQLiteDatabase database = dbHelper.getDatabase();
        String query = "UPDATE rostok_dbname SET imagePath='' WHERE _id=" + plantId;
        database.execSQL(query);
        database.close();

    }

    /**
     * Replaces the user's copies with the given list. Every row that getAllPlants returns, meaning
     * every row whose copy link is set and not "0", is deleted by _id, and then each given plant
     * is inserted. An empty or null list returns at once and deletes nothing. getAllPlants opens
     * its own helper while this method's database is already open.
     */
    public void replaceAllPlants(ItemList<PlantData> plants) {
        if (CollectionUtils.isEmpty(plants)) return;

        DatabaseHelper dbHelper = new DatabaseHelper(context, "rostok.db3");
        SQLiteDatabase database = dbHelper.getDatabase();

        ArrayList<PlantData> postsList = getAllPlants();
        if (CollectionUtils.isNotEmpty(postsList)) {
            for (PlantData element : postsList) {
                String query = "DELETE FROM rostok_dbname WHERE _id=" + element.getPlantId();
                database.execSQL(query);
            }
        }

        for (PlantData plant : plants) {
            // decryptFields and encryptPhotoName run before the -100 check, so plants that are
            // skipped are still changed in the caller's list.
            plant.decryptFields();
            plant.encryptPhotoName();
            if (plant.getPlantId() == -100) continue;
            // When the watering frequency is missing, shorter than 5 characters or equal to the
            // configured null value, all five frequencies are reset together, whatever the other
            // four hold.
            if (plant.getFreqWatering() == null || plant.getFreqWatering().length() < 5 || plant.getFreqWatering().equalsIgnoreCase(defaults.getNullValue())) {
                plant.setFreqWatering(defaults.getNullFrequency());
                plant.setFreqSpray(defaults.getNullFrequency());
                plant.setFreqCut(defaults.getNullFrequency());
                plant.setFreqFertilizing(defaults.getNullFrequency());
                plant.setFreqTransplant(defaults.getNullFrequency());
            }

            database.insert("rostok_dbname", null, plant.toContentValues());
        }
        database.close();
        dbHelper.close();

        // Flushes AppLogger's pending output once all inserts are done.
        AppLogger.flush();
    }


    /**
     * Overwrites the personal state of base plants with the given list. First every row that
     * getDuePlants returns (myPlants 1 or 2 with a null or empty copy link) is reset to myPlants 0
     * with blank dates, image and quarantine. Then each given plant's status, dates, image and
     * quarantine are written to the row with its _id. An empty list returns before the reset, so
     * nothing is cleared.
     */
    public void updateMyPlants(ItemList<PlantData> plants) {
        if (CollectionUtils.isEmpty(plants)) return;

        DatabaseHelper dbHelper = new DatabaseHelper(context, "rostok.db3");
        SQLiteDatabase database = dbHelper.getDatabase();

        ArrayList<PlantData> postsList = getDuePlants();
        if (CollectionUtils.isNotEmpty(postsList)) {
            for (PlantData plant : postsList) {
                ContentValues values = new ContentValues();
                values.put("myPlants", 0);
                values.put("dateWatering", "");
                values.put("dateSpraing", "");
                values.put("dateCutting", "");
                values.put("dateFertilizing", "");
                values.put("dateReplant", "");
                values.put("imagePath", "");
                values.put("carantine", "");

                String whereClause = "_id=?";
                String[] whereArgs = {String.valueOf(plant.getPlantId())};
                database.update("rostok_dbname", values, whereClause, whereArgs);
            }
        }

        for (PlantData plant : plants) {
            ContentValues values = new ContentValues();
            values.put("myPlants", plant.getMyPlants());
            values.put("dateWatering", plant.getDateWatering());
            values.put("dateSpraing", plant.getDateSpraying());
            values.put("dateCutting", plant.getDateCutting());
            values.put("dateFertilizing", plant.getDateFertilizing());
            values.put("dateReplant", plant.getDateReplant());
            values.put("imagePath", plant.getImagePath());
            values.put("carantine", plant.getQuarantine());

            String whereClause = "_id=?";
            String[] whereArgs = {String.valueOf(plant.getPlantId())};
            database.update("rostok_dbname", values, whereClause, whereArgs);
        }
        database.close();
        dbHelper.close();
    }

    /**
     * Saves the five frequencies of one row. When the watering value is null or equals the
     * configured null value, all five are first replaced on the caller's object. Unlike savePlant,
     * a short watering string is stored as it is. String.valueOf turns a null in the other four
     * into the text "null".
     */
    public void updateFrequencies(PlantData plant) {
        if (plant.getFreqWatering() == null || plant.getFreqWatering().equalsIgnoreCase(defaults.getNullValue())) {
            plant.setFreqWatering(defaults.getNullFrequency());
            plant.setFreqSpray(defaults.getNullFrequency());
            plant.setFreqCut(defaults.getNullFrequency());
            plant.setFreqFertilizing(defaults.getNullFrequency());
            plant.setFreqTransplant(defaults.getNullFrequency());
        }
        DatabaseHelper dbHelper = new DatabaseHelper(context, "rostok.db3");
        SQLiteDatabase database = dbHelper.getDatabase();
        String query = "UPDATE rostok_dbname SET" + " freqWatering=?, freqSpray=?, freqCut=?"
                + ", freqFertilizing=?, freqTransplant=? WHERE _id=" + plant.getPlantId();
        database.execSQL(query, new Object[]{String.valueOf(plant.getFreqWatering()), String.valueOf(plant.getFreqSpray()),
                String.valueOf(plant.getFreqCut()), String.valueOf(plant.getFreqFertilizing()), String.valueOf(plant.getFreqTransplant())});
        database.close();
    }

    /**
     * Writes all five last-done dates as quoted text; a dateAddToMy of -1 leaves that column
     * unchanged. For example updateDates(7, 19000, 19001, 19002, 19003, 19004, -1) builds SET
     * dateWatering='19000', ..., dateReplant='19004' WHERE _id=7, and passing 19005 as the last
     * argument adds , dateAddToMy='19005' before the WHERE.
     */
    public void updateDates(int plantId, long dateWatering, long dateSpraying, long dateCutting, long dateFertilizing, long dateReplant, long dateAddToMy) {
        DatabaseHelper dbHelper = new DatabaseHelper(context, "rostok.db3");
        SQLiteDatabase database = dbHelper.getDatabase();
        String query = "UPDATE rostok_dbname"
                + " SET "
                + "dateWatering='" + dateWatering + "', "
                + "dateSpraing='" + dateSpraying + "', "
                + "dateCutting='" + dateCutting + "', "
                + "dateFertilizing='" + dateFertilizing + "', "
                + "dateReplant='" + dateReplant + (dateAddToMy != -1 ? "', dateAddToMy='" + dateAddToMy : "") + "' "
                + "WHERE _id=" + plantId;
        database.execSQL(query);
        database.close();
        dbHelper.close();
    }

    /**
     * String.valueOf turns a null path into the stored text "null", not SQL NULL.
     */
    public void updateImage(int plantId, String imagePath) {
        DatabaseHelper dbHelper = new DatabaseHelper(context, "rostok.db3");
        SQLiteDatabase database = dbHelper.getDatabase();
        String query = "UPDATE rostok_dbname SET" + " imagePath=? WHERE _id=" + plantId;
        database.execSQL(query, new Object[]{String.valueOf(imagePath)});
        database.close();
    }

    /**
     * The quarantine value is bound the same way, so a null argument is stored as the text "null".
     */
    public void updateQuarantine(int plantId, String carantine) {
        DatabaseHelper dbHelper = new DatabaseHelper(context, "rostok.db3");
        SQLiteDatabase database = dbHelper.getDatabase();
        String query = "UPDATE rostok_dbname"
                + " SET "
                + "carantine=? "
                + "WHERE _id=" + plantId;
        database.execSQL(query, new Object[]{String.valueOf(carantine)});
        database.close();
    }

    /**
     * Sets only the status column of one row; its dates and image are left as they are, unlike
     * resetMyPlants.
     */
    public void updateMyPlantsStatus(int plantId, int status) {
        DatabaseHelper dbHelper = new DatabaseHelper(context, "rostok.db3");
        SQLiteDatabase database = dbHelper.getDatabase();
        String query = "UPDATE rostok_dbname SET"
                + " myPlants='" + status + "' WHERE _id=" + plantId;
        database.execSQL(query);
        database.close();
    }

    /**
     * Sets a row's status and blanks its five dates and image path; the quarantine column is left
     * unchanged, unlike the reset step in updateMyPlants.
     */
    public void resetMyPlants(int plantId, int status) {
        DatabaseHelper dbHelper = new DatabaseHelper(context, "rostok.db3");
        SQLiteDatabase database = dbHelper.getDatabase();
        ContentValues values = new ContentValues();
        values.put("myPlants", status);
        values.put("dateWatering", "");
        values.put("dateSpraing", "");
        values.put("dateCutting", "");
        values.put("dateFertilizing", "");
        values.put("dateReplant", "");
        values.put("imagePath", "");

        String whereClause = "_id=?";
        String[] whereArgs = {String.valueOf(plantId)};

        database.update("rostok_dbname", values, whereClause, whereArgs);
        database.close();
        dbHelper.close();
    }

    /**
     * Releases what searchPlantsAsync opened; fields that are still null, because that method
     * never ran, are skipped.
     */
    public void close() {
        if (cursor != null)
            cursor.close();
        if (database != null)
            database.close();
        if (dbHelper != null)
            dbHelper.close();
    }

    /**
     * Moves every row one way between the two collection states: step 1 turns all 2s into 1s, and
     * any other step turns all 1s into 2s. Running it with 1 and then 2 sends every row that was 1
     * or 2 to 2.
     */
    public void swapMyPlantsStatus(int step) {
        DatabaseHelper dbHelper = new DatabaseHelper(context, "rostok.db3");
        SQLiteDatabase database = dbHelper.getDatabase();
        String query;
        if (step == 1)
            query = "UPDATE rostok_dbname SET myPlants='1' WHERE myPlants=2";
        else
            query = "UPDATE rostok_dbname SET myPlants='2' WHERE myPlants=1";
        database.execSQL(query);
        database.close();
    }

    /**
     * Inserts a copy of a plant under a new copy link, the current time in milliseconds, and a
     * Russian name with today's date in display format appended. The source is read with encrypt
     * false, so its fields go back through toContentValues just as they were read. The id is set
     * to -1 before the insert, the same value savePlant treats as new. The non-"0" link makes the
     * copy appear in searches with isMy 3 and in getAllPlants.
     */
    public void duplicatePlant(int plantId) {
        String plantMyCopyLink = String.valueOf(System.currentTimeMillis());
        PlantData plant = getPlantById(plantId, false);
        String duplicateName = plant.getRusName() + " " + DateFormats.format(new Date(), DateFormats.displayFormat());
        plant.setPlantId(-1);
        plant.setRusName(duplicateName);
        plant.setPlantCopyLink(plantMyCopyLink);

        DatabaseHelper dbHelper = new DatabaseHelper(context, "rostok.db3");
        SQLiteDatabase database = dbHelper.getDatabase();
        database.insert("rostok_dbname", null, plant.toContentValues());
        database.close();
        dbHelper.close();
    }

    /**
     * COUNT always returns one row, so the loop reads a single value; the result is also kept in
     * the count field.
     */
    public int countMyPlants(int status) {
        DatabaseHelper dbHelper = new DatabaseHelper(context, "rostok.db3");
        SQLiteDatabase database = dbHelper.getDatabase();
        String query = "select count (myPlants) from rostok_dbname WHERE myPlants=" + status;
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        count = 0;
        while ((!cursor.isAfterLast())) {
            String countPlants = cursor.getString(0);
            count = Integer.parseInt(countPlants);
            cursor.moveToNext();
        }
        cursor.close();
        database.close();
        dbHelper.close();
        return count;
    }

    /**
     * Inserts the plant when its id is -1 and otherwise updates the row with that _id.
     * decryptFields runs before the -100 check, so even a skipped plant is decrypted on the
     * caller's object.
     */
    public void savePlant(PlantData plant) {
        plant.decryptFields();

        if (plant.getPlantId() == -100)
            return;
        DatabaseHelper dbHelper = new DatabaseHelper(context, "rostok.db3");
        SQLiteDatabase database = dbHelper.getDatabase();

        if (plant.getFreqWatering() == null || plant.getFreqWatering().length() < 5 || plant.getFreqWatering().equalsIgnoreCase(defaults.getNullValue())) {
            plant.setFreqWatering(defaults.getNullFrequency());
            plant.setFreqSpray(defaults.getNullFrequency());
            plant.setFreqCut(defaults.getNullFrequency());
            plant.setFreqFertilizing(defaults.getNullFrequency());
            plant.setFreqTransplant(defaults.getNullFrequency());
        }

        ContentValues values = plant.toContentValues();

        if (plant.getPlantId() == -1) {
            database.insert("rostok_dbname", null, values);
        } else {
            String whereClause = "_id=?";
            String[] whereArgs = {String.valueOf(plant.getPlantId())};
            database.update("rostok_dbname", values, whereClause, whereArgs);
        }
        database.close();
        dbHelper.close();
    }

    /**
     * Deletes exactly one row by _id; unlike a "delete" through execute, it does not remove alarms
     * and leaves copies alone.
     */
    public void deletePlant(int plantId) {
        DatabaseHelper dbHelper = new DatabaseHelper(context, "rostok.db3");
        SQLiteDatabase database = dbHelper.getDatabase();
        String query = "DELETE FROM rostok_dbname WHERE _id=" + plantId;
        database.execSQL(query);
        database.close();
    }

    /**
     * Finds the quarantine value by Russian name and copy link, with the same base-row rule as
     * getImagePath: "0" matches rows whose link is "0" or NULL. The last matching row wins, and
     * "100" is returned when no row matches or its column is NULL. copyLink must not be null.
     */
    public String getQuarantine(String rusName, String copyLink) {
        quarantine = null;
        DatabaseHelper dbHelper = new DatabaseHelper(context, "rostok.db3");
        SQLiteDatabase database = dbHelper.getDatabase();
        String queryString;
        String[] queryArgs;
        if (copyLink.equalsIgnoreCase("0")) {
            queryString = "select carantine from rostok_dbname WHERE " +
                    "rusName LIKE ? AND plantCopyLink LIKE ? OR " +
                    "rusName LIKE ? AND plantCopyLink IS NULL";
            queryArgs = new String[]{String.valueOf(rusName), copyLink, String.valueOf(rusName)};
        } else {
            queryString = "select carantine from rostok_dbname WHERE rusName LIKE ? AND plantCopyLink LIKE ?";
            queryArgs = new String[]{String.valueOf(rusName), copyLink};
        }
        lastQuery = queryString;
        Cursor cursor = database.rawQuery(queryString, queryArgs);
        cursor.moveToFirst();
        while ((!cursor.isAfterLast())) {
            quarantine = cursor.getString(0);
            cursor.moveToNext();
        }
        database.close();
        cursor.close();
        if (quarantine == null) quarantine = "100";
        return quarantine;
    }

    /**
     * Reads every quarantine entry. Each row with a non-empty description adds its name to names
     * and a one-item list holding the description to groups, and names is appended as the last
     * element. For example, two described rows give [[d1], [d2], [n1, n2]]. Rows without a
     * description are skipped whole, so label i always belongs to group i.
     */
    public ArrayList<ArrayList<String>> getCarantineInfo() {
        DatabaseHelper dbHelper = new DatabaseHelper(context, "rostok.db3");
        SQLiteDatabase database = dbHelper.getDatabase();
        groups = new ArrayList<>();
        names = new ArrayList<>();
        String query = "select carantine_name, carantine_description from carantine_dbname";
        lastQuery = query;
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        while ((!cursor.isAfterLast())) {
            group = new ArrayList<>();
            String name = cursor.getString(0);
            String description = cursor.getString(1);
            if (description != null && !description.equalsIgnoreCase("")) {
                names.add(name);
                group.add(description);
                groups.add(group);
            }
            cursor.moveToNext();
        }
        cursor.close();
        database.close();
        dbHelper.close();
        groups.add(names);
        return groups;
    }

    /**
     * Builds one row of 11 strings per plant with myPlants=2: the five frequencies after
     * encryptFields, the five last-done dates as stored, and the add date.
     */
    public List<List<String>> getPlantsForExport() {
        List<List<String>> gridList = new ArrayList<>();
        ArrayList<String> itemList;

        DatabaseHelper dbHelper = new DatabaseHelper(context, "rostok.db3");
        SQLiteDatabase database = dbHelper.getDatabase();
        String query = "select freqWatering, freqSpray, freqCut, freqFertilizing, freqTransplant, " +
                "dateWatering, dateSpraing, dateCutting, dateFertilizing, dateReplant, dateAddToMy, _id from rostok_dbname WHERE myPlants=2";

        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        while ((!cursor.isAfterLast())) {
            String freqWatering = cursor.getString(0);
            String freqSpray = cursor.getString(1);
            String freqCut = cursor.getString(2);
            String freqFertilizing = cursor.getString(3);
            String freqTransplant = cursor.getString(4);
            String dateWatering = cursor.getString(5);
            String dateSpraing = cursor.getString(6);
            String dateCutting = cursor.getString(7);
            String dateFertilizing = cursor.getString(8);
            String dateReplant = cursor.getString(9);
            String dateAddToMy = cursor.getString(10);

            PlantData plant = new PlantData();
            plant.setFreqWatering(freqWatering);
            plant.setFreqSpray(freqSpray);
            plant.setFreqCut(freqCut);
            plant.setFreqFertilizing(freqFertilizing);
            plant.setFreqTransplant(freqTransplant);
            plant.encryptFields();

            itemList = new ArrayList<>();
            itemList.add(plant.getFreqWatering());
            itemList.add(plant.getFreqSpray());
            itemList.add(plant.getFreqCut());
            itemList.add(plant.getFreqFertilizing());
            itemList.add(plant.getFreqTransplant());
            itemList.add(dateWatering);
            itemList.add(dateSpraing);
            itemList.add(dateCutting);
            itemList.add(dateFertilizing);
            itemList.add(dateReplant);
            // A missing add date is set to today's day count and written back at once, so later
            // exports and getMyPlants see the same value; the update runs on the same database
            // while the cursor is still open.
            if (dateAddToMy == null || dateAddToMy.equalsIgnoreCase("")) {
                dateAddToMy = Long.toString(new PlantDateUtils().getTodayDayCount());
                int plantId = cursor.getInt(11);
                String query1 = "UPDATE rostok_dbname SET dateAddToMy='" + dateAddToMy + "' WHERE _id=" + plantId;
                database.execSQL(query1);
            }
            itemList.add(dateAddToMy);

            gridList.add(itemList);
            cursor.moveToNext();
        }
        cursor.close();
        database.close();
        dbHelper.close();
        return gridList;
    }

    /**
     * Returns three counts in this order: all rows, rows with myPlants 1 or 2, and rows with
     * myPlants 2. Each long from longForQuery is narrowed to int.
     */
    public ArrayList<Integer> getCounts() {
        ArrayList<Integer> counts = new ArrayList<>();
        DatabaseHelper dbHelper = new DatabaseHelper(context, "rostok.db3");
        SQLiteDatabase database = dbHelper.getDatabase();
        int lenDB = (int) DatabaseUtils.longForQuery(database, "SELECT COUNT(*) FROM rostok_dbname", null);
        counts.add(lenDB);
        int ownCount = (int) DatabaseUtils.longForQuery(database, "SELECT COUNT(*) from rostok_dbname WHERE myPlants=1 OR myPlants=2", null);
        counts.add(ownCount);
        int longCount = (int) DatabaseUtils.longForQuery(database, "SELECT COUNT(*) from rostok_dbname WHERE myPlants=2", null);
        counts.add(longCount);

        database.close();
        dbHelper.close();
        return counts;
    }

    /**
     * Fills the shared lists from the row a link text refers to. The text is split on spaces and
     * its second token is used as a LIKE pattern for latName, so "x Ficus" looks up Ficus; text
     * with fewer than two tokens throws. When several rows match, the one with the greatest
     * latName in descending order is used. Only null columns are skipped, while getPlantInfo also
     * skips empty ones. The caller's database is left open for the caller to close.
     */
    public ArrayList<ArrayList<String>> parseInfo(SQLiteDatabase database, String fullText, ArrayList<String> arrayNames) {
        String[] parts = fullText.split(" ");
        // The lists are cleared in place rather than replaced, so group, groups and names must
        // already exist, and a list the caller holds is emptied too.
        group.clear();
        groups.clear();
        names.clear();
        // These 14 columns follow the order of the first 14 in getPlantInfo, so
        // arrayNames.get(col) gives the same label for the same column in both methods.
        String query = "select toxicity, plantAnalog, plantFamily, generalDescription, kinds, watering, climate, " +
                "fertilize, cutting, replanting, reproduction, problems, benefits, careTips from rostok_dbname " +
                "WHERE latName LIKE ? ORDER BY latName DESC LIMIT 1";
        Cursor cursor = database.rawQuery(query, new String[]{parts[1]});
        cursor.moveToFirst();
        while ((!cursor.isAfterLast())) {
            int cols = cursor.getColumnCount();
            for (int col = 0; col < cols; col++) {
                group = new ArrayList<>();
                String info = cursor.getString(col);
                if (info == null) continue;

                names.add(arrayNames.get(col));
                group.add(info);
                groups.add(group);
            }
            cursor.moveToNext();
        }
        cursor.close();
        groups.add(names);
        return groups;
    }

    /**
     * Checks for a row with the same Latin name, Russian name and copy link using LIKE on all
     * three. A null or empty copy link matches only rows whose link is NULL, so a row stored with
     * "0" is not found by it. Null names become the text "null" through String.valueOf. The
     * caller's database is left open.
     */
    public boolean plantExists(String latName, String rusName, String copyLink, SQLiteDatabase database) {
        String q;
        String[] args;
        if (copyLink != null && !copyLink.equalsIgnoreCase("")) {
            q = "SELECT latName FROM rostok_dbname "
                    + "WHERE latName LIKE ? AND rusName LIKE ? AND plantCopyLink LIKE ?";
            args = new String[]{String.valueOf(latName), String.valueOf(rusName), copyLink};
        } else {
            q = "SELECT latName FROM rostok_dbname "
                    + "WHERE latName LIKE ? AND rusName LIKE ? AND plantCopyLink IS NULL";
            args = new String[]{String.valueOf(latName), String.valueOf(rusName)};
        }

        Cursor cursor = database.rawQuery(q, args);

        cursor.moveToFirst();

        if (!cursor.isAfterLast()) {
            cursor.close();

            return true;
        }
        cursor.close();
        return false;
    }

    /**
     * Returns the plants of one set that pass matchesFilter. isMy 1 selects rows with myPlants 1
     * or 2, isMy 3 selects copies, and any other value selects base rows; all are ordered by
     * Russian name. The query cannot test searchData, so every row of the set is read and filtered
     * in Java.
     */
    public ArrayList<PlantData> searchPlants(int isMy, String query, String filter) {
        // This fixed label counts as no filter, so only the query text is then tested; filter must
        // not be null.
        if (filter.equalsIgnoreCase("Без фильтра")) filter = "";
        ArrayList<PlantData> plants = new ArrayList<>();
        DatabaseHelper dbHelper = new DatabaseHelper(context, "rostok.db3");
        SQLiteDatabase database = dbHelper.getDatabase();
        String sql;
        if (isMy == 1) {
            sql = "select _id, rusName, latName, imagePath, searchData, carantine, " +
                    "plantCopyLink, myPlants, photoName " +
                    "from rostok_dbname WHERE myPlants=1 OR myPlants=2 ORDER BY rusName ASC";
        } else if (isMy == 3) {
            sql = "select _id, rusName, latName, imagePath, searchData, carantine, " +
                    "plantCopyLink, myPlants, photoName " +
                    "from rostok_dbname WHERE plantCopyLink NOT LIKE '0' AND plantCopyLink IS NOT NULL ORDER BY rusName ASC";
        } else {
            sql = "select _id, rusName, latName, imagePath, searchData, carantine, " +
                    "plantCopyLink, myPlants, photoName " +
                    "from rostok_dbname WHERE plantCopyLink='0' OR plantCopyLink IS NULL ORDER BY rusName ASC";
        }

        Cursor cursor = database.rawQuery(sql, null);
        cursor.moveToFirst();
        while ((!cursor.isAfterLast())) {
            String plantId = cursor.getString(0);
            String rusName = cursor.getString(1);
            String latName = cursor.getString(2);
            String imagePath = cursor.getString(3);
            String searchData = cursor.getString(4);
            String carantine = cursor.getString(5);
            String copyLink = cursor.getString(6);
            String mine = cursor.getString(7);
            String photoName = cursor.getString(8);
            if (matchesFilter(query, filter, searchData)) {
                PlantData plant = new PlantData();
                plant.setPlantId(Integer.parseInt(plantId));
                plant.setRusName(rusName);
                plant.setLatName(latName);
                plant.setImagePath(imagePath);
                plant.setSearchData(searchData);
                // Null columns are normalised before the plant is returned: quarantine, status and
                // photo name become "", and the copy link becomes "0".
                if (carantine == null)
                    plant.setQuarantine("");
                else
                    plant.setQuarantine(carantine);
                if (copyLink == null)
                    plant.setPlantCopyLink("0");
                else
                    plant.setPlantCopyLink(copyLink);
                if (mine == null)
                    plant.setMyPlants("");
                else plant.setMyPlants(mine);
                if (photoName == null) {
                    plant.setPhotoName("");
                } else {
                    plant.setPhotoName(photoName);
                    // encryptPhotoName runs only when a photo name exists; a missing one stays "".
                    plant.encryptPhotoName();
                }
                plants.add(plant);
            }
            cursor.moveToNext();
        }
        cursor.close();
        database.close();
        dbHelper.close();
        return plants;
    }

    /**
     * Takes the plants searchPlantsAsync finds, one at a time.
     */
    public interface PlantListener {
        void publishPlant(PlantData plant);
    }

    /**
     * Runs the same selection, filtering and null handling as searchPlants, but hands each match
     * to the listener as soon as it is built instead of collecting a list. The listener is called
     * on the caller's thread before the next row is read. The helper, database and cursor are kept
     * in fields, which close() also releases.
     */
    public void searchPlantsAsync(int isMy, String query, String filter, PlantListener loadPlantsTask) {
        if (filter.equalsIgnoreCase("Без фильтра")) filter = "";
        String sql;
        if (isMy == 1) {
            sql = "select _id, rusName, latName, imagePath, searchData, carantine, " +
                    "plantCopyLink, myPlants, photoName " +
                    "from rostok_dbname WHERE myPlants=1 OR myPlants=2 ORDER BY rusName ASC";
        } else if (isMy == 3) {
            sql = "select _id, rusName, latName, imagePath, searchData, carantine, " +
                    "plantCopyLink, myPlants, photoName " +
                    "from rostok_dbname WHERE plantCopyLink NOT LIKE '0' AND plantCopyLink IS NOT NULL ORDER BY rusName ASC";
        } else {
            sql = "select _id, rusName, latName, imagePath, searchData, carantine, " +
                    "plantCopyLink, myPlants, photoName " +
                    "from rostok_dbname WHERE plantCopyLink='0' OR plantCopyLink IS NULL ORDER BY rusName ASC";
        }

        // Assigning the fields replaces any helper, database or cursor left from an earlier call.
        dbHelper = new DatabaseHelper(context, "rostok.db3");
        database = dbHelper.getDatabase();
        cursor = database.rawQuery(sql, null);
        cursor.moveToFirst();
        while ((!cursor.isAfterLast())) {
            String plantId = cursor.getString(0);
            String rusName = cursor.getString(1);
            String latName = cursor.getString(2);
            String imagePath = cursor.getString(3);
            String searchData = cursor.getString(4);
            String carantine = cursor.getString(5);
            String copyLink = cursor.getString(6);
            String mine = cursor.getString(7);
            String photoName = cursor.getString(8);
            if (matchesFilter(query, filter, searchData)) {
                PlantData plant = new PlantData();
                plant.setPlantId(Integer.parseInt(plantId));
                plant.setRusName(rusName);
                plant.setLatName(latName);
                plant.setImagePath(imagePath);
                plant.setSearchData(searchData);
                if (carantine == null)
                    plant.setQuarantine("");
                else
                    plant.setQuarantine(carantine);
                if (copyLink == null)
                    plant.setPlantCopyLink("0");
                else
                    plant.setPlantCopyLink(copyLink);
                if (mine == null)
                    plant.setMyPlants("");
                else plant.setMyPlants(mine);
                if (photoName == null) {
                    plant.setPhotoName("");
                } else {
                    plant.setPhotoName(photoName);
                    plant.encryptPhotoName();
                }
                loadPlantsTask.publishPlant(plant);
            }
            cursor.moveToNext();
        }
        cursor.close();
        database.close();
        dbHelper.close();
    }

    //для синхронизации БД
    public ItemList<PlantData> getAllPlants() {
        // Returns every copy row, meaning a copy link that is set and not "0", with all text
        // columns, for the sync code; replaceAllPlants uses this list to know which rows to
        // delete. Each text column except quarantine, photo name and photo link goes through
        // orEmpty, so it comes back as "" rather than null.
        ItemList<PlantData> plants = new ItemList<>();
        DatabaseHelper dbHelper = new DatabaseHelper(context, "rostok.db3");
        SQLiteDatabase database = dbHelper.getDatabase();
        String query = "select _id, rusName, latName, plantAnalog, shortInfo, plantFamily, generalDescription, " + "kinds, watering, climate, fertilize, cutting, replanting, reproduction, "
                + "problems, benefits, toxicity, careTips, sourceLink, searchData, "
                + "myPlants, freqWatering, freqSpray, freqCut, freqFertilizing, freqTransplant, "
                + "dateWatering, dateSpraing, dateCutting, dateFertilizing, dateReplant, imagePath, stringImage, plantCopyLink, carantine, photoName, photoLink "
                + "from rostok_dbname WHERE plantCopyLink NOT LIKE '0' AND plantCopyLink IS NOT NULL ORDER BY rusName ASC";
        lastQuery = query;
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        while ((!cursor.isAfterLast())) {
            PlantData plant = new PlantData();
            plant.setPlantId(cursor.getInt(0));
            String rusName = orEmpty(cursor.getString(1));
            plant.setRusName(rusName);
            String latName = orEmpty(cursor.getString(2));
            plant.setLatName(latName);
            plant.setPlantAnalog(orEmpty(cursor.getString(3)));
            plant.setShortInfo(orEmpty(cursor.getString(4)));
            plant.setPlantFamily(orEmpty(cursor.getString(5)));
            plant.setGeneralDescription(orEmpty(cursor.getString(6)));
            plant.setKinds(orEmpty(cursor.getString(7)));
            plant.setWatering(orEmpty(cursor.getString(8)));
            plant.setClimate(orEmpty(cursor.getString(9)));
            plant.setFertilize(orEmpty(cursor.getString(10)));
            plant.setCutting(orEmpty(cursor.getString(11)));
            plant.setReplanting(orEmpty(cursor.getString(12)));
            plant.setReproduction(orEmpty(cursor.getString(13)));
            plant.setProblems(orEmpty(cursor.getString(14)));
            plant.setBenefits(orEmpty(cursor.getString(15)));
            plant.setToxicity(orEmpty(cursor.getString(16)));
            plant.setCareTips(orEmpty(cursor.getString(17)));
            plant.setSourceLink(orEmpty(cursor.getString(18)));
            plant.setSearchData(orEmpty(cursor.getString(19)));
            plant.setMyPlants(orEmpty(cursor.getString(20)));
            plant.setFreqWatering(orEmpty(cursor.getString(21)));
            plant.setFreqSpray(orEmpty(cursor.getString(22)));
            plant.setFreqCut(orEmpty(cursor.getString(23)));
            plant.setFreqFertilizing(orEmpty(cursor.getString(24)));
            plant.setFreqTransplant(orEmpty(cursor.getString(25)));
            plant.setDateWatering(orEmpty(cursor.getString(26)));
            plant.setDateSpraying(orEmpty(cursor.getString(27)));
            plant.setDateCutting(orEmpty(cursor.getString(28)));
            plant.setDateFertilizing(orEmpty(cursor.getString(29)));
            plant.setDateReplant(orEmpty(cursor.getString(30)));
            plant.setImagePath(orEmpty(cursor.getString(31)));
            plant.setStringImage(orEmpty(cursor.getString(32)));
            String plantCopyLink = orEmpty(cursor.getString(33));
            plant.setPlantCopyLink(plantCopyLink);

            // encryptFields runs after the text fields and copy link are set and before the
            // quarantine and photo fields, which are set afterwards.
            plant.encryptFields();

            String carantine = cursor.getString(34);
            if (carantine == null) carantine = "100";
            plant.setQuarantine(carantine);
            plant.setPhotoName(cursor.getString(35));
            plant.setPhotoLink(cursor.getString(36));
            plants.add(plant);
            cursor.moveToNext();
        }
        cursor.close();
        database.close();
        dbHelper.close();
        return plants;
    }

    /**
     * Reads every column of one row by _id in the same order as getAllPlants. encrypt decides
     * whether encryptFields runs; duplicatePlant passes false. When no row matches, an empty
     * PlantData is returned.
     */
    public PlantData getPlantById(int plantId, boolean encrypt) {
        DatabaseHelper dbHelper = new DatabaseHelper(context, "rostok.db3");
        SQLiteDatabase database = dbHelper.getDatabase();
        PlantData plant = new PlantData();
        String query = "select _id, rusName, latName, plantAnalog, shortInfo, plantFamily, generalDescription, " + "kinds, watering, climate, fertilize, cutting, replanting, reproduction, "
                + "problems, benefits, toxicity, careTips, sourceLink, searchData, "
                + "myPlants, freqWatering, freqSpray, freqCut, freqFertilizing, freqTransplant, "
                + "dateWatering, dateSpraing, dateCutting, dateFertilizing, dateReplant, imagePath, stringImage, plantCopyLink, carantine, photoName, photoLink "
                + "from rostok_dbname WHERE _id=" + plantId;
        lastQuery = query;
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        while ((!cursor.isAfterLast())) {
            plant.setPlantId(cursor.getInt(0));
            String rusName = orEmpty(cursor.getString(1));
            plant.setRusName(rusName);
            String latName = orEmpty(cursor.getString(2));
            plant.setLatName(latName);
            plant.setPlantAnalog(orEmpty(cursor.getString(3)));
            plant.setShortInfo(orEmpty(cursor.getString(4)));
            plant.setPlantFamily(orEmpty(cursor.getString(5)));
            plant.setGeneralDescription(orEmpty(cursor.getString(6)));
            plant.setKinds(orEmpty(cursor.getString(7)));
            plant.setWatering(orEmpty(cursor.getString(8)));
            plant.setClimate(orEmpty(cursor.getString(9)));
            plant.setFertilize(orEmpty(cursor.getString(10)));
            plant.setCutting(orEmpty(cursor.getString(11)));
            plant.setReplanting(orEmpty(cursor.getString(12)));
            plant.setReproduction(orEmpty(cursor.getString(13)));
            plant.setProblems(orEmpty(cursor.getString(14)));
            plant.setBenefits(orEmpty(cursor.getString(15)));
            plant.setToxicity(orEmpty(cursor.getString(16)));
            plant.setCareTips(orEmpty(cursor.getString(17)));
            plant.setSourceLink(orEmpty(cursor.getString(18)));
            plant.setSearchData(orEmpty(cursor.getString(19)));
            plant.setMyPlants(orEmpty(cursor.getString(20)));
            plant.setFreqWatering(orEmpty(cursor.getString(21)));
            plant.setFreqSpray(orEmpty(cursor.getString(22)));
            plant.setFreqCut(orEmpty(cursor.getString(23)));
            plant.setFreqFertilizing(orEmpty(cursor.getString(24)));
            plant.setFreqTransplant(orEmpty(cursor.getString(25)));
            plant.setDateWatering(orEmpty(cursor.getString(26)));
            plant.setDateSpraying(orEmpty(cursor.getString(27)));
            plant.setDateCutting(orEmpty(cursor.getString(28)));
            plant.setDateFertilizing(orEmpty(cursor.getString(29)));
            plant.setDateReplant(orEmpty(cursor.getString(30)));
            plant.setImagePath(orEmpty(cursor.getString(31)));
            plant.setStringImage(orEmpty(cursor.getString(32)));
            String plantCopyLink = orEmpty(cursor.getString(33));
            plant.setPlantCopyLink(plantCopyLink);
            if (encrypt) plant.encryptFields();
            String carantine = cursor.getString(34);
            if (carantine == null) carantine = "100";
            plant.setQuarantine(carantine);
            plant.setPhotoName(cursor.getString(35));
            plant.setPhotoLink(cursor.getString(36));
            cursor.moveToNext();
        }
        cursor.close();
        database.close();
        dbHelper.close();
        return plant;
    }

    /**
     * Finds a row's _id by Russian name and copy link; a link of "0" or the text "null" selects
     * the base row, stored with "0" or NULL. When several rows match, the last one read wins.
     * copyLink must not be null.
     */
    public int getPlantId(String rusName, String copyLink) {
        // -100, as getLastId gives for an empty table, when no row matches.
        quarantine = "-100";
        DatabaseHelper dbHelper = new DatabaseHelper(context, "rostok.db3");
        SQLiteDatabase database = dbHelper.getDatabase();
        String query;
        String[] queryArgs;
        if (copyLink.equalsIgnoreCase("0") || copyLink.equalsIgnoreCase("null")) {
            query = "select _id from rostok_dbname WHERE rusName LIKE ? AND plantCopyLink LIKE ? OR " +
                    "rusName LIKE ? AND plantCopyLink IS NULL";
            queryArgs = new String[]{String.valueOf(rusName), copyLink, String.valueOf(rusName)};
        } else {
            query = "select _id from rostok_dbname WHERE rusName LIKE ? AND plantCopyLink LIKE ?";
            queryArgs = new String[]{String.valueOf(rusName), copyLink};
        }
        Cursor cursor = database.rawQuery(query, queryArgs);
        cursor.moveToFirst();
        while ((!cursor.isAfterLast())) {
            quarantine = cursor.getString(0);
            cursor.moveToNext();
        }
        database.close();
        cursor.close();
        // _id is read as a string and parsed, so a normal integer id such as "12" returns 12.
        return Integer.parseInt(quarantine);
    }

    /**
     * Returns the largest _id in the table, or -100 when the table is empty.
     */
    public int getLastId() {
        DatabaseHelper dbHelper = new DatabaseHelper(context, "rostok.db3");
        SQLiteDatabase database = dbHelper.getDatabase();
        int plantId = -100;
        String query = "SELECT _id FROM rostok_dbname ORDER BY _id DESC LIMIT 1";
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        while ((!cursor.isAfterLast())) {
            plantId = cursor.getInt(0);
            cursor.moveToNext();
        }
        cursor.close();
        database.close();
        dbHelper.close();
        return plantId;
    }

    /**
     * Returns base plants in the collection: rows with myPlants 1 or 2 whose copy link is null or
     * empty. TextUtils.isEmpty does not treat "0" as empty, so rows stored with "0" are left out.
     * The copy-link test runs in Java because the query itself does not filter on it.
     */
    public ItemList<PlantData> getDuePlants() {
        ItemList<PlantData> plants = new ItemList<>();
        DatabaseHelper dbHelper = new DatabaseHelper(context, "rostok.db3");
        SQLiteDatabase database = dbHelper.getDatabase();
        String query = "select _id, rusName, latName, plantCopyLink, myPlants, carantine, "
                + "dateWatering, dateSpraing, dateCutting, dateFertilizing, dateReplant, imagePath "
                + "from rostok_dbname WHERE myPlants=1 OR myPlants=2";

        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        while ((!cursor.isAfterLast())) {
            String link = cursor.getString(3);
            if (TextUtils.isEmpty(link)) {
                PlantData plant = new PlantData();
                plant.setPlantId(cursor.getInt(0));
                String rusName = cursor.getString(1);
                plant.setRusName(rusName);
                String latName = cursor.getString(2);
                plant.setLatName(latName);
                plant.setPlantCopyLink(link);
                plant.setMyPlants(cursor.getString(4));
                plant.setQuarantine(cursor.getString(5));
                plant.setDateWatering(orEmpty(cursor.getString(6)));
                plant.setDateSpraying(orEmpty(cursor.getString(7)));
                plant.setDateCutting(orEmpty(cursor.getString(8)));
                plant.setDateFertilizing(orEmpty(cursor.getString(9)));
                plant.setDateReplant(orEmpty(cursor.getString(10)));
                plant.setImagePath(orEmpty(cursor.getString(11)));
                plants.add(plant);
            }
            cursor.moveToNext();
        }
        cursor.close();
        database.close();
        dbHelper.close();
        return plants;
    }

    /**
     * Returns a 7-item array: the five frequencies after encryptFields, then latName and the copy
     * link, with NULL given as "0". When the watering value is null, equal to the configured null
     * value or shorter than 5 characters, all five are replaced by the null frequency, even if the
     * other four were valid.
     */
    public String[] getFrequencies(int plantId) {
        DatabaseHelper dbHelper = new DatabaseHelper(context, "rostok.db3");
        SQLiteDatabase database = dbHelper.getDatabase();
        groups = new ArrayList<>();
        String query = "select freqWatering, freqSpray, freqCut, freqFertilizing, freqTransplant, latName, plantCopyLink from rostok_dbname WHERE _id=" + plantId;
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        while ((!cursor.isAfterLast())) {
            String freqWatering = cursor.getString(0);
            String freqSpray = cursor.getString(1);
            String freqCut = cursor.getString(2);
            String freqFertilizing = cursor.getString(3);
            String freqTransplant = cursor.getString(4);
            String latName = cursor.getString(5);
            String plantCopyLink = cursor.getString(6);
            if (plantCopyLink == null) plantCopyLink = "0";

            String nullValue = defaults.getNullValue();
            if (freqWatering == null || freqWatering.equalsIgnoreCase(nullValue) || freqWatering.length() < 5) {
                freqWatering = defaults.getNullFrequency();
                freqSpray = freqWatering;
                freqCut = freqWatering;
                freqFertilizing = freqWatering;
                freqTransplant = freqWatering;
            }

            PlantData plant = new PlantData();
            plant.setFreqWatering(freqWatering);
            plant.setFreqSpray(freqSpray);
            plant.setFreqCut(freqCut);
            plant.setFreqFertilizing(freqFertilizing);
            plant.setFreqTransplant(freqTransplant);
            plant.encryptFields();

            frequencies = new String[]{plant.getFreqWatering(), plant.getFreqSpray(), plant.getFreqCut(), plant.getFreqFertilizing(), plant.getFreqTransplant(), latName, plantCopyLink};

            cursor.moveToNext();
        }
        cursor.close();
        database.close();
        dbHelper.close();
        return frequencies;
    }

    /**
     * Builds labelled info for one plant. Labels come from a string resource array indexed by
     * column, so it needs at least as many entries as the 15 selected columns. Each non-empty
     * column adds its label to names and a one-item list to groups, with names appended last. When
     * a column contains id_link, the info of the plant it refers to is returned instead.
     */
    public ArrayList<ArrayList<String>> getPlantInfo(int plantId) {
        DatabaseHelper dbHelper = new DatabaseHelper(context, "rostok.db3");
        SQLiteDatabase database = dbHelper.getDatabase();
        ArrayList<String> arrayNames = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.plant_info_array)));
        groups = new ArrayList<>();
        names = new ArrayList<>();
        String select = "select toxicity, plantAnalog, plantFamily, generalDescription, kinds, " + "watering, climate, fertilize, cutting, replanting, "
                + "reproduction, problems, benefits, careTips, sourceLink"
                + " from rostok_dbname WHERE _id=" + plantId;
        lastQuery = select;
        Cursor cursor = database.rawQuery(select, null);
        cursor.moveToFirst();
        while ((!cursor.isAfterLast())) {
            int cols = cursor.getColumnCount();
            for (int col = 0; col < cols; col++) {
                group = new ArrayList<>();
                String info = cursor.getString(col);
                if (info == null || info.equalsIgnoreCase("")) continue;

                names.add(arrayNames.get(col));
                if (info.contains("id_link")) {
                    // parseInfo clears groups, group and names, so whatever was gathered for this
                    // plant is replaced by the referenced plant's info. It needs the open
                    // database, which is why cursor, database and helper are closed only after it
                    // returns.
                    groups = parseInfo(database, info, arrayNames);
                    cursor.close();
                    database.close();
                    dbHelper.close();
                    return groups;
                }
                group.add(info);
                groups.add(group);
            }
            cursor.moveToNext();
        }
        cursor.close();
        database.close();
        dbHelper.close();

        groups.add(names);
        return groups;
    }

    /**
     * Maps null to "" so the PlantData fields read with it are never null.
     */
    private String orEmpty(String string) {
        return string == null ? "" : string;
    }

    /**
     * Notes a change of the general daily reminder in the log: 1 cancelled, 2 set.
     */
    public void logAlarmEvent(int action) {
        // Any action other than 1 is logged as the reminder being set.
        AppLogger.log("alarm", action == 1 ? "general reminder cancelled" : "general reminder set");
    }
}
