/*
 * Callbacks ConsentManager sends to a provider, plus processConsent, whose non-null result init
 * copies into its settings.
 */
package app.consent;

import app.privacy.ConsentSettings;

interface ConsentListener {
    void onConsentUpdated(ConsentSettings info);
    void onConsentSaved(ConsentSettings info);
    ConsentSettings processConsent(ConsentSettings info);
}
