// Stand-in for the User Messaging Platform request parameters (not served here).
package com.google.android.ump;

/**
 * Carries only debug settings, lacking the library's under-age-of-consent tag.
 */
public class ConsentRequestParameters {

    final ConsentDebugSettings consentDebugSettings;

    private ConsentRequestParameters(Builder builder) {
        consentDebugSettings = builder.consentDebugSettings;
    }

    public static class Builder {
        private ConsentDebugSettings consentDebugSettings;

        public Builder setConsentDebugSettings(ConsentDebugSettings settings) {
            consentDebugSettings = settings;
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters(this);
        }
    }
}
