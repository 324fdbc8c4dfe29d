/*
 * Style resource id for the theme of campaign dialogs.
 */
package resources;

import com.lorsalin.Dewdrop.R;

public final class CampaignStyles {
    public static final int dialogTheme = R.style.CampaignDialogTheme;
}
