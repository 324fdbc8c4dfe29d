/*
 * Opens one vendor's power-saver settings screen. The device matches when the brand string equals
 * Build.BRAND or Build.MANUFACTURER ignoring case, or appears in the lower-cased
 * Build.FINGERPRINT; launch then checks the package is installed and starts the activity through
 * the shared base helpers.
 */
package app.autostart;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

class AsusAutoStart extends AutoStartLauncher {

    @NonNull
    private final String brand;
    @NonNull
    private final String packageName;
    @NonNull
    private final String activityName;

    AsusAutoStart() {
        this.brand = "asus";
        this.packageName = "com.asus.mobilemanager";
        // The activity class is derived from the package name, so changing the package also
        // changes the component opened.
        this.activityName = this.packageName + ".powersaver.PowerSaverSettings";
    }

    @Override
    public void openSettings(@NonNull final Context context) {
        openActivity(context, this.packageName, this.activityName);
    }

    @Override
    public boolean isInstalled(@NonNull final Context context) {
        return isPackageInstalled(context, this.packageName);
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
