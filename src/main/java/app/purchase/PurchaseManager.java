/*
 * Wraps a single lazily created SettingsBillingTask and hands tasks to the inherited ConsentForm
 * either through start, with the task forced, or through enqueue, not forced. The ErrorChecker
 * from setOptions is attached to a task only at launch, so it must be set before the run methods
 * are called; callbacks from withCallback or setCallback go to the same task instance.
 */
package app.purchase;

import callback.ResultCallback;
import consent.ConsentForm;
import error.ErrorChecker;
import task.BaseTask;

final public class PurchaseManager extends ConsentForm {

    private SettingsBillingTask task;

    private ErrorChecker options = null;

    public PurchaseManager withCallback(ResultCallback<SettingsBillingTask.TaskResult> callback) {
        getTask().addCallback(callback);
        return this;
    }

    public <V, R extends BaseTask<V>> boolean startSettingsTask(R task, ResultCallback<V> callback) {
        task.setErrorChecker(options);
        task.setForced(true);
        return super.start(task, callback);
    }

    public <V, R extends BaseTask<V>> boolean startSilentTask(R task, ResultCallback<V> callback) {
        task.setErrorChecker(options);
        task.setForced(false);
        return super.enqueue(task, callback);
    }

    public boolean runSettingsTask() {
        return startSettingsTask(getTask(), null);
    }

    public SettingsBillingTask getTask() {
        if (task == null) {
            task = new SettingsBillingTask();
        }
        return task;
    }

    public boolean runOptionalTask() {
        return startSilentTask(getTask(), null);
    }

    public void setCallback(ResultCallback<SettingsBillingTask.TaskResult> callback) {
        getTask().setCallback(callback);
    }

    public PurchaseManager setOptions(ErrorChecker options) {
        this.options = options;
        return this;
    }
}
