/*
 * Consent settings whose setters chain on this type and that can be saved.
 */
package app.privacy;

public interface MutableConsentSettings extends ConsentSettings<MutableConsentSettings> {
void save();
}
