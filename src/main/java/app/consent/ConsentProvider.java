/*
 * Base provider that ConsentManager queries for the consent version and the age range, and
 * notifies when settings are saved or updated. DefaultConsentProvider ignores both notifications
 * and returns null from processConsent, so on a version mismatch ConsentManager keeps its settings
 * unchanged.
 */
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

    /**
     * The first entry of getAgeOptions, placed ahead of the numeric ages.
     */
    protected final String placeholder = "--";

    public static class DefaultConsentProvider extends ConsentProvider {
        @Override
        public ConsentConfig createConsentInfo() {
            return new ConsentConfig();
        }

        @Override
        public TermsConfig createTermsConfig() {
            return new TermsConfig() {
                @Override
                public String getTermsText() {
                    // The terms text is looked up from resources each time getTermsText is called.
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

        @Override
        public ConsentSettings processConsent(ConsentSettings settings) {
            return null;
        }
    }

    public int getLogoResId() {
        return -1;
    }

    /**
     * Placeholder first, then getMinAge() inclusive up to getMaxAge() exclusive: "--", "3"
     * to "200", 199 entries.
     */
    public List<String> getAgeOptions() {
        List<String> ages = new ArrayList<>();
        ages.add(placeholder);

        for (int i = getMinAge(); i < getMaxAge(); i++) {
            ages.add(String.valueOf(i));
        }

        return ages;
    }

    public int getMinAge() {
        return 3;
    }

    public int getMaxAge() {
        // Exclusive upper bound in getAgeOptions, so 200 is the largest age offered.
        return 201;
    }

    public int getCurrentVersion() {
        // ConsentManager compares the stored version against this; a stored version that differs
        // makes isConsentRequired true.
        return 0;
    }

    public abstract ConsentConfig createConsentInfo();

    public abstract TermsConfig createTermsConfig();

    public void registerListener() {
        // Hands this provider to ConsentHelper; ConsentManager.load calls this once per reset.
        ConsentHelper.registerListener(this);
    }

    public boolean checkComponent(ComponentName componentName) {
        return ConsentHelper.isComponentAllowed(this, componentName);
    }

    public void onDialogConfigured(DialogConfig dialogConfig) {

    }
}
