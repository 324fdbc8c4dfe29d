/*
 * Converts between org.json values and plain Java collections, builds JsonModel objects by
 * reflection, and packs a list of week-day flags into a string of digits and back. Every method is
 * static and keeps no state. Null input mostly yields an empty result instead of an exception.
 * getObject and parseContainer both make an instance through a no-argument constructor and then
 * let fromJson fill it, so any JsonModel they build needs such a constructor.
 */
package media;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import model.JsonModel;

/**
 * Conversions between org.json values and maps, lists and JsonModel objects.
 */
public final class JsonUtils {

    /**
     * A null object gives an empty map.
     */
    public static Map<String, String> jsonToStringMap(JSONObject json) {
        final Map<String, String> map = new HashMap<>();
        if (json != null) {
            final Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                final String key = keys.next();
                // optString turns every value into text, so a number or a nested object is stored
                // as its JSON text rather than failing.
                map.put(key, json.optString(key));
            }
        }
        return map;
    }

    /**
     * A null map gives an empty object.
     */
    public static JSONObject mapStringToJson(Map<String, String> map) {
        return map == null ? new JSONObject() : new JSONObject(map);
    }

    /**
     * A null array gives an empty list.
     */
    public static List<String> jsonToStringList(JSONArray array) {
        final List<String> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // The same conversion applies to array elements: the array [1, true] gives "1" and
                // "true".
                list.add(array.optString(i));
            }
        }
        return list;
    }

    /**
     * Null when the key holds no object.
     */
    public static <T extends JsonModel> T getObject(JSONObject json, String key, Class<T> type)
            throws JSONException, IllegalAccessException, InstantiationException {
        final JSONObject value = json.optJSONObject(key);
        if (value == null) {
            return null;
        }
        // newInstance needs an accessible no-argument constructor; when there is none, the caller
        // gets IllegalAccessException or InstantiationException.
        final T item = type.newInstance();
        item.fromJson(value);
        return item;
    }

    /**
     * Builds the JsonModel class named by className from the JSON text. A class that can't be
     * made is reported as a JSONException.
     */
    public static JsonModel parseContainer(String json, String className) throws JSONException {
        try {
            // forName loads the class by its fully qualified name. A class that exists but is not
            // a JsonModel fails the cast, and that is reported as a JSONException too.
            final JsonModel container = (JsonModel) Class.forName(className).newInstance();
            container.fromJson(new JSONObject(json));
            return container;
        } catch (ReflectiveOperationException | ClassCastException e) {
            // The new exception carries only the text of e.toString(), not the original exception
            // as its cause.
            throw new JSONException(e.toString());
        }
    }

    /**
     * Week days are stored as one '1' or '0' per day; null or empty text gives null.
     */
    public static List<Boolean> parseWeekDays(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        final List<Boolean> days = new ArrayList<>();
        for (int i = 0; i < text.length(); i++) {
            // Any character other than '1' counts as false, so "1010000" gives true, false, true
            // and then four false.
            days.add(text.charAt(i) == '1');
        }
        return days;
    }

    public static String formatWeekDays(List<Boolean> days) {
        final StringBuilder text = new StringBuilder();
        for (Boolean day : days) {
            // Null entries are written as '0', so the text always has one digit per entry, and
            // parseWeekDays reads those entries back as false.
            text.append(Boolean.TRUE.equals(day) ? '1' : '0');
        }
        return text.toString();
    }
}
