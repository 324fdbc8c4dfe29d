/*
 * Bridges an app's own config to the default consent provider: subclasses supply the consent-type
 * manager, the terms content, an icon and the launcher activity. The two overrides send the
 * provider's terms and logo requests to the subclass's answers.
 */
package config;

import android.app.Activity;

import app.consent.ConsentProvider;
import app.privacy.ConsentManager;
import app.privacy.TermsConfig;

/**
 * An app's consent setup, handed to app.consent.ConsentManager.setProvider: the policy content,
 * the consent-type provider the region check asks, and the icon the policy screen shows.
 */
public abstract class BaseConfig extends ConsentProvider.DefaultConsentProvider {

    public abstract ConsentManager getConsentProvider();

    public abstract TermsConfig getTermsProvider();

    public abstract int getIconResId();

    public abstract Class<? extends Activity> getLauncherActivity();

    @Override
    public TermsConfig createTermsConfig() {
        // getTermsProvider is called on every request, so whether the same TermsConfig comes back
        // each time depends on the subclass.
        return getTermsProvider();
    }

    /**
     * The policy screen shows this as its logo.
     */
    @Override
    public int getLogoResId() {
        return getIconResId();
    }
}
