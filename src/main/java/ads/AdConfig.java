/*
 * Contract for ad targeting and pacing settings: user age limits, EEA and personalization flags,
 * content rating, loading delay and frequency, copyable between implementations.
 */
package ads;

import model.Copyable;

public interface AdConfig extends Copyable<AdConfig> {
    int getMinAllowedAge();

    void setUserInEea(Boolean val);

    void setPersonalizationAllowed(Boolean val);

    Boolean getUserInEea();

    int getUserAge();

    Boolean getPersonalizationAllowed();

    Boolean getUseMaxAdContentRating();

    int getAdultAge();

    void setAdLoadingDelay(int adLoadingDelay);

    int getAdLoadingDelay();

    int getFrequency();

    void setUserAge(int age);
}
