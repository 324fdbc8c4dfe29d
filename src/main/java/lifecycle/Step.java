/*
 * The base that every step extends. attach hands it the controller, and its default methods route
 * accept to next, decline to closing the view's screen, goBack to back and onLoadFinished to
 * onLoaded.
 */
package lifecycle;

/**
 * One step of the policy flow. Config steps (ids 0, 1) load what the flow needs while the
 * progress shows and end with onLoadFinished, whatever the outcome; flow steps (2 policy list,
 * 3 age picker, 4 policy text, 5 single consent) are shown in turn.
 */
public abstract class Step {

    /**
     * Null until attach runs; every default method below needs it.
     */
    protected StepController controller;

    void attach(StepController controller) {
        this.controller = controller;
    }

    public abstract int getId();

    /**
     * A config step that is not ready is not waited for.
     */
    public boolean isReady() {
        return true;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Ends this config step's load.
     */
    public void onLoadFinished() {
        controller.onLoaded(this);
    }

    public void accept() {
        controller.next();
    }

    public void decline() {
        controller.getView().closeScreen();
    }

    public void goBack() {
        controller.back();
    }
}
