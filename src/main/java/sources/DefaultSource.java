/*
 * Wraps KeyedSource so that load gives an object even when the key holds no settings.
 */
package sources;

import org.json.JSONObject;

/**
 * Like KeyedSource, but always has settings: empty ones, so every value takes its default, when
 * the config holds none under the key.
 */
public class DefaultSource<T> extends KeyedSource<T> {

    public DefaultSource(Class<T> type, String key) {
        super(type, key);
    }

    @Override
    public T load() throws Exception {
        T settings = super.load();
        // create never returns null, so this load never returns null; failures still throw.
        return settings != null ? settings : create(new JSONObject());
    }
}
