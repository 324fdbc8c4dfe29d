// Stand-in for Firebase's app options (Firebase is not served here): the builder keeps the ids it
// is given.
package com.google.firebase;

public final class FirebaseOptions {

    private String gcmSenderId;
    private String applicationId;
    private String apiKey;
    private String databaseUrl;
    private String gaTrackingId;
    private String projectId;

    public static final class Builder {
        private final FirebaseOptions options = new FirebaseOptions();

        public Builder setGcmSenderId(String gcmSenderId) {
            options.gcmSenderId = gcmSenderId;
            return this;
        }

        public Builder setApplicationId(String applicationId) {
            options.applicationId = applicationId;
            return this;
        }

        public Builder setApiKey(String apiKey) {
            options.apiKey = apiKey;
            return this;
        }

        public Builder setDatabaseUrl(String databaseUrl) {
            options.databaseUrl = databaseUrl;
            return this;
        }

        public Builder setGaTrackingId(String gaTrackingId) {
            options.gaTrackingId = gaTrackingId;
            return this;
        }

        public Builder setProjectId(String projectId) {
            options.projectId = projectId;
            return this;
        }

        public FirebaseOptions build() {
            // Hands back the builder's own object unchecked, so later setters still change it;
            // Firebase builds a new object and requires an application id.
            return options;
        }
    }
}
