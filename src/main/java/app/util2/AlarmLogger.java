/*
 * Static debug logger for alarm code, controlled by two flags that are both false until their
 * setters are called. log and logSeparator send each message to logcat with a TAG prefix, append
 * it to AlarmLog.txt in the cache directory of the scheduler's context, or both; logError only
 * reaches logcat.
 */
package app.util2;

import android.util.Log;

import com.fenlavo.alarm.core.AlarmScheduler;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class AlarmLogger {

    /**
     * Public and mutable, so a change here alters the prefix of every later logcat line.
     */
    public static String TAG = "AlarmLogger ";

    private static boolean debugEnabled;
    private static boolean fileLoggingEnabled;

    public static void log(String tag, String msg) {
        // The logcat tag is TAG followed by the caller's tag, and the message gains the current
        // thread's name and id.
        if (debugEnabled) Log.d(TAG + tag, msg + " " + getThreadInfo());
        if (fileLoggingEnabled) writeToFile(tag, msg, false);
    }

    public static void logError(Throwable e) {
        if (debugEnabled) Log.e(TAG, e.toString());
    }

    private static String getLogDir() {
        // Depends on AlarmScheduler already holding a context; file logging cannot work before
        // that.
        return AlarmScheduler.getInstance().getContext().getCacheDir().toString();
    }

    public static String getThreadInfo() {
        return Thread.currentThread().getName() + "(" + Thread.currentThread().getId() + ")";
    }

    private static String getTimestamp() {
        return new SimpleDateFormat("dd.MM.yy HH.mm.ss", Locale.US).format(new Date());
    }

    public static void logSeparator() {
        if (debugEnabled) Log.d(TAG, "-----------------------------------------");
        if (fileLoggingEnabled) writeToFile(TAG, "-----------------------------------------", false);
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void setFileLoggingEnabled(boolean enabled) {
        fileLoggingEnabled = enabled;
    }

    /**
     * Each call opens the file in append mode, writes one entry and closes it; with
     * rewriteFileIfExists the old file is deleted first, so the entry starts a new log.
     */
    public static void writeToFile(String tag, String text, boolean rewriteFileIfExists) {
        String date = "[" + getTimestamp() + "] ";
        String line = date + tag + ": " + text + "\n";
        File logDir = new File(getLogDir());
        File logFile = new File(logDir + File.separator + "AlarmLog.txt");
        if (!logDir.exists()) {
            logDir.mkdirs();
        }
        if (logFile.exists() && rewriteFileIfExists) {
            logFile.delete();
        }
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                // A failed create is only printed; the append below is still attempted.
                e.printStackTrace();
            }
        }
        try (BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true))) {
            buf.append(line);
            // The line already ends in "\n" and newLine adds another separator, so each entry is
            // followed by a blank line.
            buf.newLine();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
