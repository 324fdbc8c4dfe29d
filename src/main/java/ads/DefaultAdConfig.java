/*
 * Local AdConfig with fixed defaults. Its setters ignore null and reject or clamp out-of-range
 * numbers, so the fields never hold null. copyFrom pulls every setting from another AdConfig
 * through these setters, so values the source leaves unset do not displace the ones here.
 */
package ads;

public class DefaultAdConfig implements AdConfig {

    private int adLoadingDelay = 10;
    /**
     * -1 marks an unset age. setUserAge and setMinAllowedAge ignore negative values, so once an
     * age is set it cannot go back to -1.
     */
    private int userAge = -1;
    private int minAllowedAge = -1;
    private int adultAge = 21;
    private Boolean userInEea = false;
    private Boolean personalizationAllowed = true;
    private Boolean useMaxAdContentRating = false;
    private int frequency = 30;

    @Override
    public int getMinAllowedAge() {
        return minAllowedAge;
    }

    @Override
    public void setUserInEea(Boolean val) {
        if (val != null)
            userInEea = val;
    }

    @Override
    public void setPersonalizationAllowed(Boolean val) {
        if (val != null)
            personalizationAllowed = val;
    }

    @Override
    public Boolean getUserInEea() {
        return userInEea == null ? false : userInEea;
    }

    @Override
    public int getUserAge() {
        return userAge;
    }

    @Override
    public Boolean getPersonalizationAllowed() {
        return personalizationAllowed == null ? true : personalizationAllowed;
    }

    @Override
    public Boolean getUseMaxAdContentRating() {
        return useMaxAdContentRating == null ? false : useMaxAdContentRating;
    }

    @Override
    public int getAdultAge() {
        return adultAge;
    }

    public void setAdultAge(int adultAge) {
        // Values of 14 or less are ignored; e.g. -1 from a reset RemoteAdConfig keeps 21.
        if (adultAge > 14)
            this.adultAge = adultAge;
    }

    public void setFrequency(int value) {
        // Floors at 30: setFrequency(10) stores 30, setFrequency(60) stores 60.
        frequency = Math.max(value, 30);
    }

    public void setMinAllowedAge(int value) {
        if (value > -1)
            minAllowedAge = value;
    }

    public void setUseMaxAdContentRating(Boolean value) {
        if (value != null)
            useMaxAdContentRating = value;
    }

    @Override
    public void copyFrom(AdConfig another) {
        if (another == null)
            return;
        setAdLoadingDelay(another.getAdLoadingDelay());
        setUserAge(another.getUserAge());
        setMinAllowedAge(another.getMinAllowedAge());
        setAdultAge(another.getAdultAge());
        setUserInEea(another.getUserInEea());
        setPersonalizationAllowed(another.getPersonalizationAllowed());
        setUseMaxAdContentRating(another.getUseMaxAdContentRating());
        setFrequency(another.getFrequency());
    }

    @Override
    public void setAdLoadingDelay(int adLoadingDelay) {
        // Floors the delay at 10, so setAdLoadingDelay(3) stores 10.
        this.adLoadingDelay = Math.max(adLoadingDelay, 10);
    }

    @Override
    public int getAdLoadingDelay() {
        return adLoadingDelay;
    }

    @Override
    public int getFrequency() {
        return frequency;
    }

    @Override
    public void setUserAge(int age) {
        if (age > -1)
            userAge = age;
    }
}
