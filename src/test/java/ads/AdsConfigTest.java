/*
 * Checks CachedAdsConfig in three ways: reading its sections and user config, merging one config
 * into another, and choosing house banners. The configs are written as lenient JSON with unquoted
 * keys and single quotes, which org.json's JSONObject accepts.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdsConfigTest {

    /**
     * Builds a config only through fromJson, the same path that the round-trip check uses.
     */
    private static CachedAdsConfig parse(String json) throws Exception {
        CachedAdsConfig config = new CachedAdsConfig();
        config.fromJson(new JSONObject(json));
        return config;
    }

    @Test
    public void parsesSectionsQueuesAndConfig() throws Exception {
        // The test expects queue names matched regardless of case, with unknown names such as
        // nosuch dropped.
        CachedAdsConfig config = parse("{banner:{enabled:true,queue:['yandex','nosuch','InMobi']},"
                + "native:{enabled:false,queue:['ADMOB']},config:{userAge:12,adultAge:18,userInEea:true}}");
        assertEquals(List.of(AdNetwork.YANDEX, AdNetwork.INMOBI), config.getBanner().getQueue());
        assertTrue(config.isBannerEnabled() && config.isInQueue(AdNetwork.INMOBI));
        // ADMOB, listed only in the disabled native section, must not count as queued; with no
        // interstitial section, interstitial is off.
        assertFalse(config.isInterstitialEnabled() || config.isInQueue(AdNetwork.ADMOB));
        assertEquals(12, config.getConfig().getUserAge());
        // Min allowed age stays -1 even though adultAge is 18, and personalization stays null when
        // it is not given.
        assertEquals(-1, config.getConfig().getMinAllowedAge());
        assertNull(config.getConfig().getPersonalizationAllowed());
        // Serializing, parsing and serializing again must give the same text.
        assertEquals(config.toJson().toString(), parse(config.toJson().toString()).toJson().toString());
    }

    @Test
    public void mergeTakesTheOthersValuesAndDefaultsKeepTheirFloors() throws Exception {
        CachedAdsConfig config = parse("{banner:{enabled:false,queue:['ADMOB']},config:{userAge:30}}");
        NetworkSettings banner = config.getBanner();
        config.copyFrom(parse("{banner:{enabled:true,queue:['YANDEX']},config:{adLoadingDelay:3,frequency:5,adultAge:-1}}"));
        // copyFrom keeps the same banner object and replaces its contents, so a reference taken
        // before the merge sees the new queue.
        assertEquals(banner, config.getBanner());
        assertEquals(List.of(AdNetwork.YANDEX), banner.getQueue());
        // The source has no userAge, so the target's 30 becomes -1: a missing value counts as
        // unset and is not kept.
        assertEquals(-1, config.getConfig().getUserAge());
        // A source delay of 3 is expected to read back as 10.
        assertEquals(10, config.getConfig().getAdLoadingDelay());

        DefaultAdConfig defaults = new DefaultAdConfig();
        defaults.setUserAge(40);
        defaults.copyFrom(config.getConfig());
        // Merged into defaults, the config's -1 ages leave the default userAge of 40 and give an
        // adultAge of 21.
        assertEquals(40, defaults.getUserAge());
        assertEquals(21, defaults.getAdultAge());
        // frequency is expected to come out as 30, and userInEea reads false when it was never
        // set.
        assertEquals(30, defaults.getFrequency());
        assertFalse(defaults.getUserInEea());
    }

    @Test
    public void houseBannersAreForAppsNotInstalledOnePerType() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        // The shadow package manager now reports this package as installed, so its banner must be
        // left out.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        Locale locale = Locale.getDefault();
        // German makes de the language that the lists are matched against; the old locale is
        // restored before the assertions.
        Locale.setDefault(Locale.GERMAN);
        CachedAdsConfig config = parse("{banners:["
                + "{id:'com.example.installed',type:'tall',languages:'all'},"
                + "{id:'com.example.a',type:'square',languages:'all'},"
                + "{id:'com.example.b',type:'square',languages:'en,de'},"
                + "{id:'com.example.c',type:'wide',languages:'fr'},"
                + "{id:'com.example.d',type:'wide',languages:'all'}]}");
        List<String> ids = new ArrayList<>();
        for (Banner banner : config.loadBanners(RuntimeEnvironment.getApplication()))
            ids.add(banner.bannerId);
        Locale.setDefault(locale);
        // Natural string order makes the comparison independent of the order that loadBanners
        // returns.
        ids.sort(null);
        // Only one of the two square banners, b, is kept; c is French only; d is the sole wide
        // one.
        assertEquals(List.of("com.example.b", "com.example.d"), ids);
    }
}
