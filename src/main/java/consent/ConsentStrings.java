/*
 * Names the app's policy text template string for this package.
 */
package consent;

import com.lorsalin.Dewdrop.R;

public final class ConsentStrings {
    public static final int policy_text_template = R.string.policy_text_template;
}
