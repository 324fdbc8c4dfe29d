/*
 * Two static checks: whether a runtime permission is granted, tested against the context that
 * ActivityHelper holds, and whether external storage is mounted for writing.
 */
package media;

import android.content.pm.PackageManager;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import lifecycle.ActivityHelper;

/**
 * External storage state and permission checks against the application context.
 */
public final class StorageUtils {

    public static boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(ActivityHelper.getInstance().getContext(), permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED counts. A read-only mount reports MEDIA_MOUNTED_READ_ONLY and gives
        // false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
