/*
 * Drawable resource ids for pinned and unpinned alarms: a background and an icon for each state.
 */
package res;

import com.lorsalin.Dewdrop.R;

public final class DrawableIds {
    public static final int pinnedBackground = R.drawable.alarm_pinned_background;
    public static final int unpinnedBackground = R.drawable.alarm_unpinned_background;
    public static final int pinnedIcon = R.drawable.alarm_pinned_icon;
    public static final int unpinnedIcon = R.drawable.alarm_unpinned_icon;
}
