/*
 * Builds one SettingsConfig copy of the given JSON in the constructor and returns that same object
 * from every getConfig call.
 */
package config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings as a source gives them.
 */
public class SettingsProvider {

    private final SettingsConfig config;

    public SettingsProvider(JSONObject json) throws JSONException {
        config = new SettingsConfig(json);
    }

    public SettingsConfig getConfig() {
        return config;
    }
}
