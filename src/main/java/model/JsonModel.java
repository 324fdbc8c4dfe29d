/*
 * Base for objects that fill themselves from a JSONObject and write themselves back. Subclasses
 * implement fromJson and toJson and use the protected helpers, which turn a missing or null key
 * into null, zero or a fallback instead of an exception. readList and writeList nest other
 * JsonModel types as JSON arrays, and every element is made through its no-argument constructor.
 */
package model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An object read from and written to JSON. Lists of models are kept under a key as a JSON array.
 */
public abstract class JsonModel {

    private boolean loaded;

    public JsonModel() {
    }

    public JsonModel(JSONObject json) throws JSONException, IllegalAccessException, InstantiationException {
        fromJson(json);
    }

    public abstract void fromJson(JSONObject json) throws JSONException, IllegalAccessException, InstantiationException;

    public abstract JSONObject toJson() throws JSONException;

    protected void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * Null when the key is missing or holds null.
     */
    protected String readString(JSONObject json, String key) {
        // isNull is true both for an absent key and for a JSON null, so both give null. A number
        // gives its text, so 5 gives "5".
        return json.isNull(key) ? null : json.optString(key);
    }

    /**
     * 0 when the key is missing or holds no number.
     */
    protected int readInt(JSONObject json, String key) {
        // A decimal value is cut to its whole part, so 2.7 gives 2.
        return json.optInt(key);
    }

    /**
     * The fallback when the key is missing or holds null.
     */
    protected Boolean readBoolean(JSONObject json, String key, Boolean fallback) {
        // A value that is present but not a boolean, such as 1, gives false rather than the
        // fallback.
        return json.isNull(key) ? fallback : Boolean.valueOf(json.optBoolean(key));
    }

    /**
     * Null when the key holds no array; each element becomes a new item of the given type.
     */
    protected <T extends JsonModel> ItemList<T> readList(JSONObject json, String key, Class<T> type)
            throws JSONException, IllegalAccessException, InstantiationException {
        final JSONArray array = json.optJSONArray(key);
        if (array == null) {
            return null;
        }
        final ItemList<T> list = new ItemList<>();
        for (int i = 0; i < array.length(); i++) {
            // Each element gets a fresh instance of type. An element that is not an object makes
            // getJSONObject throw JSONException, and the whole read fails.
            final T item = type.newInstance();
            item.fromJson(array.getJSONObject(i));
            list.add(item);
        }
        return list;
    }

    /**
     * A null list leaves the key out.
     */
    protected void writeList(JSONObject json, String key, ItemList<? extends JsonModel> list) throws JSONException {
        if (list == null) {
            return;
        }
        // An empty list is still written, as [], so reading it back gives an empty list rather
        // than null.
        final JSONArray array = new JSONArray();
        for (JsonModel item : list) {
            array.put(item.toJson());
        }
        json.put(key, array);
    }
}
