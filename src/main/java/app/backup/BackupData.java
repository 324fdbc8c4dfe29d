/*
 * Holds one backup snapshot: three plant lists, an optional general alarm time and two
 * string-to-string picture maps. It converts to and from a JSONObject through the JsonModel
 * fromJson/toJson pair. BackupManager fills it with setters and calls toJson when backing up, and
 * passes parsed JSON to the JSONObject constructor when restoring. The keys written in toJson and
 * read in fromJson must stay identical, or backups already written will no longer restore.
 */
package app.backup;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.alarm.PlantData;
import model.ItemList;
import model.JsonModel;

import media.JsonUtils;

public class BackupData extends JsonModel {

    /**
     * Filled from the plant store's getAllPlants; on restore it replaces the stored set through
     * replaceAllPlants.
     */
    private ItemList<PlantData> customPlants;

    /**
     * Filled from getDuePlants; on restore it is applied through updateMyPlants.
     */
    private ItemList<PlantData> addedPlants;

    /**
     * Alarm entries, also held as PlantData, read from and written back to the alarm repository.
     */
    private ItemList<PlantData> alarms;

    /**
     * -1 means no general alarm time. The no-argument constructor sets -1, so toJson leaves it out
     * unless a caller sets a time.
     */
    private long generalAlarmTime;

    /**
     * Picture path maps passed together to the picture store's addImagePaths on restore.
     */
    private Map<String, String> maxPicturesMap;
    private Map<String, String> minPicturesMap;

    public BackupData() {
        // Only the alarm time is set here; the lists and maps stay null until their setters run.
        generalAlarmTime = -1L;
    }

    public BackupData(JSONObject jsonObject) throws IllegalAccessException, InstantiationException, JSONException {
        super(jsonObject);
    }

    @Override
    public void fromJson(JSONObject jsonObject) throws IllegalAccessException, InstantiationException, JSONException {
        customPlants = readList(jsonObject, "customPlants", PlantData.class);
        addedPlants = readList(jsonObject, "addedPlants", PlantData.class);
        alarms = readList(jsonObject, "alarms", PlantData.class);

        // A missing key reads back as -1, matching toJson's omission of -1, so a snapshot without
        // a time round-trips to -1.
        generalAlarmTime = jsonObject.optLong("generalAlarmTime", -1L);

        // optJSONObject yields null when the key is absent or is not an object, and that null is
        // what jsonToStringMap receives.
        maxPicturesMap = JsonUtils.jsonToStringMap(jsonObject.optJSONObject("maxPicturesMap"));
        minPicturesMap = JsonUtils.jsonToStringMap(jsonObject.optJSONObject("minPicturesMap"));
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // The list keys match those read by fromJson one for one.
        writeList(jsonObject, "customPlants", customPlants);
        writeList(jsonObject, "addedPlants", addedPlants);
        writeList(jsonObject, "alarms", alarms);

        if (generalAlarmTime != -1L) {
            jsonObject.put("generalAlarmTime", generalAlarmTime);
        }

        // Both maps are always written, unlike the alarm time.
        jsonObject.put("maxPicturesMap", JsonUtils.mapStringToJson(maxPicturesMap));
        jsonObject.put("minPicturesMap", JsonUtils.mapStringToJson(minPicturesMap));
        return jsonObject;
    }

    public ItemList<PlantData> getAddedPlants() {
        return addedPlants;
    }

    public ItemList<PlantData> getAlarms() {
        return alarms;
    }

    public ItemList<PlantData> getCustomPlants() {
        return customPlants;
    }

    public long getGeneralAlarmTime() {
        return generalAlarmTime;
    }

    public Map<String, String> getMaxPicturesMap() {
        return maxPicturesMap;
    }

    public Map<String, String> getMinPicturesMap() {
        return minPicturesMap;
    }

    public void setAddedPlants(ItemList<PlantData> addedPlants) {
        this.addedPlants = addedPlants;
    }

    public void setAlarms(ItemList<PlantData> alarms) {
        this.alarms = alarms;
    }

    public void setCustomPlants(ItemList<PlantData> customPlants) {
        this.customPlants = customPlants;
    }

    public void setGeneralAlarmTime(long generalAlarmTime) {
        this.generalAlarmTime = generalAlarmTime;
    }

    public void setMaxPicturesMap(Map<String, String> maxPicturesMap) {
        this.maxPicturesMap = maxPicturesMap;
    }

    public void setMinPicturesMap(Map<String, String> minPicturesMap) {
        this.minPicturesMap = minPicturesMap;
    }
}
