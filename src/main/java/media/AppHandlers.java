/*
 * Exposes a Handler on the main looper; post queues a runnable to run later on the main thread.
 */
package media;

import android.os.Handler;
import android.os.Looper;

/**
 * The main thread's handler.
 */
public final class AppHandlers {

    public static final Handler UI = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        UI.post(runnable);
    }
}
