/*
 * Opens one vendor's startup-app list by trying three components in turn: the startup list in the
 * main package, the same class path in the second package, then another class in the main package.
 * isInstalled accepts either package, so launch goes ahead when only one of them is present.
 */
package app.autostart;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

class OppoAutoStart extends AutoStartLauncher {

    @NonNull
    private final String brand;
    @NonNull
    private final String packageName;
    @NonNull
    private final String legacyPackage;
    @NonNull
    private final String startupActivity;
    @NonNull
    private final String legacyActivity;
    @NonNull
    private final String fallbackActivity;

    OppoAutoStart() {
        this.brand = "oppo";
        this.packageName = "com.coloros.safecenter";
        this.legacyPackage = "com.oppo.safe";

        this.startupActivity = this.packageName + ".permission.startup.StartupAppListActivity";
        // Reuses the main package's class path under the second package name.
        this.legacyActivity = this.legacyPackage + ".permission.startup.StartupAppListActivity";
        this.fallbackActivity = this.packageName + ".startupapp.StartupAppListActivity";
    }

    @Override
    public void openSettings(@NonNull final Context context) {
        try {
            // Each failed attempt prints its stack trace and falls through to the next. If the
            // third also throws, that exception reaches AutoStartHelper, which reports it through
            // onError.
            openActivity(context, this.packageName, this.startupActivity);
        } catch (final Throwable e) {
            e.printStackTrace();
            try {
                openActivity(context, this.legacyPackage, this.legacyActivity);
            } catch (final Throwable e2) {
                e2.printStackTrace();
                openActivity(context, this.packageName, this.fallbackActivity);
            }
        }
    }

    @Override
    public boolean isInstalled(@NonNull final Context context) {
        // True when either package is present; openSettings still tries the main package first.
        return isPackageInstalled(context, this.packageName)
                || isPackageInstalled(context, this.legacyPackage);
    }

    @Override
    public boolean matchesDevice() {
        return Build.BRAND.equalsIgnoreCase(getBrand())
                || Build.MANUFACTURER.equalsIgnoreCase(getBrand())
                || Build.FINGERPRINT.toLowerCase().contains(getBrand());
    }

    @NonNull
    public String getBrand() {
        return this.brand;
    }
}
