/*
 * One house banner entry from the config: an id that CachedAdsConfig compares with installed
 * package names, plus link, image, details, language list, type, width and height. fromJson and
 * toJson use the same keys, so a written banner reads back the same.
 */
package ads;

import org.json.JSONException;
import org.json.JSONObject;

import model.JsonModel;

public final class Banner extends JsonModel {
    public String type;
    public String languages;
    public String bannerId;
    public String link;
    public String imageUrl;
    public String details;
    public int width;
    public int height;

    public Banner() {

    }

    @Override
    public void fromJson(JSONObject json) {
        if (json != null) {
            try {
                bannerId = readString(json, "id");
                link = readString(json, "link");
                imageUrl = readString(json, "image");
                details = readString(json, "details");
                languages = readString(json, "languages");
                // A banner without a type key gets the literal "type", so it still passes the
                // non-empty type check in CachedAdsConfig.loadBanners.
                if (json.has("type")) {
                    type = json.getString("type");
                } else {
                    type = "type";
                }
                width = readInt(json, "width");
                height = readInt(json, "height");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // JSONObject.put drops a null value, so unset string fields are left out rather than
            // written as null.
            json.put("id", bannerId);
            json.put("link", link);
            json.put("image", imageUrl);
            json.put("details", details);
            json.put("languages", languages);
            json.put("type", type);
            json.put("width", width);
            json.put("height", height);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return json;
    }

    @Override
    public String toString() {
        return "Banner{" +
                "id='" + bannerId + '\'' +
                ", link='" + link + '\'' +
                ", image='" + imageUrl + '\'' +
                ", details='" + details + '\'' +
                ", languages='" + languages + '\'' +
                ", type='" + type + '\'' +
                ", width=" + width +
                ", height=" + height +
                '}';
    }
}
