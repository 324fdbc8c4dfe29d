/*
 * Hands ConsentSettings to whoever waits on a consent result.
 */
package app.privacy2;

import app.privacy.ConsentSettings;

public interface ConsentResultListener {
    void onConsentResult(ConsentSettings settings);
}
