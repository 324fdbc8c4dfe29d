/*
 * Reads the policy page texts from app resources through the context of the app.consent
 * ConsentManager singleton, so that instance must hold a context before any getter runs. The terms
 * text and both links are fixed defaults.
 */
package app.privacy;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import com.lorsalin.Dewdrop.R;

import app.consent.ConsentManager;

/**
 * Content of the policy pages: the list page's title, items and HTML body, the text that the
 * policy text page puts into its template, and the links the paywall shows.
 */
public class TermsConfig {

    private Context context() {
        return ConsentManager.getInstance().getContext();
    }

    public String getTitle() {
        return context().getString(R.string.policy_title);
    }

    public List<String> getItems() {
        // Arrays.asList gives a fixed-size list, so callers can't add or remove items.
        return Arrays.asList(context().getResources().getStringArray(R.array.policy_items));
    }

    public String getBody() {
        return context().getString(R.string.policy_body);
    }

    public String getTermsText() {
        return "";
    }

    public String getTermsUrl() {
        return null;
    }

    public String getPrivacyPolicyUrl() {
        return null;
    }
}
