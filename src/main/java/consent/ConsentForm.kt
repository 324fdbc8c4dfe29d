/*
 * Starts BaseTask and CoroutineTask objects on behalf of callers and attaches a callback to each
 * one.
 */
package consent

import app.purchase.CoroutineTask
import callback.ResultCallback
import task.BaseTask

/**
 * Runs the app's background tasks for their callers.
 */
open class ConsentForm {

    /**
     * Runs the task now; the callback joins the task's callbacks.
     */
    open fun <V> start(task: BaseTask<V>, callback: ResultCallback<V>?): Boolean {
        task.addCallback(callback)
        return task.run()
    }

    /**
     * Runs the task only when it says it is optional.
     */
    open fun <V> enqueue(task: BaseTask<V>, callback: ResultCallback<V>?): Boolean {
        // A task that is not optional stops here: it is not run, its callback is not added, and
        // the result is false.
        return task.isOptional() && start(task, callback)
    }

    fun <T> execute(task: CoroutineTask<T>, callback: ResultCallback<T>?) {
        task.execute(callback, false)
    }

    /**
     * Like execute, but the callback hears only the result.
     */
    fun <T> executeSilent(task: CoroutineTask<T>, callback: ResultCallback<T>?) {
        task.execute(callback, true)
    }
}
