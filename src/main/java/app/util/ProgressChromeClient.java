/*
 * Calls onHalfProgress the first time reported page progress goes above 50, then passes every
 * update on to the default WebChromeClient handler.
 */
package app.util;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class ProgressChromeClient extends WebChromeClient {
    /**
     * Set on the first crossing and never cleared here. For progress reports of 40, 50, 60 and
     * 100, the hook fires only at 60, because 50 does not count.
     */
    public boolean progressReached;

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (newProgress > 50) {
            if (!progressReached) {
                progressReached = true;

                onHalfProgress();
            }
        }

        super.onProgressChanged(view, newProgress);
    }

    // Meant to be overridden; the base implementation fails.
    public void onHalfProgress() {
        throw null;
    }
}
