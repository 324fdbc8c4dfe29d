/*
 * Delivers each value given to setValue at most once: setValue raises a shared pending flag, and
 * each observer is wrapped so it runs only when it is the one that clears that flag.
 */
package event;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A LiveData whose each value reaches an observer once: an observer that comes back later (after a
 * rotation, say) doesn't hear the old value again.
 */
public class EventLiveData<T> extends MutableLiveData<T> {

    /**
     * One flag serves all observers, so with several observers only the first wrapper dispatched
     * receives a given value.
     */
    private final AtomicBoolean pending = new AtomicBoolean(false);

    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull final Observer<? super T> observer) {
        super.observe(owner, new Observer<T>() {
            @Override
            public void onChanged(T value) {
                if (pending.compareAndSet(true, false)) {
                    observer.onChanged(value);
                }
            }
        });
    }

    @Override
    public void setValue(T value) {
        // Raised before super.setValue dispatches, so the wrappers called during that dispatch
        // find it set.
        pending.set(true);
        super.setValue(value);
    }
}
