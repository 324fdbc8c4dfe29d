/*
 * Base for settings objects kept as one JSON string in shared preferences. load reads the stored
 * text, parses it and hands it to readJson; it falls back to setDefaults when nothing is stored or
 * the text is not valid JSON. save collects the fields through writeJson and stores the result
 * under the same key.
 */
package model;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import lifecycle.ActivityHelper;
import media.AppLogger;

/**
 * Settings kept as one JSON text in the app's shared preferences under getStorageKey().
 */
public abstract class JsonModel2 {

    protected abstract String getStorageKey();

    protected abstract void readJson(JSONObject json);

    protected abstract void writeJson(JSONObject json) throws JSONException;

    /**
     * Called by load when nothing readable is stored.
     */
    protected void setDefaults() {
    }

    public void load() {
        final String text = getPreferences().getString(getStorageKey(), null);
        if (text == null) {
            setDefaults();
            return;
        }
        try {
            readJson(new JSONObject(text));
        } catch (JSONException e) {
            setDefaults();
        }
    }

    public void save() {
        final JSONObject json = new JSONObject();
        try {
            writeJson(json);
            // apply writes to disk in the background, so it returns before the file is written,
            // but later reads in this process already see the new value.
            getPreferences().edit().putString(getStorageKey(), json.toString()).apply();
        } catch (JSONException e) {
            AppLogger.logError(e);
        }
    }

    private static SharedPreferences getPreferences() {
        final Context context = ActivityHelper.getInstance().getContext();
        // This is the file name that the default shared preferences use, so these values share a
        // file with them.
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }
}
