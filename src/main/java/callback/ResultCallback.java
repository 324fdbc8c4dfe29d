/*
 * Callers override only the hooks they need. CoroutineTask.execute calls onStart, onResult,
 * onComplete and onError, but not onProgress, onCancel or onUnavailable.
 */
package callback;

/**
 * Hears how a task goes; each hook does nothing unless overridden.
 */
public interface ResultCallback<T> {

    default void onStart() {
    }

    default void onProgress(long max, long current) {
    }

    default void onResult(T result) {
    }

    default void onError(Throwable error) {
    }

    default void onCancel() {
    }

    default void onComplete() {
    }

    default void onUnavailable() {
    }
}
