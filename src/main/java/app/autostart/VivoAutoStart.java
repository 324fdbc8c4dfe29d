/*
 * Opens one vendor's background-startup settings by trying three components in turn: a whitelist
 * screen in the first package, a startup manager activity in the permission manager package, then
 * a startup manager class in the first package. isInstalled accepts either package, so launch
 * proceeds when only one is present.
 */
package app.autostart;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

class VivoAutoStart extends AutoStartLauncher {

    @NonNull
    private final String brand;
    @NonNull
    private final String packageName;
    @NonNull
    private final String managerPackage;
    @NonNull
    private final String whitelistActivity;
    @NonNull
    private final String bgStartupActivity;
    @NonNull
    private final String bgStartupClass;

    VivoAutoStart() {
        this.brand = "vivo";
        this.packageName = "com.iqoo.secure";
        this.managerPackage = "com.vivo.permissionmanager";

        this.whitelistActivity = this.packageName + ".ui.phoneoptimize.AddWhiteListActivity";
        this.bgStartupActivity = this.managerPackage + ".activity.BgStartUpManagerActivity";
        // This third target lives in the first package even though it mirrors the second target's
        // purpose.
        this.bgStartupClass = this.packageName + ".ui.phoneoptimize.BgStartUpManager";
    }

    @Override
    public void openSettings(@NonNull final Context context) {
        try {
            // Each failed attempt prints its stack trace and falls through to the next. If the
            // last also throws, the exception reaches AutoStartHelper's onError.
            openActivity(context, this.packageName, this.whitelistActivity);
        } catch (final Throwable e) {
            e.printStackTrace();
            try {
                openActivity(context, this.managerPackage, this.bgStartupActivity);
            } catch (final Throwable e2) {
                e2.printStackTrace();

                openActivity(context, this.packageName, this.bgStartupClass);
            }
        }
    }

    @Override
    public boolean isInstalled(@NonNull final Context context) {
        // True when either package is present; openSettings still begins with the first package.
        return isPackageInstalled(context, this.packageName)
                || isPackageInstalled(context, this.managerPackage);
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
