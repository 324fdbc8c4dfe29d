/*
 * Lifecycle step that waits on the billing task. onResume attaches a listener to the
 * purchaseManager task and starts the optional task, and any outcome finishes the load. The
 * listener is removed both on pause and on finish, so it never stays attached past either one.
 */
package app.lifecycle

import app.base.BillingCore
import callback.ResultCallback
import app.core.ServiceLocator
import app.purchase.SettingsBillingTask
import lifecycle.Step

class BusAwareController : Step() {

    /**
     * Every outcome, success included, ends in onLoadFinished, which detaches this listener, so one
     * result ends the load started by onResume.
     */
    private val listener: ResultCallback<SettingsBillingTask.TaskResult> = object : ResultCallback<SettingsBillingTask.TaskResult> {
        override fun onComplete() {
            onLoadFinished()
        }

        override fun onError(throwable: Throwable) {
            onLoadFinished()
        }

        override fun onCancel() {
            onLoadFinished()
        }
    }

    override fun getId(): Int {
        return 0
    }

    override fun onPause() {
        ServiceLocator.get(BillingCore::class.java).purchaseManager().task.removeCallback(listener)
        super.onPause()
    }

    override fun onLoadFinished() {
        ServiceLocator.get(BillingCore::class.java).purchaseManager().task.removeCallback(listener)
        super.onLoadFinished()
    }

    override fun onResume() {
        super.onResume()
        val core = ServiceLocator.get(BillingCore::class.java)
        // Attached before runOptionalTask, so the listener is in place before the run can report
        // any result.
        core.purchaseManager().task.addCallback(listener)
        // A false return means no task was started, so the load finishes at once.
        if (!core.purchaseManager().runOptionalTask()) {
            onLoadFinished()
        }
    }

    override fun isReady(): Boolean {
        return true
    }

    companion object
}
