/*
 * Adds a held result and a cancelled flag to the base lifecycle: onInit clears the flag on every
 * run, and finish and fail report only while the flag is clear.
 */
package task;

/**
 * A task whose work answers later, from its own callbacks: setResult then finish, or fail. It
 * runs only when available and ready; after cancel nothing more is reported.
 */
public abstract class ConsentAsyncTask<T> extends BaseTask<T> {

    /**
     * Kept after finish, so a second finish with no new setResult reports the same value again.
     */
    private T result;

    private boolean cancelled;

    public boolean isReady() {
        return true;
    }

    public boolean isAvailable() {
        return true;
    }

    @Override
    public boolean isValid() {
        return isAvailable() && isReady();
    }

    @Override
    public void onInit() {
        cancelled = false;
    }

    public void cancel() {
        // The flag is set before stop, so a finish or fail that arrives later is dropped.
        cancelled = true;
        stop();
    }

    public void setResult(T result) {
        this.result = result;
    }

    public void finish() {
        if (!cancelled) {
            onResult(result);
            onComplete();
        }
    }

    public void fail(Throwable error) {
        if (!cancelled) {
            onError(error);
        }
    }
}
