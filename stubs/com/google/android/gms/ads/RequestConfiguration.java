// Stand-in for the Google Mobile Ads SDK request configuration (play-services-ads, not served here).
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the SDK's class, this one has no getters, so a built configuration can be read back only
 * through toBuilder().
 */
public class RequestConfiguration {

    public static final String MAX_AD_CONTENT_RATING_G = "G";
    public static final String MAX_AD_CONTENT_RATING_PG = "PG";
    public static final String MAX_AD_CONTENT_RATING_T = "T";
    public static final String MAX_AD_CONTENT_RATING_MA = "MA";
    public static final int TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE = 1;
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1;

    private final List<String> testDeviceIds;
    private final String maxAdContentRating;
    private final int tagForUnderAgeOfConsent;
    private final int tagForChildDirectedTreatment;

    private RequestConfiguration(Builder b) {
        testDeviceIds = new ArrayList<>(b.testDeviceIds);
        maxAdContentRating = b.maxAdContentRating;
        tagForUnderAgeOfConsent = b.tagForUnderAgeOfConsent;
        tagForChildDirectedTreatment = b.tagForChildDirectedTreatment;
    }

    public Builder toBuilder() {
        return new Builder()
                .setTestDeviceIds(testDeviceIds)
                .setMaxAdContentRating(maxAdContentRating)
                .setTagForUnderAgeOfConsent(tagForUnderAgeOfConsent)
                .setTagForChildDirectedTreatment(tagForChildDirectedTreatment);
    }

    public static class Builder {
        private List<String> testDeviceIds = new ArrayList<>();
        private String maxAdContentRating;
        // -1: not specified
        private int tagForUnderAgeOfConsent = -1;
        private int tagForChildDirectedTreatment = -1;

        public Builder setTestDeviceIds(List<String> ids) {
            testDeviceIds = ids;
            return this;
        }

        public Builder setMaxAdContentRating(String rating) {
            maxAdContentRating = rating;
            return this;
        }

        public Builder setTagForUnderAgeOfConsent(int tag) {
            tagForUnderAgeOfConsent = tag;
            return this;
        }

        public Builder setTagForChildDirectedTreatment(int tag) {
            tagForChildDirectedTreatment = tag;
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(this);
        }
    }
}
