/*
 * Names the app's consent screen layouts, the activity and its list, text and amount picker
 * fragments, for code in this package.
 */
package consent;

import com.lorsalin.Dewdrop.R;

public final class ConsentLayouts {
    public static final int activity_privacy_policy = R.layout.activity_privacy_policy;
    public static final int fragment_policy_list = R.layout.fragment_policy_list;
    public static final int fragment_policy_text = R.layout.fragment_policy_text;
    public static final int fragment_amount_picker = R.layout.fragment_amount_picker;
}
