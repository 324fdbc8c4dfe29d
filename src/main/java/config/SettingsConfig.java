/*
 * Copies the given JSON object by writing it out and parsing it back, so later changes to the
 * source do not reach this copy.
 */
package config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's settings values, as one JSON object.
 */
public class SettingsConfig extends JSONObject {

    public SettingsConfig(JSONObject json) throws JSONException {
        super(json.toString());
    }
}
