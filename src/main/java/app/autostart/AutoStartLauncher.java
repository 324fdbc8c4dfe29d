/*
 * Base for the per-vendor autostart launchers. AutoStartHelper picks the first subclass whose
 * matchesDevice is true and calls launch, which checks isInstalled before openSettings; most
 * subclasses delegate to isPackageInstalled and openActivity.
 */
package app.autostart;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import java.util.List;

abstract class AutoStartLauncher {

    protected abstract void openSettings(@NonNull final Context context);

    protected abstract boolean isInstalled(@NonNull final Context context);

    protected abstract boolean matchesDevice();

    protected void launch(@NonNull final Context context) {
        if (!isInstalled(context)) {
            // Throwing rather than returning lets AutoStartHelper's catch report a missing package
            // through onError, just like a failed startActivity.
            throw new RuntimeException("The launch package for this device was not found");
        }

        openSettings(context);
    }

    @NonNull
    protected Intent createIntent() {
        final Intent intent = new Intent();
        // NEW_TASK is needed because AutoStartHelper passes an application context, which has no
        // task to start an activity into.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    protected boolean isPackageInstalled(@NonNull final Context context, @NonNull final String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        // Compares every installed package name ignoring case; the first match returns true.
        final List<ApplicationInfo> packages = packageManager.getInstalledApplications(0);
        for (final ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equalsIgnoreCase(packageName)) {
                return true;
            }
        }
        return false;
    }

    protected void openActivity(@NonNull final Context context, final String packageName, final String activityName) {
        final Intent intent = createIntent();
        intent.setComponent(new ComponentName(packageName, activityName));
        context.startActivity(intent);
    }
}
