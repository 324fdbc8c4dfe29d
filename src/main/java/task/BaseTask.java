/*
 * Runs a fixed lifecycle: run() calls onInit, checks isValid, then calls onStart and the
 * subclass's execute, which starts the work. isRunning is true only while a subclass has put a
 * live subscription into disposable. stop disposes of that subscription and forgets it, while
 * onError and onComplete only forget it. Every hook notifies the callbacks in the order they were
 * added.
 */
package task;

import callback.ResultCallback;
import error.ErrorChecker;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A task whose work runs as an Rx subscription; its hooks pass each event on to its callbacks.
 */
public abstract class BaseTask<T> {

    /**
     * Null or disposed means the task is not running, so the next run() starts the work anew.
     */
    protected Disposable disposable;

    /**
     * CopyOnWriteArrayList lets a callback add or remove callbacks while a hook is looping; that
     * loop still sees the list as it was when the loop began.
     */
    private final List<ResultCallback<T>> callbacks = new CopyOnWriteArrayList<>();

    private ErrorChecker errorChecker;

    private boolean forced;

    public void setErrorChecker(ErrorChecker errorChecker) {
        this.errorChecker = errorChecker;
    }

    public void setForced(boolean forced) {
        this.forced = forced;
    }

    public void addCallback(ResultCallback<T> callback) {
        // Null, and a callback already present by equals, are ignored, so each callback gets each
        // event at most once.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(ResultCallback<T> callback) {
        callbacks.remove(callback);
    }

    public void setCallback(ResultCallback<T> callback) {
        callbacks.clear();
        addCallback(callback);
    }

    public String getName() {
        return getClass().getSimpleName();
    }

    public boolean isOptional() {
        return false;
    }

    public boolean isValid() {
        return true;
    }

    public boolean isRunning() {
        return disposable != null && !disposable.isDisposed();
    }

    /**
     * Starts the work. A running task goes on, unless the task is forced: then it starts again.
     * False when the task is not valid.
     */
    public boolean run() {
        if (isRunning()) {
            // A running task that is not forced returns true without calling onInit or onStart
            // again.
            if (!forced) {
                return true;
            }
            stop();
        }
        // onInit runs before isValid, so a subclass can reset its state there. An invalid task
        // returns false without onStart; on a forced restart, the old work has already been
        // stopped by then.
        onInit();
        if (!isValid()) {
            return false;
        }
        onStart();
        execute();
        return true;
    }

    protected abstract void execute();

    public void stop() {
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    public void skip() {
        // Unlike a plain stop, this also reports onCancel to the callbacks, even when nothing was
        // running.
        stop();
        onCancel();
    }

    public void onInit() {
    }

    public void onStart() {
        for (ResultCallback<T> callback : callbacks) {
            callback.onStart();
        }
    }

    /**
     * Passes progress on to the callbacks, which take the total first.
     */
    public void updateProgress(long loaded, long total) {
        // For example, updateProgress(30, 100) calls onProgress(100, 30) on each callback.
        for (ResultCallback<T> callback : callbacks) {
            callback.onProgress(total, loaded);
        }
    }

    public void onResult(T result) {
        for (ResultCallback<T> callback : callbacks) {
            callback.onResult(result);
        }
    }

    public void onError(Throwable error) {
        // The subscription is forgotten, not disposed, so isRunning turns false and the next run()
        // starts afresh; onComplete does the same.
        disposable = null;
        for (ResultCallback<T> callback : callbacks) {
            callback.onError(error);
        }
    }

    public void onCancel() {
        for (ResultCallback<T> callback : callbacks) {
            callback.onCancel();
        }
    }

    public void onComplete() {
        disposable = null;
        for (ResultCallback<T> callback : callbacks) {
            callback.onComplete();
        }
    }
}
