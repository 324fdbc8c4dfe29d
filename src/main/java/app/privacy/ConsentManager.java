/*
 * Picks the consent task from the consent type a subclass gives. The other getters are defaults
 * that subclasses may override, and each task is built with this manager as its argument.
 */
package app.privacy;

import app.consent2.ConsentInfoTask;
import app.consent2.ConsentTask;
import app.consent2.StaticConsentTask;
import app.consent2.VendorConsentTask;

/**
 * Says how the user's consent region is worked out: the consent type picks the task, and the
 * debug geography and test device feed it.
 */
public abstract class ConsentManager {

    /**
     * Stored by ordinal (PrivacySettingsImpl), so the order must never change.
     */
    public enum ConsentStatus {
        UNKNOWN, UNKNOWN_EEA, NON_PERSONALIZED_EEA, PERSONALIZED, PERSONALIZED_EEA, PERSONALIZED_TEMP
    }

    public abstract String getConsentType();

    /**
     * 0 leaves the region to the service; 1 asks for the EEA, 2 for outside it.
     */
    public int getDebugGeography() {
        return 0;
    }

    public String getTestDeviceId() {
        return null;
    }

    public String getVendorUrl() {
        return "https://adservice.google.com/getconfig/pubvendors";
    }

    /**
     * "UMP" asks the User Messaging Platform, "VENDOR" the vendor endpoint; "EEA" answers
     * UNKNOWN_EEA and any other type PERSONALIZED without a lookup.
     */
    public ConsentTask createTask() {
        // String.valueOf turns a null type into "null", so the switch never sees null. A missing
        // type falls to the default branch, which builds StaticConsentTask with false.
        switch (String.valueOf(getConsentType())) {
            case "UMP":
                return new ConsentInfoTask(this);
            case "VENDOR":
                return new VendorConsentTask(this);
            default:
                return new StaticConsentTask(this, "EEA".equals(getConsentType()));
        }
    }
}
