package app.autostart;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import media.AppSettings;
import media.StringUtils;

/**
 * Represents helper class for working with the launching autostart settings
 */
public class AutoStartHelper {

    private AutoStartListener listener;
    /**
     * Cached result of needsAutoStart; null means it is not computed yet.
     */
    private Boolean support = null;
    /**
     * Set only by needsAutoStart, and stays null until that has run and found a match.
     */
    private AutoStartLauncher launcher = null;

    /**
     * Notify that a given action is not supported
     */
    private void notifyUnsupported() {
        if (this.listener != null) {
            this.listener.onUnsupported();
        }
    }

    /**
     * Returns the instruction message for enabling autostart on this device
     *
     * @param appName - application name
     * @return the formatted message
     */
    @NonNull
    public String formatMessage(final String appName) {
        return StringUtils.format(
                AutoStartResources.messageResId,
                appName,
                Build.BRAND
        );
    }

    /**
     * Whether the android device is deemed to be one of those that needs to enable autostart
     *
     * @return if the Android is on the list of devices, then return true
     */
    public boolean needsAutoStart() {
        // Detection runs once per cache reset. The first launcher in list order whose
        // matchesDevice is true wins, so a device matching several brands gets the earlier one.
        if (this.support == null) {
            if (!isPermissionShown()) {
                final List<AutoStartLauncher> startLaunchers = new ArrayList<>(Arrays.asList(
                        new XiaomiAutoStart(),
                        new HuaweiAutoStart(),
                        new AsusAutoStart(),
                        new OnePlusAutoStart(),
                        new LetvAutoStart(),
                        new EvenwellAutoStart(),
                        new OppoAutoStart(),
                        new VivoAutoStart(),
                        new MeizuAutoStart(),
                        new ZteAutoStart()
                ));

                for (final AutoStartLauncher startLauncher : startLaunchers) {
                    if (startLauncher.matchesDevice()) {
                        this.launcher = startLauncher;
                        break;
                    }
                }

                this.support = this.launcher != null;
            } else {
                // Once the message has been shown, support is false and no launcher is looked up.
                this.support = false;
            }
        }

        return this.support;
    }

    /**
     * Whether already displayed an autostart settings message
     *
     * @return if the autostart message was already shown, then true
     */
    public boolean isPermissionShown() {
        return AppSettings.getInstance().getPreferences().getBoolean("AUTO_START_PERMISSION_SHOWING", false);
    }

    /**
     * Set the autostart listener
     *
     * @param listener - listener for handling callback events
     * @return this helper
     */
    @SuppressWarnings("UnusedReturnValue")
    public AutoStartHelper setListener(final AutoStartListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Set whether the autostart settings has been shown already
     *
     * @param shown - whether the dialog has been shown
     */
    public void setPermissionShown(final boolean shown) {
        AppSettings.getInstance().getPreferences().putBoolean("AUTO_START_PERMISSION_SHOWING", shown);
        // Clears the cached answer but keeps any launcher already found.
        this.support = null; // reset cache
    }

    /**
     * Open the startup manager for the given phone category
     *
     * @param context The context.
     */
    public void launchAutoStart(@NonNull final Context context) {
        // Calling this before needsAutoStart has found a launcher reports unsupported.
        if (this.launcher == null) {
            notifyUnsupported();
            return;
        }

        // The application context can start the activity because createIntent sets
        // FLAG_ACTIVITY_NEW_TASK. A missing package or activity reaches onError. onSuccess only
        // means startActivity returned.
        final Context appContext = context.getApplicationContext();
        try {
            this.launcher.launch(appContext);
            if (this.listener != null) {
                this.listener.onSuccess();
            }
        } catch (final Throwable e) {
            if (this.listener != null) {
                this.listener.onError(e);
            }
        }
    }

    /**
     * Callback events on whether the autostart option was opened
     */
    public interface AutoStartListener {
        void onSuccess();

        void onError(final Throwable error);

        void onUnsupported();
    }
}
