package app.consent3;

import android.content.Context;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.internal.consent_sdk.zzbx;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Denotes debug settings that are passed to a {@link ConsentInformation} through {@link ConsentParams}.
 */
public class ConsentConfig {

    private final int debugGeography;

    private final boolean debugEnabled;

    /**
     * Package-private, so instances come from ConsentConfigBuilder.build(), which passes a null
     * token. Only the builder's debug geography is copied; the test device ids are used in build()
     * and not kept.
     */
    ConsentConfig(boolean debugEnabled, ConsentConfigBuilder consentConfigBuilder, ConsentConfigToken token) {
        this.debugEnabled = debugEnabled;
        debugGeography = consentConfigBuilder.debugGeography;
    }

    /** Returns the debug geography. */
    public int getDebugGeography() {
        return debugGeography;
    }

    /** Returns true if the debug is enabled. */
    public boolean getDebugEnabled() {
        return debugEnabled;
    }

    /** Builder for creating a {@link ConsentConfig}. */
    public static class ConsentConfigBuilder {

        private final Context context;
        /**
         * Stays 0 when setDebugGeography is never called.
         */
        private int debugGeography = 0;
        private final List<String> testDeviceIds = new ArrayList<>();
        private boolean forceDebug;

        /**
         * Initializes the builder with the application context, which is used for the debug check in
         * {@link #build()}.
         */
        public ConsentConfigBuilder(@RecentlyNonNull Context context) {
            // Keeps the application context, not the one passed in, so the builder does not hold
            // on to an activity.
            this.context = context.getApplicationContext();
        }

        /**
         * Adds a test device id.
         */
        @RecentlyNonNull
        public ConsentConfigBuilder addTestDeviceId(@RecentlyNonNull String testDeviceId) {
            // Order and duplicates do not matter; build() only checks whether this device's id is
            // in the list.
            testDeviceIds.add(testDeviceId);
            return this;
        }

        /**
         * Creates a {@link ConsentConfig} with defined properties.
         */
        @RecentlyNonNull
        public ConsentConfig build() {
            Collection<String> deviceIds = testDeviceIds;
            // Debug is on if any one holds: zzbx.zzb() returns true, the id from zzbx.zza(context)
            // was added as a test id, or forceDebug, which defaults to false.
            boolean debugEnabled = zzbx.zzb() || deviceIds.contains(zzbx.zza(context)) || forceDebug;

            return new ConsentConfig(debugEnabled, this, null);
        }

        /**
         * Sets the debug geography for this device.
         *
         * @param geography the debug geography
         */
        @RecentlyNonNull
        public ConsentConfigBuilder setDebugGeography(int geography) {
            debugGeography = geography;
            return this;
        }
    }
}
