/*
 * Drives the privacy screen in two phases. Config steps load while the view shows progress; they
 * are restarted on each resume and told to stop on each pause. Once the last one reports through
 * onLoaded, the progress hides and the flow steps are navigated by index. complete ends both
 * phases at once.
 */
package lifecycle;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;

import privacyui.PrivacyView;

/**
 * Shows the progress while the config steps load (resumed and paused with the screen), then walks
 * the flow steps.
 */
public class DefaultStepController implements StepController, LifecycleEventObserver {

    private PrivacyView view;
    private final List<Step> loading = new ArrayList<>();
    private Step[] flow;
    /**
     * -1 means no flow step has been shown yet, which is also how onLoaded tells that the loading
     * phase is still on.
     */
    private int index = -1;
    /**
     * Set by complete, so loads that finish afterwards don't start the flow.
     */
    private boolean done;

    @Override
    public void initialize(PrivacyView view, Step[] config, Step[] flow) {
        this.view = view;
        this.flow = flow;
        // Flow steps are attached too, because their accept, decline and goBack call the
        // controller.
        for (Step step : flow) {
            step.attach(this);
        }
        for (Step step : config) {
            step.attach(this);
            if (step.isReady()) {
                loading.add(step);
            }
        }
        view.initViews();
        // The view must also be a LifecycleOwner, or the cast below throws ClassCastException;
        // adding the observer to an owner that is already resumed replays ON_RESUME at once, so
        // loading can begin inside initialize.
        view.showProgress();
        ((LifecycleOwner) view).getLifecycle().addObserver(this);
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner owner, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_RESUME) {
            // With nothing to wait for, onLoaded(null) removes nothing and goes straight into the
            // flow; later resumes find index at 0 or more, and that call does nothing.
            if (loading.isEmpty()) {
                onLoaded(null);
            }
            // Iterates a copy because a step may finish its load, or complete the whole flow,
            // inside onResume, and either one changes the list.
            for (Step step : new ArrayList<>(loading)) {
                step.onResume();
            }
        } else if (event == Lifecycle.Event.ON_PAUSE) {
            for (Step step : new ArrayList<>(loading)) {
                step.onPause();
            }
        }
    }

    @Override
    public Step getCurrentStep() {
        return index < 0 ? null : flow[index];
    }

    @Override
    public PrivacyView getView() {
        return view;
    }

    @Override
    public void onLoaded(Step step) {
        loading.remove(step);
        if (loading.isEmpty() && index < 0 && !done) {
            view.hideProgress();
            next();
        }
    }

    @Override
    public void next() {
        if (index + 1 < flow.length) {
            // Example: with two flow steps, index goes from -1 to 0 to 1; a third next finds 2 not
            // below 2 and completes.
            view.navigateTo(flow[++index]);
        } else {
            complete();
        }
    }

    @Override
    public void back() {
        if (index > 0) {
            view.navigateTo(flow[--index]);
        } else {
            view.closeScreen();
        }
    }

    @Override
    public void complete() {
        done = true;
        loading.clear();
        view.finishWithResult();
    }
}
