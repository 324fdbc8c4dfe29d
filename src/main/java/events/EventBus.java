/*
 * A process-wide publish/subscribe hub: post pushes an object into one PublishSubject, and ofType
 * returns a stream of only the posted objects that are instances of a class, subclasses included.
 */
package events;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * The app's one event bus: posted objects go to every current subscriber of their type.
 */
public final class EventBus {

    private static final EventBus INSTANCE = new EventBus();

    /**
     * Serialized so post may be called from several threads; a subscriber sees only events posted
     * after it subscribed.
     */
    private final Subject<Object> subject = PublishSubject.create().toSerialized();

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public void post(Object event) {
        subject.onNext(event);
    }

    public <T> Observable<T> ofType(Class<T> type) {
        return subject.ofType(type);
    }
}
