/*
 * The callbacks the step controller uses to build the screen, show and hide progress, move between
 * steps, and close the screen.
 */
package privacyui;

import lifecycle.Step;

/**
 * The screen the step controller drives.
 */
public interface PrivacyView {

    void initViews();

    void showProgress();

    void hideProgress();

    void navigateTo(Step step);

    /**
     * Closes with the result set so far (RESULT_CANCELED unless the flow completed).
     */
    void closeScreen();

    void finishWithResult();
}
