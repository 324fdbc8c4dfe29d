/*
 * Runs doInBackground on the IO dispatcher inside a new main-thread coroutine. The result or error
 * then goes to the task's own hooks first and to an optional ResultCallback second.
 */
package app.purchase

import callback.ResultCallback
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * One piece of background work: doInBackground runs off the main thread, and the result or the
 * error comes back on it. A task that is not enabled does not run.
 */
abstract class CoroutineTask<T> {

    open fun tag(): String = javaClass.name

    open fun isEnabled(): Boolean = true

    abstract suspend fun doInBackground(): T

    open fun onResult(result: T) {}

    open fun onError(error: Throwable) {}

    fun execute() = execute(null, false)

    /**
     * silent mutes onStart, onComplete and onError on the callback, but callback.onResult is still
     * called.
     */
    internal fun execute(callback: ResultCallback<T>?, silent: Boolean) {
        if (!isEnabled()) return
        if (!silent) callback?.onStart()
        CoroutineScope(Dispatchers.Main + CoroutineName(tag())).launch {
            try {
                val result = withContext(Dispatchers.IO) { doInBackground() }
                onResult(result)
                callback?.onResult(result)
                if (!silent) callback?.onComplete()
            } catch (e: CancellationException) {
                // Cancellation is rethrown so it ends the coroutine instead of reaching onError.
                throw e
            } catch (e: Throwable) {
                // Exceptions thrown by onResult or by the callback's onResult are caught here too
                // and go to onError.
                onError(e)
                if (!silent) callback?.onError(e)
            }
        }
    }
}
