/*
 * Holds one alarm entry: a key, two plant names and a time, all kept as strings. It converts the
 * entry to and from a JSON object under the keys "id", "rus", "lat" and "time";
 * AlarmRepository.getAlarms builds these entries from alarm_table rows.
 */
package app.alarm;

import model.JsonModel;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmItem extends JsonModel {
    private String id; // значение ключевого поля alarm_table
    private String rusName; // русское название растения
    private String latName; // латинское название растения
    private String time; // время будильника

    public AlarmItem() { }

    @Override
    public void fromJson(JSONObject json) {
        // optString gives an empty string for an absent key, so a partial object leaves no field
        // null.
        id = json.optString("id");
        rusName = json.optString("rus");
        latName = json.optString("lat");
        time = json.optString("time");
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // In org.json, put with a null value removes the key, so a field left null is missing from
        // the output.
        json.put("id", id);
        json.put("rus", rusName);
        json.put("lat", latName);
        json.put("time", time);

        return json;
    }


    // Геттеры
    public String getId() { return id; }
    public String getRusName() { return rusName; }
    public String getTime() { return time; }


    public AlarmItem(String _id, String _rusName, String _latName, String _time) {
        super();

        id = _id;
        rusName = _rusName;
        latName = _latName;
        time = _time;
    }

}
