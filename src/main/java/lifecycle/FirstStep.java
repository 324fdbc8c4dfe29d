/*
 * Marks the terms of use as accepted in the consent settings, then moves to the next step.
 */
package lifecycle;

import app.consent.ConsentManager;

/**
 * The policy list: accepting it accepts the terms of use; declining closes the screen.
 */
public class FirstStep extends Step {

    @Override
    public int getId() {
        return 2;
    }

    @Override
    public void accept() {
        ConsentManager.getInstance().getConsentInfo().setTermsOfUseAccepted(true);
        super.accept();
    }
}
