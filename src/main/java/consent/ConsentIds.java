/*
 * Gives the consent package the view ids of its layouts under short names, each one a copy of the
 * app's R id of the same name. Code in the package can look up views by these names while the ids
 * themselves live in the app's single R class, and a renamed or removed id fails here at compile
 * time rather than at a lookup.
 */
package consent;

import com.lorsalin.Dewdrop.R;

public final class ConsentIds {
    public static final int fragment_container = R.id.fragment_container;
    public static final int logo_image = R.id.logo_image;
    public static final int progress_bar = R.id.progress_bar;
    public static final int policy_title = R.id.policy_title;
    public static final int policy_body = R.id.policy_body;
    public static final int policy_list = R.id.policy_list;
    public static final int list_accept_button = R.id.list_accept_button;
    public static final int list_decline_button = R.id.list_decline_button;
    public static final int policy_text = R.id.policy_text;
    public static final int accept_button = R.id.accept_button;
    public static final int decline_button = R.id.decline_button;
    public static final int circle_recycler_view = R.id.circle_recycler_view;
    public static final int confirm_button = R.id.confirm_button;
}
