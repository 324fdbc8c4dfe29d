package app.consent3;

import androidx.annotation.RecentlyNonNull;
import androidx.annotation.RecentlyNullable;

/** Denotes parameters that are passed to a ConsentInformation. */
public class ConsentParams {

    private final String userId;

    private final boolean tagForUnderAge;
    private final ConsentConfig debugSettings;

    /** Returns the ConsentConfig or null if not set. */
    @RecentlyNullable
    public ConsentConfig getDebugSettings() {
        return debugSettings;
    }

    /** Returns the tag-for-under-age flag. */
    public boolean getTagForUnderAge() {
        return tagForUnderAge;
    }

    /** Returns the user ID or null if no user ID is set. */
    @RecentlyNullable
    public final String getUserId() {
        return userId;
    }

    /**
     * Package-private and called only from ConsentParamsBuilder.build() with a null token. Values
     * are copied into final fields, so later builder calls do not change this object.
     */
    ConsentParams(ConsentParamsBuilder consentParamsBuilder, ConsentParamsToken token) {
        tagForUnderAge = consentParamsBuilder.tagForUnderAge;
        userId = consentParamsBuilder.userId;
        debugSettings = consentParamsBuilder.debugSettings;
    }

    /** A Builder for creating a {@link ConsentParams}. */
    public static final class ConsentParamsBuilder {

        /**
         * This builder has no setters for tagForUnderAge or userId, so they keep their defaults,
         * false and null.
         */
        private boolean tagForUnderAge;

        private String userId;

        private ConsentConfig debugSettings;

        /**
         * Creates a ConsentParams with the defined properties.
         *
         * @return a ConsentParams object
         */
        @RecentlyNonNull
        public ConsentParams build() {
            return new ConsentParams(this, null);
        }

        /**
         * Sets the consent config for the current consent request.
         *
         * @param debugSettings a ConsentConfig object
         */
        @RecentlyNonNull
        public ConsentParamsBuilder setDebugSettings(ConsentConfig debugSettings) {
            // Null is accepted and makes getDebugSettings() return null.
            this.debugSettings = debugSettings;
            return this;
        }
    }
}
