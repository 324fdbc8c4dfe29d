/*
 * Thin wrappers over android.util.Log that default to one fixed tag.
 */
package media;

import android.util.Log;

/**
 * The app's log, written to logcat.
 */
public final class AppLogger {

    private static final String TAG = "Dewdrop";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void logError(Throwable error) {
        // String.valueOf turns a null message into the text null, so a throwable without a message
        // is still logged with its stack trace.
        Log.e(TAG, String.valueOf(error.getMessage()), error);
    }

    /**
     * Logcat keeps no buffer of ours, so there is nothing to write out.
     */
    public static void flush() {
    }
}
