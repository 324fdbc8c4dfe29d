/*
 * Holds the backup preferences and maps them to and from one JSON object kept under a fixed
 * storage key through the JsonModel2 base. The preferences are the on/off switch, the interval,
 * the SD-card flag, cloud credentials, a version number, and the last-run time per destination
 * (local, Dropbox, Drive). readJson and writeJson are the only translation between fields and
 * JSON, and setDefaults is the only path here that calls save. The fluent setters return this, so
 * several changes can be chained before the caller saves.
 */
package app.backup3;

import android.text.TextUtils;

import com.dropbox.core.android.AuthActivity;

import org.json.JSONException;
import org.json.JSONObject;

import model.JsonModel2;

public class BackupSettings extends JsonModel2 {

    protected boolean enabled;

    protected boolean cloudFileUploaded;

    protected long backupInterval;

    protected long backupVersion;

    protected long dropBoxLastTime;
    protected long localLastTime;

    protected boolean sdCardEnabled;

    protected String dropboxAccessToken;

    protected String driveAccountName;
    protected long driveLastTime;

    /**
     * Loading starts inside the constructor, so a caller never needs a separate load step.
     */
    public BackupSettings() {
       load();
    }

    /**
     * Setters change memory only; nothing in this class saves except setDefaults.
     */
    public BackupSettings setDriveLastTime(long driveLastTime) {
        this.driveLastTime = driveLastTime;
        return this;
    }

    public BackupSettings setDropBoxLastTime(long dropBoxLastTime) {
        this.dropBoxLastTime = dropBoxLastTime;
        return this;
    }

    public BackupSettings setLocalLastTime(long localLastTime) {
        this.localLastTime = localLastTime;
        return this;
    }

    @Override
    protected String getStorageKey() {
        // Stored data is looked up by this key; a different value would no longer find previously
        // saved settings.
        return "ARH_KEY";
    }

    @Override
    protected void readJson(JSONObject o) {
        // optBoolean, optLong and optString yield false, 0 and "" for absent keys. As a result, an
        // older stored object lacking newer fields loads with those values instead of throwing.
        enabled = o.optBoolean("is_enabled");
        backupInterval = o.optLong("backupInterval");
        dropboxAccessToken = o.optString("dropbox_access_token");
        sdCardEnabled = o.optBoolean("sd_card_enabled");
        cloudFileUploaded = o.optBoolean("cloud_file_uploaded");
        backupVersion = o.optLong("backup_version");
        driveAccountName = o.optString("drive_account_name");
        localLastTime = o.optLong("localLastTime");
        driveLastTime = o.optLong("driveLastTime");
        // Key names here must match writeJson exactly, or the value is silently lost on the next
        // load.
        dropBoxLastTime = o.optLong("dropBoxLastTime");
    }

    @Override
    protected void setDefaults() {
        enabled = false;
        sdCardEnabled = false;
        cloudFileUploaded = false;
        backupInterval = 0;
        save();
    }

    @Override
    protected void writeJson(JSONObject o) throws JSONException {
        o.put("is_enabled", enabled);
        o.put("backupInterval", backupInterval);
        // In org.json, putting a null value removes the key. A cleared token is therefore absent
        // on reload and comes back as "", which hasDropboxToken treats as no token.
        o.put("dropbox_access_token", dropboxAccessToken);
        o.put("sd_card_enabled", sdCardEnabled);
        o.put("cloud_file_uploaded", cloudFileUploaded);

        o.put("backup_version", backupVersion);
        o.put("drive_account_name", driveAccountName);
        o.put("localLastTime", localLastTime);
        o.put("driveLastTime", driveLastTime);
        o.put("dropBoxLastTime", dropBoxLastTime);
    }

    /**
     * The value is in milliseconds and matches one of the BackupInterval periods; 0 means "never".
     */
    public long getInterval() {
        return backupInterval;
    }

    public String getDriveAccountName() {
        return driveAccountName;
    }

    public long getDriveLastTime() {
        return driveLastTime;
    }

    public long getDropBoxLastTime() {
        return dropBoxLastTime;
    }

    public String getDropboxAccessToken() {
        return dropboxAccessToken;
    }

    public long getLocalLastTime() {
        return localLastTime;
    }


    /**
     * Null and "" both count as no account, which covers the "" that optString returns for a
     * missing key.
     */
    public boolean hasDriveAccount() {
        return !TextUtils.isEmpty(driveAccountName);
    }

    public boolean hasDropboxToken() {
        return !TextUtils.isEmpty(dropboxAccessToken);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isSdCardEnabled() {
        return sdCardEnabled;
    }

    /**
     * Also nulls the Dropbox SDK's static AuthActivity.result along with the in-memory token.
     */
    public BackupSettings clearDropboxToken() {
        AuthActivity.result = null;
        this.dropboxAccessToken = null;
        return this;
    }

    /**
     * Sets the switch and the interval together in one call.
     */
    public BackupSettings configure(long interval, boolean enabled) {
        this.enabled = enabled;
        backupInterval = interval;
        return this;
    }

    public BackupSettings setDriveAccountName(String driveAccountName) {
        this.driveAccountName = driveAccountName;
        return this;
    }

    public BackupSettings setDropboxAccessToken(String dropboxAccessToken) {
        this.dropboxAccessToken = dropboxAccessToken;
        return this;
    }

    public BackupSettings setSdCardEnabled(boolean sdCardEnabled) {
        this.sdCardEnabled = sdCardEnabled;
        return this;
    }
}
