/*
 * Hosts the privacy consent flow and swaps fragments in one container as a StepController moves
 * through steps. onCreate defaults the result to cancelled, then hands the controller this
 * activity as its PrivacyView, the policy step, and the first, dialog and third steps. The
 * activity answers view callbacks by building the layout, toggling progress, showing the fragment
 * for a step id and finishing. Fragment callbacks go back to steps: list buttons to the first
 * step, the amount to the dialog step, text buttons to the third step.
 */
package com.fenlavo.privacypolicy.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import consent.ConsentIds;
import consent.ConsentLayouts;
import app.consent.ConsentManager;

import lifecycle.DefaultStepController;
import lifecycle.DialogStep;
import lifecycle.FirstStep;
import lifecycle.PolicyStep;
import lifecycle.Step;
import lifecycle.StepController;
import lifecycle.ThirdStep;

import privacyui.PrivacyView;

public class PrivacyPolicyActivity extends AppCompatActivity implements
        PolicyListFragment.PolicyListListener,
        AmountPickerFragment.AmountSelectionListener,
        PolicyTextFragment.PolicyActionListener,
        PrivacyView {

    protected PolicyStep policyStep;

    protected Step firstStep;
    protected DialogStep dialogStep;
    protected Step thirdStep;

    protected ProgressBar progressBar;
    protected View contentView;

    protected StepController stepController;

    {
        // Runs in the instance initializer, before onCreate, so init can use the controller. A
        // subclass override of createStepController therefore runs before that subclass's fields
        // are initialized.
        stepController = createStepController();
    }

    public DialogStep getDialogStep() {
        // The lazy getters keep a single instance per step, so the object passed to the controller
        // in init is the same one that later accept, decline and back calls reach.
        if (dialogStep == null) {
            dialogStep = new DialogStep();
        }
        return dialogStep;
    }

    protected AmountPickerFragment createCircleFragment() {
        return new AmountPickerFragment();
    }

    public PolicyStep getPolicyStep() {
        if (policyStep == null) {
            policyStep = new PolicyStep();
        }
        return policyStep;
    }

    protected PolicyTextFragment createPolicyTextFragment() {
        return new PolicyTextFragment();
    }

    public Step getThirdStep() {
        if (thirdStep == null) {
            thirdStep = new ThirdStep();
        }
        return thirdStep;
    }

    protected StepController createStepController() {
        return new DefaultStepController();
    }

    protected PolicyListFragment createPolicyListFragment() {
        return new PolicyListFragment();
    }

    public Step getFirstStep() {
        if (firstStep == null) {
            firstStep = new FirstStep();
        }
        return firstStep;
    }

    protected void handleBackStep(Step step) {
        // Id 3 declines the dialog step, 4 moves the third step back, and 2 declines the first
        // step. Any other id falls through to the default back handling.
        switch (step.getId()) {
            case 3:
                getDialogStep().decline();
                break;
            case 4:
                getThirdStep().goBack();
                break;
            case 2:
                getFirstStep().decline();
                break;
            default:
                super.onBackPressed();
        }
    }

    protected void showFragment(Fragment fragment, boolean addToBackStack, String tag) {
        // A null fragment is ignored. Every call in these files passes false for addToBackStack,
        // so moving backwards is left to the steps.
        if (fragment == null) {
            return;
        }
        final FragmentTransaction transaction =
                getSupportFragmentManager().beginTransaction();
        transaction.replace(ConsentIds.fragment_container, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /*
     * PolicyListListener
     */

    @Override
    public void onAcceptClick() {
        getFirstStep().accept();
    }

    /*
     * PrivacyView
     */

    @Override
    public void hideProgress() {
        // progressBar is assigned only in initViews, so both toggles do nothing before then.
        // contentView is always switched opposite to the bar.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void closeScreen() {
        finish();
    }

    @Override
    public void navigateTo(Step step) {
        // Ids without a case leave the current fragment in place.
        switch (step.getId()) {
            case 3:
                showFragment(createCircleFragment(), false, AmountPickerFragment.TAG);
                break;
            case 2:
                showFragment(createPolicyListFragment(), false, PolicyListFragment.TAG);
                break;
            case 4:
                showFragment(createPolicyTextFragment(), false, PolicyTextFragment.TAG);
                break;
        }
    }

    @Override
    public void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
        }
    }

    protected void init() {
        stepController.initialize(this, new Step[]{getPolicyStep()},
                new Step[]{getFirstStep(), getDialogStep(), getThirdStep()});
    }

    @Override
    public void onAccept() {
        getThirdStep().accept();
    }

    @Override
    public void onAmountSelected(int amount) {
        // The amount is recorded on the dialog step before that same step is accepted.
        getDialogStep().selectAmount(amount).accept();
    }

    /*
     * Activity
     */

    @Override
    public void onBackPressed() {
        final Step step = stepController.getCurrentStep();
        if (step == null) {
            super.onBackPressed();
        } else {
            handleBackStep(step);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // In these files the result changes only in finishWithResult, so closeScreen finishes as
        // cancelled.
        setResult(RESULT_CANCELED);
        init();
    }

    @Override
    public void onDeclineClick() {
        getFirstStep().decline();
    }

    @Override
    public void onDecline() {
        getThirdStep().decline();
    }

    @Override
    public void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void initViews() {
        setContentView(ConsentLayouts.activity_privacy_policy);
        final ImageView logoView = findViewById(ConsentIds.logo_image);
        progressBar = findViewById(ConsentIds.progress_bar);
        contentView = findViewById(ConsentIds.fragment_container);
        final int logoResourceId = ConsentManager.getInstance().getProvider().getLogoResId();
        // A logo id of -1 leaves the logo view as the layout declares it. Any other id makes the
        // view visible with that image.
        if (logoResourceId != -1) {
            logoView.setVisibility(View.VISIBLE);
            logoView.setImageResource(logoResourceId);
        }
    }

}
