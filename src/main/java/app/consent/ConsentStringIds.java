/*
 * Gives the consent screen's status texts and terms title as the app's string resource ids, so
 * consent code reads them by these names.
 */
package app.consent;

import com.lorsalin.Dewdrop.R;

public final class ConsentStringIds {
    public static final int prefix = R.string.consent_status_prefix;
    public static final int unknownStatus = R.string.consent_status_unknown;
    public static final int nonPersonalizedStatus = R.string.consent_status_non_personalized;
    public static final int personalizedStatus = R.string.consent_status_personalized;
    public static final int termsTitle = R.string.terms_conditions;
}
