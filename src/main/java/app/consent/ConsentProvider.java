package app.consent;

import android.content.ComponentName;

import app.lifecycle.DialogConfig;
import app.privacy.ConsentConfig;
import app.privacy.ConsentSettings;
import app.privacy.TermsConfig;

import java.util.ArrayList;
import java.util.List;

import media.StringUtils;

public abstract class ConsentProvider implements ConsentListener {

    protected final String placeholder = "--";

    public static class DefaultConsentProvider extends ConsentProvider {
        @Override
        public ConsentConfig createConsentInfo() {
            return new ConsentConfig();
        }

        @Override
        public TermsConfig createConsentForm() {
            return new TermsConfig() {
                @Override
                public String getTermsText() {
                    return StringUtils.getString(ConsentStringIds.termsTitle);
                }
            };
        }

        @Override
        public void onConsentUpdated(ConsentSettings settings) {

        }

        @Override
        public void onConsentSaved(ConsentSettings settings) {

        }

        /**
         * Returning null makes ConsentManager.init keep the stored settings unchanged.
         */
        @Override
        public ConsentSettings processConsent(ConsentSettings settings) {
            return null;
        }
    }

    public int getDefaultVersion() {
        return -1;
    }

    /**
     * Placeholder first, then getMinVersion() inclusive up to getMaxVersion() exclusive: "--", "3"
     * to "200", 199 entries.
     */
    public List<String> getVersionOptions() {
        List<String> versions = new ArrayList<>();
        versions.add(placeholder);

        for (int i = getMinVersion(); i < getMaxVersion(); i++) {
            versions.add(String.valueOf(i));
        }

        return versions;
    }

    public int getMinVersion() {
        return 3;
    }

    public int getMaxVersion() {
        return 201;
    }

    /**
     * Compared with the stored version by ConsentManager.isCurrentVersion.
     */
    public int getCurrentVersion() {
        return 0;
    }

    public abstract ConsentConfig createConsentInfo();

    public abstract TermsConfig createConsentForm();

    public void registerListener() {
        ConsentHelper.registerListener(this);
    }

    public boolean checkComponent(ComponentName componentName) {
        return ConsentHelper.isComponentAllowed(this, componentName);
    }

    public void onDialogConfigured(DialogConfig dialogConfig) {

    }
}
