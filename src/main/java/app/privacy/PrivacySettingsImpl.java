/*
 * Keeps consent state as JSON under the "PrivacySettings" key through JsonModel2, and the
 * constructor calls load. readJson and writeJson map the four fields, and setDefaults sets -1,
 * false, -1 and UNKNOWN. The query methods group ConsentStatus values into EEA, personalized and
 * pending sets.
 */
package app.privacy;

import org.json.JSONException;
import org.json.JSONObject;

import app.privacy.ConsentManager.ConsentStatus;
import model.JsonModel2;

public class PrivacySettingsImpl extends JsonModel2 implements MutableConsentSettings {

   private int version;
   private int age;
   private boolean termsAccepted;
   private ConsentStatus consentStatus;

   public PrivacySettingsImpl () {
      load();
   }

   @Override
   public boolean isTermsOfUseAccepted () {
      return termsAccepted;
   }

   @Override
   protected String getStorageKey () {
      return "PrivacySettings";
   }

   @Override
   public void readJson (JSONObject json) {
      // -1 marks an unset age, which hasAge tests for.
      age = json.optInt("age", -1);
      termsAccepted = json.optBoolean("termsOfUseAccepted");
      version = json.optInt("version", -1);
      // The status is stored by its ordinal, so reordering the ConsentStatus constants would
      // change what saved values mean. A missing key gives UNKNOWN.
      int statusOrdinal = json.optInt("consentStatus", ConsentStatus.UNKNOWN.ordinal());
      consentStatus = ConsentStatus.values()[statusOrdinal];
   }

   @Override
   public void setDefaults () {
      age = -1;
      termsAccepted = false;
      version = -1;
      consentStatus = ConsentStatus.UNKNOWN;
   }

   @Override
   protected void writeJson (JSONObject json) throws JSONException {
      json.put("age", age);
      json.put("termsOfUseAccepted", termsAccepted);
      json.put("version", version);
      json.put("consentStatus", consentStatus.ordinal());
   }

   @Override
   public boolean isEeaConsent () {
      return
            consentStatus == ConsentStatus.UNKNOWN_EEA ||
                  consentStatus == ConsentStatus.NON_PERSONALIZED_EEA ||
                  consentStatus == ConsentStatus.PERSONALIZED_EEA;
   }

   @Override
   public boolean isPersonalized () {
      return
            consentStatus == ConsentStatus.PERSONALIZED ||
                  consentStatus == ConsentStatus.PERSONALIZED_EEA ||
                  consentStatus == ConsentStatus.PERSONALIZED_TEMP;
   }

   @Override
   public int getVersion () {
      return version;
   }

   @Override
   public boolean isConsentPending () {
      // PERSONALIZED_TEMP counts as pending and also as personalized, so both queries can be true
      // at once.
      return consentStatus == ConsentStatus.UNKNOWN || consentStatus == ConsentStatus.PERSONALIZED_TEMP;
   }

   @Override
   public MutableConsentSettings setAge (int age) {
      this.age = age;
      return this;
   }

   @Override
   public MutableConsentSettings setConsentStatus (ConsentStatus status) {
      consentStatus = status;
      return this;
   }

   @Override
   public boolean isUnknownEea () {
      return consentStatus == ConsentStatus.UNKNOWN_EEA;
   }

   @Override
   public MutableConsentSettings setTermsOfUseAccepted (
         boolean termsAccepted) {
      this.termsAccepted = termsAccepted;
      return this;
   }

   @Override
   public MutableConsentSettings setVersion (int version) {
      this.version = version;
      return this;
   }

   @Override
   public boolean isAgeInRange () {
      // Example: age 15 gives true, 16 gives false, and the unset value -1 gives false.
      return age >= 0 && age < 16;
   }

   @Override
   public int getAge () {
      return age;
   }

   @Override
   public boolean hasAge () {
      // Only -1 counts as missing; any other negative age still counts as set.
      return age != -1;
   }

   @Override
   public ConsentStatus getConsentStatus () {
      return consentStatus;
   }
}
