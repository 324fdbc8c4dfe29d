// Stand-in for the Google Mobile Ads SDK ad request (play-services-ads, not served here).
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class AdRequest {

    public static class Builder {
        private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();

        /** Extras for one mediation adapter, e.g. {"npa": "1"} for AdMobAdapter. */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            // Only stored here; nothing ever sends a request.
            networkExtras.put(adapterClass, extras);
            return this;
        }
    }
}
