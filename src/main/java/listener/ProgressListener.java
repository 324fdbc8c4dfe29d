/*
 * Callback for transfer progress, reported as bytes so far and the total.
 */
package listener;

/**
 * Hears how far a transfer has come, in bytes; total is -1 when unknown.
 */
public interface ProgressListener {

    void onProgress(long loaded, long total);
}
