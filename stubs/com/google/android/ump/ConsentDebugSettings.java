// Stand-in for the User Messaging Platform debug settings (not served here). Every device counts
// as a test device, so the debug geography always applies.
package com.google.android.ump;

import android.content.Context;

public class ConsentDebugSettings {

    /** The debug geography value for a user inside the EEA. */
    static final int DEBUG_GEOGRAPHY_EEA = 1;

    final int debugGeography;

    private ConsentDebugSettings(Builder builder) {
        debugGeography = builder.debugGeography;
    }

    public static class Builder {
        private int debugGeography;

        public Builder(Context context) {
        }

        public Builder setDebugGeography(int geography) {
            debugGeography = geography;
            return this;
        }

        /**
         * The id is ignored here; the library applies the debug geography only to devices added
         * this way.
         */
        public Builder addTestDeviceHashedId(String hashedId) {
            return this;
        }

        public ConsentDebugSettings build() {
            return new ConsentDebugSettings(this);
        }
    }
}
