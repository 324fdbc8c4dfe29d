/*
 * Consent task with no lookup: it finishes at once with UNKNOWN_EEA when eeaOnly is set, otherwise
 * with PERSONALIZED.
 */
package app.consent2;

import app.privacy.ConsentManager;

public class StaticConsentTask extends ConsentTask {

    private final boolean eeaOnly;

    public StaticConsentTask(ConsentManager consentManager, boolean eeaOnly) {
        super(consentManager);
        this.eeaOnly = eeaOnly;
    }

    @Override
    protected void execute() {
        setResult(eeaOnly ? ConsentManager.ConsentStatus.UNKNOWN_EEA : ConsentManager.ConsentStatus.PERSONALIZED);
        finish();
    }

    @Override
    public boolean isReady() {
        return true;
    }


}
