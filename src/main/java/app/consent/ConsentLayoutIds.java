/*
 * Exposes the view id of the consent layout to other classes.
 */
package app.consent;

import com.lorsalin.Dewdrop.R;

public final class ConsentLayoutIds {
    public static final int consentLayout = R.id.consent_layout;
}
