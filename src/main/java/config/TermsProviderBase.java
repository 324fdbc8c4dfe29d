/*
 * Builds the terms text as an HTML link from two subclass answers: a URL U and a title T give <a
 * href="U">T</a>.
 */
package config;

import app.privacy.TermsConfig;

/**
 * Policy content whose text is a link to the app's terms.
 */
public abstract class TermsProviderBase extends TermsConfig {

    public abstract String getTermsTitle();

    @Override
    public abstract String getTermsUrl();

    @Override
    public String getTermsText() {
        return "<a href=\"" + getTermsUrl() + "\">" + getTermsTitle() + "</a>";
    }
}
