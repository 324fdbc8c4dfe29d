/*
 * Reads the raw config text again on every load, picks the object under key, and builds T through
 * its public constructor that takes a JSONObject.
 */
package sources;

import app.config.RawConfigSource;

import org.json.JSONObject;

/**
 * The settings that the app's config holds under a key, made into the given type (built from a
 * JSONObject); none when the key is empty or names nothing.
 */
public class KeyedSource<T> {

    protected final Class<T> type;

    protected final String key;

    public KeyedSource(Class<T> type, String key) {
        this.type = type;
        this.key = key;
    }

    public T load() throws Exception {
        // Config text that is not a JSON object throws. A key that holds a value other than an
        // object gives null.
        JSONObject json = new JSONObject(new RawConfigSource().read()).optJSONObject(key);
        return json != null ? create(json) : null;
    }

    protected T create(JSONObject json) throws Exception {
        // A T without a public JSONObject constructor fails with NoSuchMethodException. An
        // exception inside the constructor arrives wrapped in InvocationTargetException.
        return type.getConstructor(JSONObject.class).newInstance(json);
    }
}
