/*
 * Read-only getters for the ads config and the user's age and consent flags; each implementation
 * decides where each value comes from.
 */
package adconfig;

/**
 * The ads config and the user's consent and age, as the ad networks' start-up reads them.
 */
public interface ConfigProvider {

    boolean isConfigAllowed();

    boolean isCheckerAllowed();

    boolean isAgeRatingEnabled();

    int getAdultAge();

    int getUserAge();

    boolean isUnderAgeOfConsent();

    boolean isChildDirected();

    boolean isNonPersonalizedAds();

    boolean isGdprApplicable();
}
