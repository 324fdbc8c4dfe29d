/*
 * Settings for one placement: an enabled flag and an ordered queue of ad networks, kept in JSON
 * under the enabled and queue keys. isQueued reports a network as taking part only while the
 * placement is enabled.
 */
package ads;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import model.Copyable;
import model.JsonModel;

public class NetworkSettings extends JsonModel implements Copyable<NetworkSettings> {


    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_QUEUE = "queue";
    private boolean enabled;
    private List<AdNetwork> queue = new ArrayList<>();


    @Override
    public void fromJson(JSONObject json) {
        if (json != null)
            try {
                // A missing key reads as false, so a section without it stays disabled.
                enabled = json.optBoolean(KEY_ENABLED);
                JSONArray queueJson = json.optJSONArray(KEY_QUEUE);
                // A missing or empty array keeps the current queue. Unknown names are dropped:
                // ["admob", "foo", "INMOBI"] gives [ADMOB, INMOBI]. The list is assigned only
                // after the loop, so a failure partway through leaves the old queue.
                if (queueJson != null && queueJson.length() != 0) {
                    List<AdNetwork> list = new ArrayList<>();
                    for (int i = 0; i < queueJson.length(); i++) {
                        AdNetwork adType = AdNetwork.fromName(queueJson.getString(i));
                        if (adType != null)
                            list.add(adType);
                    }
                    queue = list;
                }
                setLoaded(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
    }

    @Override
    public JSONObject toJson() {
        final JSONObject json = new JSONObject();
        try {
            json.put(KEY_ENABLED, enabled);
            if (queue != null) {
                JSONArray queueJson = new JSONArray();
                for (AdNetwork network : queue) {
                    // Writes upper-case constant names, which fromName reads back.
                    queueJson.put(network.name());
                }
                json.put(KEY_QUEUE, queueJson);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return json;
    }

    public List<AdNetwork> getQueue() {
        if (queue == null)
            queue = new ArrayList<>();
        return queue;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isQueued(AdNetwork network) {
        if (isEnabled())
            return getQueue().contains(network);
        return false;
    }

    @Override
    public void copyFrom(NetworkSettings source) {
        if (source == null)
            return;
        this.enabled = source.enabled;
        // Shares the source's queue list, so later changes made through getQueue on either object
        // show up in both.
        this.queue = source.queue;
    }
}
