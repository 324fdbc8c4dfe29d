/*
 * Keeps a process-wide handle on the application context and on the most recently created, started
 * or resumed activity, which it learns by registering itself for activity lifecycle callbacks in
 * init. The activity is held through a WeakReference, so getCurrentActivity can return null once
 * it is collected. onActivityDestroyed clears it only when the destroyed activity is still the
 * current one.
 */
package lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Tracks the current activity through ActivityLifecycleCallbacks and holds the application
 * context. init(Application) registers it once at start.
 */
public final class ActivityHelper implements Application.ActivityLifecycleCallbacks {

    private static final ActivityHelper instance = new ActivityHelper();

    /**
     * Null until init runs.
     */
    private Context context;

    /**
     * Starts as an empty reference, so getCurrentActivity returns null rather than throwing before
     * any callback arrives.
     */
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

    public static ActivityHelper getInstance() {
        return instance;
    }

    /**
     * Keeps the application context and starts tracking; a second call with the same application
     * does nothing.
     */
    public void init(Application application) {
        if (context != application) {
            context = application;
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * May return an activity that is finishing or destroyed; callers check it with isActive.
     */
    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    /**
     * A null, finishing or destroyed activity is unavailable.
     */
    public static boolean isUnavailable(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static boolean isActive(Activity activity) {
        return !isUnavailable(activity);
    }

    /**
     * The newest created, started or resumed activity becomes current, so it is already known
     * while its own onCreate builds fragments.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    /**
     * Pausing or stopping leaves the activity current, so a backgrounded activity stays current
     * until another one is created, started or resumed, or until it is destroyed.
     */
    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Example: A launches B, so B becomes current; when A is destroyed later, this check fails
        // and B stays current.
        if (currentActivity.get() == activity) {
            currentActivity = new WeakReference<>(null);
        }
    }
}
