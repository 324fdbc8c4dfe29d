/*
 * Wraps a JSONObject of sync keys behind named getters. withKeys swaps the whole object and
 * returns this for chaining, and until it is called every getter reads an empty object.
 */
package app.sync;

import org.json.JSONObject;

/**
 * The ids of the sync service, read from the sync keys of the app's config as they stand; a key
 * that is missing gives "".
 */
public class SyncConfig {

    private JSONObject keys = new JSONObject();

    public SyncConfig withKeys(JSONObject keys) {
        // A null argument is stored as it is, and the getters then throw NullPointerException.
        this.keys = keys;
        return this;
    }

    public String getSenderId() {
        return keys.optString("senderId");
    }

    public String getApplicationId() {
        return keys.optString("applicationId");
    }

    public String getApiKey() {
        return keys.optString("apiKey");
    }

    public String getDatabaseUrl() {
        return keys.optString("databaseUrl");
    }

    public String getTrackingId() {
        return keys.optString("trackingId");
    }

    public String getProjectId() {
        return keys.optString("projectId");
    }
}
