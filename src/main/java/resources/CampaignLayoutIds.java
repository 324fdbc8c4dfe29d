/*
 * Layout resource id for a campaign card.
 */
package resources;

import com.lorsalin.Dewdrop.R;

public final class CampaignLayoutIds {
    public static final int campaignCard = R.layout.campaign_card;
}
