/*
 * Top-level ad configuration read from and written to JSON. It holds settings for the banner,
 * interstitial and native placements, the remote targeting config and a list of house banners.
 * fromJson fills each section from its key, toJson writes only the sections that are set, and
 * copyFrom merges another config into this one.
 */
package ads;

import org.json.JSONException;
import org.json.JSONObject;

import media.JsonUtils;
import model.Copyable;
import model.ItemList;
import model.JsonModel;

public class AdsConfig extends JsonModel implements Copyable<AdsConfig> {

    /**
     * Sections may stay null here; CachedAdsConfig creates them lazily through its getters.
     */
    protected NetworkSettings banner;
    protected NetworkSettings interstitial;
    protected NetworkSettings nativeAd;
    protected RemoteAdConfig config;
    protected ItemList<Banner> banners;

    @Override
    public void fromJson(JSONObject json)
            throws IllegalAccessException, InstantiationException {
        if (json != null)
            try {
                banner = JsonUtils.getObject(json, "banner", NetworkSettings.class);
                interstitial = JsonUtils.getObject(json, "interstitial", NetworkSettings.class);
                nativeAd = JsonUtils.getObject(json, "native", NetworkSettings.class);
                config = JsonUtils.getObject(json, "config", RemoteAdConfig.class);
                banners = readList(json, "banners", Banner.class);
                // Runs only when every read above succeeded. A JSONException leaves this uncalled,
                // with some sections already replaced.
                setLoaded(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
    }

    @Override
    public JSONObject toJson() {
        final JSONObject json = new JSONObject();
        try {
            if (banner != null)
                json.put("banner", banner.toJson());
            if (interstitial != null)
                json.put("interstitial", interstitial.toJson());
            if (nativeAd != null)
                json.put("native", nativeAd.toJson());
            if (config != null)
                json.put("config", config.toJson());
            writeList(json, "banners", banners);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return json;
    }

    /**
     * A null section here adopts the other config's section by reference, so both configs then
     * share that object. An existing section copies field by field instead, and a null section on
     * the other side leaves it as it is.
     */
    public void copyFrom(AdsConfig another) {
        if (another == null)
            return;
        if (this.banner == null)
            this.banner = another.banner;
        else
            this.banner.copyFrom(another.banner);
        if (this.interstitial == null)
            this.interstitial = another.interstitial;
        else
            this.interstitial.copyFrom(another.interstitial);
        if (this.nativeAd == null)
            this.nativeAd = another.nativeAd;
        else
            this.nativeAd.copyFrom(another.nativeAd);
        if (this.config == null)
            this.config = another.config;
        else
            this.config.copyFrom(another.config);

        // The list is shared, not copied, and a null list on the other side keeps the current one.
        if (another.banners != null)
            this.banners = another.banners;
    }
}
