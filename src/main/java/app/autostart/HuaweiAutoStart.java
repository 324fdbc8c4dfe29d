/*
 * Opens one vendor's startup manager, trying a second activity when the first fails. The device
 * matches on either of two brand strings, each checked against brand, manufacturer and
 * fingerprint; launch requires the system manager package first.
 */
package app.autostart;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

class HuaweiAutoStart extends AutoStartLauncher {

    @NonNull
    private final String altBrand;
    @NonNull
    private final String brand;
    @NonNull
    private final String packageName;
    @NonNull
    private final String startupActivity;
    @NonNull
    private final String fallbackActivity;

    HuaweiAutoStart() {
        this.altBrand = "honor";
        this.brand = "huawei";
        this.packageName = "com.huawei.systemmanager";

        this.startupActivity = this.packageName + ".startupmgr.ui.StartupNormalAppListActivity";
        this.fallbackActivity = this.packageName + ".optimize.bootstart.BootStartActivity";
    }

    @Override
    public void openSettings(@NonNull final Context context) {
        // If starting the startup list throws, for example ActivityNotFoundException when that
        // component is absent, the boot-start activity of the same package is tried. An exception
        // from that second attempt goes on to AutoStartHelper.
        try {
            openActivity(context, this.packageName, this.startupActivity);
        } catch (final Throwable e) {
            openActivity(context, this.packageName, this.fallbackActivity);
        }
    }

    @Override
    public boolean isInstalled(@NonNull final Context context) {
        return isPackageInstalled(context, this.packageName);
    }

    @Override
    public boolean matchesDevice() {
        // The first group tests the primary brand, the second the alternate one; getBrand returns
        // only the primary.
        return (Build.BRAND.equalsIgnoreCase(getBrand())
                || Build.MANUFACTURER.equalsIgnoreCase(getBrand())
                || Build.FINGERPRINT.toLowerCase().contains(getBrand())
        ) || (Build.BRAND.equalsIgnoreCase(this.altBrand)
                || Build.MANUFACTURER.equalsIgnoreCase(this.altBrand)
                || Build.FINGERPRINT.toLowerCase().contains(this.altBrand)
        );
    }

    @NonNull
    public String getBrand() {
        return this.brand;
    }
}
