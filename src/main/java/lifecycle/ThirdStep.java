/*
 * The consent-saving step. accept marks consent as personalised, EEA or not according to the
 * stored flag, resets the synced version and reloads the consent manager.
 */
package lifecycle;

import app.consent.ConsentManager;
import app.privacy.ConsentManager.ConsentStatus;
import app.privacy.ConsentSettings;

/**
 * The policy text: accepting stores the consent for the current version, personalised in or out
 * of the EEA as the region check found.
 */
public class ThirdStep extends Step {

    @Override
    public int getId() {
        return 4;
    }

    @Override
    public void accept() {
        ConsentManager manager = ConsentManager.getInstance();
        ConsentSettings info = manager.getConsentInfo();
        info.setConsentStatus(info.isEeaConsent() ? ConsentStatus.PERSONALIZED_EEA : ConsentStatus.PERSONALIZED);
        // The status, version reset and reload all happen before super.accept advances the flow.
        manager.syncVersion().reset();
        manager.load();
        super.accept();
    }
}
