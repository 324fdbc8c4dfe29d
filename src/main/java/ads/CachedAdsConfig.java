/*
 * Adds lazy section creation and a filtered house-banner list to AdsConfig. Each getter creates an
 * empty section on first use, so callers never get null, and getConfig also resets a new
 * RemoteAdConfig to its defaults. loadBanners keeps the configured banners for apps not installed
 * on the device that match the device language, and caches the result. isInQueue and the enabled
 * checks read through those getters.
 */
package ads;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import media.CollectionUtils;
import model.ItemList;

/**
 * Excluded from Java serialization. Once loadBanners fills this list it stays cached, and neither
 * fromJson nor copyFrom clears it. An empty result is recomputed on every call.
 */
public final class CachedAdsConfig extends AdsConfig {

    transient private ItemList<Banner> filteredBanners;

    @Override
    public void fromJson(JSONObject json)
            throws IllegalAccessException, InstantiationException {
        super.fromJson(json);
    }

    /**
     * Every section is created through its getter first, so this object never takes over another's
     * settings objects. copyFrom still shares the queue list.
     */
    @Override
    public void copyFrom(AdsConfig another) {
        if (another == null)
            return;
        getBanner().copyFrom(another.banner);
        getInterstitial().copyFrom(another.interstitial);
        getNative().copyFrom(another.nativeAd);
        getConfig().copyFrom(another.config);
        if (another.banners != null)
            this.banners = another.banners;
    }

    public NetworkSettings getBanner() {
        if (banner == null)
            banner = new NetworkSettings();
        return banner;
    }

    /**
     * A new RemoteAdConfig holds 0 and null until reset sets the defaults: delay 10, ages -1,
     * frequency 30.
     */
    public RemoteAdConfig getConfig() {
        if (config == null) {
            config = new RemoteAdConfig();
            config.reset();
        }
        return config;
    }

    /**
     * Load banners from config
     *
     * @return list of not installed app banners or empty list
     */
    public ItemList<Banner> loadBanners(Context context) {
        if (CollectionUtils.isEmpty(filteredBanners)) {
            filteredBanners = new ItemList<>();
            try {
                Set<String> localPackages = new HashSet<>();
                // Collects the package names of installed apps that are not system apps. If the
                // package manager call fails, the set stays empty and no banner is dropped as
                // installed.
                try {
                    List<ApplicationInfo> packages =
                            context.getPackageManager().getInstalledApplications(0);
                    for (ApplicationInfo applicationInfo : packages) {
                        if (isUserApp(applicationInfo)) {
                            localPackages.add(applicationInfo.packageName);
                        }
                    }
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }

                Map<String, Banner> allLanguageBanners = new HashMap<>();
                Map<String, Banner> currentLanguageBanners = new HashMap<>();
                String currentLanguage = Locale.getDefault().getLanguage();
                if (CollectionUtils.isNotEmpty(banners)) {
                    for (Banner banner : banners) {
                        // A banner's id is compared with these package names, and a banner whose
                        // app is already installed is skipped.
                        boolean isNotInstalledApp = !localPackages.contains(banner.bannerId);
                        boolean hasAdType = !TextUtils.isEmpty(banner.type);
                        boolean hasLanguages = !TextUtils.isEmpty(banner.languages);
                        // Both checks match substrings. A banner whose languages contain "all"
                        // goes to the shared map. Otherwise, one that contains the device language
                        // code, such as "en" in "en,de", goes to the local map. Within one map, a
                        // later banner replaces an earlier one of the same type.
                        if (isNotInstalledApp && hasAdType && hasLanguages) {
                            if (banner.languages.contains("all")) {
                                allLanguageBanners.put(banner.type, banner);
                            } else if (banner.languages.contains(currentLanguage)) {
                                currentLanguageBanners.put(banner.type, banner);
                            }
                        }
                    }
                    // Local banners override shared ones of the same type, so one banner is left
                    // per type. Example with device language en: A{type x, all} and B{type x,
                    // en,de} give only B, while C{type y, all} is also kept. HashMap iteration
                    // leaves the list order unspecified.
                    allLanguageBanners.putAll(currentLanguageBanners);
                    filteredBanners.addAll(allLanguageBanners.values());
                }
            } catch (Throwable ex) {
            }
        }
        return filteredBanners;
    }

    public NetworkSettings getInterstitial() {
        if (interstitial == null)
            interstitial = new NetworkSettings();
        return interstitial;
    }

    public NetworkSettings getNative() {
        if (nativeAd == null)
            nativeAd = new NetworkSettings();
        return nativeAd;
    }

    /**
     * True when any of the three sections is enabled and lists the network. A disabled section
     * never counts.
     */
    public boolean isInQueue(AdNetwork network) {
        if (getBanner().isQueued(network))
            return true;
        if (getInterstitial().isQueued(network))
            return true;
        if (getNative().isQueued(network))
            return true;
        return false;
    }

    public boolean isBannerEnabled() {
        return getBanner().isEnabled();
    }

    public boolean isInterstitialEnabled() {
        return getInterstitial().isEnabled();
    }

    // Neither a system app nor an updated system app
    boolean isUserApp(ApplicationInfo ai) {
        // Example: flags with FLAG_SYSTEM set give false, and an ordinary installed app with
        // neither bit gives true.
        int mask = ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;
        return (ai.flags & mask) == 0;
    }
}
