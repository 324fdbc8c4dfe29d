/*
 * Lists the ad networks the app knows and reports whether each one's SDK is in the app. Most
 * constants override isSdkPresent and cache a Class.forName probe in the available field, so each
 * probe runs at most once. ADMOB and YANDEX cache TRUE without a probe, FENLAVO returns true on
 * every call, and NONE keeps the base false. isAvailable, isEnabled and isSupported all defer to
 * isSdkPresent, except ADMOB's isSupported, which also checks the Android release.
 */
package ads;

import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

public enum AdNetwork {
    NONE,
    ADMOB {
        @Override
        public boolean isSupported() {
            // Needs an API level above LOLLIPOP (21), so 22 or later. On older devices the SDK
            // check is skipped and false is returned.
            return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP
                    ? isSdkPresent() : false;
        }

        @Override
        public boolean isSdkPresent() {
            if (available == null) {
                try {
                    available = Boolean.TRUE;
                } catch (Throwable ex) {
                    available = Boolean.FALSE;
                }
            }
            return available;
        }
    },
    FACEBOOK {
        @Override
        public boolean isSdkPresent() {
            // Null means the probe has not run yet. After the first call the cached Boolean is
            // returned without probing again.
            if (available == null) {
                try {
                    // Class.forName throws when the class is not on the classpath, and the catch
                    // turns that into FALSE.
                    Class.forName("com.facebook.ads.AdSize");
                    available = Boolean.TRUE;
                } catch (Throwable ex) {
                    available = Boolean.FALSE;
                }
            }
            return available;
        }
    },
    @Deprecated
    UNITY {
        @Override
        public boolean isSdkPresent() {
            if (available == null) {
                try {
                    Class.forName("com.unity3d.services.monetization.UnityMonetization");
                    available = Boolean.TRUE;
                } catch (Throwable ex) {
                    available = Boolean.FALSE;
                }
            }
            return available;
        }
    },
    YANDEX {
        @Override
        public boolean isSdkPresent() {
            if (available == null) {
                try {
                    available = Boolean.TRUE;
                } catch (Throwable ex) {
                    available = Boolean.FALSE;
                }
            }
            return available;
        }
    },
    INMOBI {
        @Override
        public boolean isSdkPresent() {
            if (available == null) {
                try {
                    Class.forName("com.inmobi.sdk.InMobiSdk");
                    available = Boolean.TRUE;
                } catch (Throwable ex) {
                    available = Boolean.FALSE;
                }
            }
            return available;
        }
    },
    APPLOVIN {
        @Override
        public boolean isSdkPresent() {
            if (available == null) {
                try {
                    Class.forName("com.applovin.sdk.AppLovinSdk");
                    available = Boolean.TRUE;
                } catch (Throwable ex) {
                    available = Boolean.FALSE;
                }
            }
            return available;
        }
    },
    FENLAVO {
        @Override
        public boolean isSdkPresent() {
            return true;
        }
    };

    /**
     * Cache for each constant: null until first asked, then TRUE or FALSE from then on.
     */
    protected Boolean available;

    /**
     * Matches constant names without regard to case, e.g. "admob" gives ADMOB. Null, empty or
     * unknown names such as "foo" give null instead of throwing.
     */
    public static AdNetwork fromName(String network) {
        if (!TextUtils.isEmpty(network)) {
            try {
                return valueOf(network.toUpperCase(Locale.ROOT));
            } catch (Throwable ex) {
            }
        }
        return null;
    }

    public boolean isAvailable() {
        return isSdkPresent();
    }

    public boolean isEnabled() {
        return isSdkPresent();
    }

    public boolean isSupported() {
        return isSdkPresent();
    }

    public boolean isSdkPresent() {
        return false;
    }

}
