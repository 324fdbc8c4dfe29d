/*
 * Starts activities with a custom open or close animation, either from an activity the caller
 * gives or from the one ActivityHelper reports as current. Each entry point returns silently when
 * that activity is unavailable. An optional configurer receives the Intent before launch, for
 * example to add extras. startActivity and startActivityWithExtras always use the open animation
 * pair.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;

import lifecycle.ActivityHelper;
import ui.ActivityAnims;

public class ActivityLauncher {

    /**
     * Lets callers edit the Intent before it is sent; every launcher accepts null and then skips
     * this step.
     */
    public interface IntentConfigurer {
        void configure(Intent intent);
    }

    public static void startActivityAnimated(Activity activity, Class<? extends Activity> activityClass, IntentConfigurer configurer, boolean open) {
        // Nothing is launched from a missing or unavailable activity, and the call returns no
        // signal that it was skipped.
        if (ActivityHelper.isUnavailable(activity)) {
            return;
        }

        final Intent intent = new Intent(activity, activityClass);
        if (configurer != null) {
            configurer.configure(intent);
        }
        // When open is true the openEnter/openExit pair is used, otherwise the close pair. The
        // bundle carries the chosen pair into the start call.
        final Bundle opts = open ?
                ActivityOptionsCompat.makeCustomAnimation(activity, ActivityAnims.openEnter, ActivityAnims.openExit).toBundle() :
                ActivityOptionsCompat.makeCustomAnimation(activity, ActivityAnims.closeEnter, ActivityAnims.closeExit).toBundle();
        ContextCompat.startActivity(activity, intent, opts);
    }

    public static void startActivity(Class<? extends Activity> activityClass) {
        startActivityFromCurrent(activityClass, null, true);
    }

    public static void startActivityWithExtras(Class<? extends Activity> activityClass, IntentConfigurer configurer) {
        startActivityFromCurrent(activityClass, configurer, true);
    }

    public static void startActivityFromCurrent(Class<? extends Activity> activityClass, IntentConfigurer configurer, boolean open) {
        // The launching activity is whatever ActivityHelper currently tracks, so callers need no
        // Activity reference.
        final Activity activity = ActivityHelper.getInstance().getCurrentActivity();
        if (ActivityHelper.isUnavailable(activity)) {
            return;
        }

        startActivityAnimated(activity, activityClass, configurer, open);
    }

    /**
     * Builds the same Intent and animation bundle as startActivityAnimated, but launches through
     * ActivityCompat so that the result comes back to the current activity's onActivityResult
     * under requestCode.
     */
    public static void startActivityForResult(Class<? extends Activity> activityClass, IntentConfigurer configurer, boolean open, int requestCode) {
        final Activity activity = ActivityHelper.getInstance().getCurrentActivity();
        if (ActivityHelper.isUnavailable(activity)) {
            return;
        }

        final Intent intent = new Intent(activity, activityClass);
        if (configurer != null) {
            configurer.configure(intent);
        }
        final Bundle opts = open ?
                ActivityOptionsCompat.makeCustomAnimation(activity, ActivityAnims.openEnter, ActivityAnims.openExit).toBundle() :
                ActivityOptionsCompat.makeCustomAnimation(activity, ActivityAnims.closeEnter, ActivityAnims.closeExit).toBundle();
        ActivityCompat.startActivityForResult(activity, intent, requestCode, opts);
    }
}
