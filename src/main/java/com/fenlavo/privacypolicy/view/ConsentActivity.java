/*
 * Runs the privacy flow with a ConsentHelper as its only flow step. Step id 5 shows the policy
 * text screen, and accept, decline and back on it go to the helper instead of the base class
 * steps.
 */
package com.fenlavo.privacypolicy.view;

import lifecycle.ConsentHelper;
import lifecycle.Step;

public class ConsentActivity extends PrivacyPolicyActivity {

    protected ConsentHelper consentHelper;

    @Override
    protected void handleBackStep(Step step) {
        if (step.getId() == 5) {
            getConsentHelper().goBack();
        } else {
            super.handleBackStep(step);
        }
    }

    public ConsentHelper getConsentHelper() {
        if (consentHelper == null) {
            consentHelper = new ConsentHelper();
        }
        return consentHelper;
    }

    @Override
    public void navigateTo(Step step) {
        // Ids other than 5 show nothing, since the base navigation is not called.
        if (step.getId() == 5) {
            showFragment(createPolicyTextFragment(), false, PolicyTextFragment.TAG);
        }
    }

    @Override
    protected void init() {
        stepController.initialize(this, new Step[]{getPolicyStep()}, new Step[]{getConsentHelper()});
    }

    @Override
    public void onAccept() {
        getConsentHelper().accept();
    }

    @Override
    public void onDecline() {
        getConsentHelper().decline();
    }

}
