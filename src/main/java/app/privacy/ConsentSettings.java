/*
 * Describes consent state: age, terms acceptance, consent status and version. Setters return S, so
 * calls can be chained on the implementing type.
 */
package app.privacy;

public interface ConsentSettings<S extends ConsentSettings> {

   ConsentManager.ConsentStatus getConsentStatus();

   int getAge();

   boolean hasAge();

   boolean isAgeInRange();

   boolean isConsentPending();

   boolean isEeaConsent();

   boolean isPersonalized();

   boolean isTermsOfUseAccepted();

   boolean isUnknownEea();

   S setAge(int age);

   S setConsentStatus(ConsentManager.ConsentStatus status);

   S setTermsOfUseAccepted(boolean termsAccepted);

   S setVersion(int version);

   int getVersion();
}
