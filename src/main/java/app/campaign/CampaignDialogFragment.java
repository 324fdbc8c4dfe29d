/*
 * Shows an inflated CampaignCard inside an AlertDialog that ignores touches outside it. The card's
 * action and close callbacks both dismiss the dialog, and so does onPause, so the dialog does not
 * survive leaving the screen. showDialog swallows any Throwable from show, such as a failure after
 * state is saved, and still returns the fragment.
 */
package app.campaign;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.appcompat.app.AlertDialog;

import com.fenlavo.common.view.widget.CampaignCard;

import lifecycle.ActivityHelper;
import resources.CampaignLayoutIds;
import resources.CampaignStyles;

public final class CampaignDialogFragment extends DialogFragment implements CampaignCard.Listener {
    private CampaignCard campaignCard;

    private CampaignDialogFragment ensureCardCreated() {
        // The card is inflated at most once. Without an attached activity it stays null, and
        // setView receives null.
        if (campaignCard != null) return this;

        if (getActivity() != null) {
            final LayoutInflater layoutInflater = getActivity().getLayoutInflater();
            campaignCard = (CampaignCard) layoutInflater.inflate(CampaignLayoutIds.campaignCard, null);
            campaignCard.setListener(this);
        }

        return this;
    }

    @Override
    public void onActionClick() {
        dismiss();
    }

    @Override
    public void onCloseClick() {
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), CampaignStyles.dialogTheme);

        ensureCardCreated();
        builder.setView(campaignCard);

        // Create the AlertDialog object and return it
        Dialog dialog = builder.create();
        // Only outside touches are ignored; the back key can still cancel, since cancelability is
        // left at its default.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public void onPause() {
        super.onPause();
        dismiss();
    }

    public static CampaignDialogFragment showDialog(FragmentManager manager) {
        final CampaignDialogFragment dialogFragment = new CampaignDialogFragment();
        try {
            dialogFragment.show(manager, "CampaignDialogFragment");
        } catch (Throwable err) {
        }

        return dialogFragment;
    }

    @Deprecated
    public static CampaignDialogFragment showOnCurrentActivity() {
        final Activity activity = ActivityHelper.getInstance().getCurrentActivity();
        // Returns null when ActivityHelper reports no usable current activity.
        if (!ActivityHelper.isUnavailable(activity)) {
            return CampaignDialogFragment.showDialog(activity.getFragmentManager());
        }
        return null;
    }
}
