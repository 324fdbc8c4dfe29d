/*
 * The contract that DefaultStepController fulfils: it is initialized once with the view and both
 * step lists, and the steps then call it to report loads and move through the flow.
 */
package lifecycle;

import privacyui.PrivacyView;

public interface StepController {

    void initialize(PrivacyView view, Step[] config, Step[] flow);

    /**
     * Null while the config steps load.
     */
    Step getCurrentStep();

    PrivacyView getView();

    /**
     * Called by a config step, passing itself, when its load ends.
     */
    void onLoaded(Step step);

    /**
     * Shows the next flow step; after the last one the screen closes with RESULT_OK.
     */
    void next();

    /**
     * Shows the previous flow step; before the first one the screen closes with RESULT_CANCELED.
     */
    void back();

    /**
     * Closes with RESULT_OK at once; later loads are ignored.
     */
    void complete();
}
