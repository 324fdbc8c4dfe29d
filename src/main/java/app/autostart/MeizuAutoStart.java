/*
 * Opens one vendor's app-security screen through an implicit action rather than an explicit
 * component. The intent carries this app's own package name as an extra; isInstalled still checks
 * the vendor package, so launch fails early when it is absent.
 */
package app.autostart;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;

class MeizuAutoStart extends AutoStartLauncher {

    @NonNull
    private final String brand;
    @NonNull
    private final String packageName;
    @NonNull
    private final String actionName;
    @NonNull
    private final String extraPackageKey;

    MeizuAutoStart() {
        this.brand = "meizu";
        this.packageName = "com.meizu.safe";
        this.actionName = this.packageName + ".security.SHOW_APPSEC";
        this.extraPackageKey = "packageName";
    }

    @Override
    public void openSettings(@NonNull final Context context) {
        // Nulls are passed because the override below ignores its package and activity arguments.
        openActivity(context, null, null);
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

    @Override
    protected void openActivity(@NonNull final Context context, final String packageName, final String activityName) {
        final Intent intent = createIntent();
        // The action string is built from the vendor package name; no component is set, so the
        // system resolves which activity handles it.
        intent.setAction(this.actionName);
        // The value is the calling app's package taken from the context, not the settings package.
        intent.putExtra(this.extraPackageKey, context.getPackageName());

        context.startActivity(intent);
    }
}
