/*
 * AdConfig as delivered in the remote JSON, where the flags may be null and -1 marks an unset age.
 * fromJson fills missing keys with the same defaults that reset sets, and toJson leaves out values
 * equal to those defaults. The setters clamp ages at -1, delay at 10 and frequency at 30, but
 * store null flags as given. copyFrom pulls every value from another AdConfig through these
 * setters.
 */
package ads;

import org.json.JSONObject;

import model.JsonModel;

public class RemoteAdConfig extends JsonModel implements AdConfig {

    private static final String KEY_USER_AGE = "userAge";
    private static final String KEY_MIN_ALLOWED_AGE = "minAllowedAge";
    private static final String KEY_ADULT_AGE = "adultAge";
    private static final String KEY_USER_IN_EEA = "userInEea";
    private static final String KEY_PERSONALIZATION_ALLOWED = "personalizationAllowed";
    private static final String KEY_USE_MAX_AD_CONTENT_RATING = "useMaxAdContentRating";
    private static final String KEY_FREQUENCY = "frequency";
    private int adLoadingDelay;
    private int userAge;
    private int minAllowedAge;
    private int adultAge;
    private Boolean userInEea;
    private Boolean personalizationAllowed;
    private Boolean useMaxAdContentRating;
    private int frequency;

    /**
     * Leaves the ints at 0 and the flags null until fromJson or reset runs.
     */
    public RemoteAdConfig() {

    }

    @Override
    public int getMinAllowedAge() {
        return minAllowedAge;
    }

    @Override
    public void setUserInEea(Boolean val) {
        userInEea = val;
    }

    @Override
    public void fromJson(JSONObject json) {
        if (json != null) {
            // Values are stored as read, without the setters' clamping, so a JSON frequency of 5
            // stays 5 while setFrequency(5) would store 30.
            adLoadingDelay = json.optInt("adLoadingDelay",
                    10);
            userAge = json.optInt(KEY_USER_AGE, -1);
            minAllowedAge = json.optInt(KEY_MIN_ALLOWED_AGE, -1);
            adultAge = json.optInt(KEY_ADULT_AGE, -1);
            frequency = json.optInt(KEY_FREQUENCY, 30);
            // Absent flags become null rather than false, so a missing flag stays distinct from an
            // explicit false.
            userInEea = readBoolean(json, KEY_USER_IN_EEA,
                    null);
            personalizationAllowed = readBoolean(json,
                    KEY_PERSONALIZATION_ALLOWED, null);
            useMaxAdContentRating = readBoolean(json,
                    KEY_USE_MAX_AD_CONTENT_RATING, null);
        }
    }

    @Override
    public JSONObject toJson() {
        final JSONObject json = new JSONObject();
        try {
            // Defaults are left out so a round trip restores them: delay 10, ages of -1 and a
            // frequency of 0 or less are skipped, and fromJson reads back 10, -1 and 30. A new
            // object's frequency of 0 therefore comes back as 30.
            if (adLoadingDelay != 10)
                json.put("adLoadingDelay", adLoadingDelay);
            if (userAge > -1)
                json.put(KEY_USER_AGE, userAge);
            // Always written, even when it is -1.
            json.put(KEY_MIN_ALLOWED_AGE, minAllowedAge);
            if (adultAge > -1)
                json.put(KEY_ADULT_AGE, adultAge);
            if (frequency > 0)
                json.put(KEY_FREQUENCY, frequency);
            // JSONObject.put drops null, so null flags are left out and read back as null.
            json.put(KEY_USER_IN_EEA, userInEea);
            json.put(KEY_PERSONALIZATION_ALLOWED, personalizationAllowed);
            json.put(KEY_USE_MAX_AD_CONTENT_RATING, useMaxAdContentRating);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return json;
    }

    /**
     * Matches the fromJson fallbacks, giving the same state as parsing an empty object.
     */
    protected void reset() {
        adLoadingDelay = 10;
        userAge = -1;
        minAllowedAge = -1;
        adultAge = -1;
        frequency = 30;
        userInEea = null;
        personalizationAllowed = null;
        useMaxAdContentRating = null;
    }

    public void setAdultAge(int adultAge) {
        // Anything below -1 becomes -1; e.g. -5 gives -1 and 18 stays 18.
        this.adultAge = Math.max(adultAge, -1);
    }

    public void setFrequency(int value) {
        frequency = Math.max(value, 30);
    }

    public void setMinAllowedAge(int value) {
        minAllowedAge = Math.max(value, -1);
    }

    public void setUseMaxAdContentRating(Boolean value) {
        useMaxAdContentRating = value;
    }

    @Override
    public void setPersonalizationAllowed(Boolean val) {
        personalizationAllowed = val;
    }

    @Override
    public Boolean getUserInEea() {
        return userInEea;
    }

    /**
     * Unlike in DefaultAdConfig, null flags and ages of -1 from the source overwrite the values
     * here. Copying a DefaultAdConfig therefore brings in adultAge 21 and non-null flags.
     */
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
    public int getUserAge() {
        return userAge;
    }

    @Override
    public Boolean getPersonalizationAllowed() {
        return personalizationAllowed;
    }

    @Override
    public Boolean getUseMaxAdContentRating() {
        return useMaxAdContentRating;
    }

    @Override
    public int getAdultAge() {
        return adultAge;
    }

    @Override
    public void setAdLoadingDelay(int adLoadingDelay) {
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
        this.userAge = Math.max(age, -1);
    }
}
