/*
 * Layout resource ids for the help and info activities.
 */
package res;

import com.lorsalin.Dewdrop.R;

public final class Layouts {
    public static final int activityHelp = R.layout.activity_help;
    public static final int activityInfo = R.layout.activity_info;
}
