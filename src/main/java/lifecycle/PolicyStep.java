/*
 * A config step that runs on each resume. When consent is no longer required it ends the whole
 * flow; otherwise it runs a consent-status task, records the result and then reports its load as
 * finished. Pausing cancels the running task.
 */
package lifecycle;

import app.consent.ConsentManager;
import app.consent.ConsentProvider;
import app.consent2.ConsentTask;
import app.privacy.ConsentManager.ConsentStatus;
import callback.ResultCallback;
import config.BaseConfig;

/**
 * Config step: closes the screen at once while the stored consent is current, else works out the
 * user's consent region with the provider's consent-status task before the flow shows.
 */
public class PolicyStep extends Step {

    /**
     * Kept so onPause can cancel the task started by the latest resume.
     */
    private ConsentTask task;

    @Override
    public int getId() {
        return 1;
    }

    @Override
    public void onResume() {
        ConsentManager manager = ConsentManager.getInstance();
        if (!manager.isConsentRequired()) {
            // This calls complete, not onLoadFinished, so the screen closes with its result and
            // the flow steps never show.
            controller.complete();
            return;
        }
        ConsentProvider provider = manager.getProvider();
        task = provider instanceof BaseConfig ? ((BaseConfig) provider).getConsentProvider().createTask() : null;
        ResultCallback<ConsentStatus> callback = new ResultCallback<ConsentStatus>() {
            @Override
            public void onResult(ConsentStatus status) {
                // Only stores the status; the load ends in onComplete or onError.
                manager.getConsentInfo().setConsentStatus(status);
            }

            @Override
            public void onComplete() {
                onLoadFinished();
            }

            @Override
            public void onError(Throwable error) {
                // A failed check still ends the load, so the flow goes on with whatever status was
                // stored before.
                onLoadFinished();
            }
        };
        // The app's task manager runs the task; one that is unavailable or not ready does not run.
        if (task == null || !manager.getConsentForm().start(task, callback)) {
            onLoadFinished();
        }
    }

    @Override
    public void onPause() {
        if (task != null) {
            task.cancel();
        }
    }
}
