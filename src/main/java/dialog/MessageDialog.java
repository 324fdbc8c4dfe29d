/*
 * Builds and shows an AlertDialog with a message, an optional title, three buttons and an optional
 * accent colour for those buttons. The settings live in fields of the MessageDialog, filled either
 * by withMessage or by the Builder, and show reads them to build a new dialog each time it is
 * called. Every button click is passed to the Listener, whose methods do nothing unless
 * overridden.
 */
package dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.lorsalin.Dewdrop.R;

import lifecycle.ActivityHelper;
import media.StringUtils;

/**
 * A message with up to three buttons (positive, negative, neutral); the listener hears which one
 * is pressed. Without other labels they read OK, Cancel and Later.
 */
public class MessageDialog {

    /**
     * 0 means no accent, and show then leaves the button colours alone, so fully transparent black
     * cannot be chosen as an accent.
     */
    private int accentColor;

    /**
     * A string resource id; 0, the default, shows no title.
     */
    private int title;

    private String message;

    private int positiveButton = android.R.string.ok;

    private int negativeButton = android.R.string.cancel;

    private int neutralButton = R.string.later;

    /**
     * Starts as a Listener whose methods do nothing, so until setListener is called the buttons
     * only close the dialog.
     */
    private Listener listener = new Listener();

    public static MessageDialog withMessage(String message) {
        final MessageDialog dialog = new MessageDialog();
        dialog.message = message;
        return dialog;
    }

    /**
     * The rate prompt.
     */
    public static MessageDialog create() {
        return withMessage(StringUtils.getString(R.string.rate_app_message));
    }

    public MessageDialog setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Shows it over the current activity, if there is one.
     */
    public AlertDialog show() {
        final Activity activity = ActivityHelper.getInstance().getCurrentActivity();
        // Returns null and shows nothing when ActivityHelper.isUnavailable is true for the current
        // activity.
        return ActivityHelper.isUnavailable(activity) ? null : show(activity);
    }

    public AlertDialog show(Activity activity) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onPositive(null, null);
                    }
                })
                .setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onNegative(null, null);
                    }
                })
                .setNeutralButton(neutralButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onNeutral(null, null);
                    }
                });
        if (title != 0) {
            builder.setTitle(title);
        }
        // The buttons exist only once the dialog is shown, so the accent colour is applied after
        // builder.show() rather than on the builder.
        final AlertDialog dialog = builder.show();
        if (accentColor != 0) {
            for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
                final Button button = dialog.getButton(which);
                if (button != null) {
                    button.setTextColor(accentColor);
                }
            }
        }
        return dialog;
    }

    /**
     * Hears the buttons; each does nothing unless overridden. Tag and data are null.
     */
    public static class Listener {
        public void onPositive(String tag, Object data) {
        }

        public void onNegative(String tag, Object data) {
        }

        public void onNeutral(String tag, Object data) {
        }
    }

    public static class Builder {
        /**
         * Each Builder fills a single MessageDialog, and build returns that same instance every
         * time, so setters called after build still change the dialog already handed out.
         */
        private final MessageDialog dialog = new MessageDialog();

        public Builder setAccentColor(int color) {
            dialog.accentColor = color;
            return this;
        }

        public Builder setTitle(int title) {
            dialog.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            dialog.message = message;
            return this;
        }

        public Builder setPositiveButton(int label) {
            dialog.positiveButton = label;
            return this;
        }

        public Builder setNegativeButton(int label) {
            dialog.negativeButton = label;
            return this;
        }

        public Builder setNeutralButton(int label) {
            dialog.neutralButton = label;
            return this;
        }

        public MessageDialog build() {
            return dialog;
        }
    }
}
