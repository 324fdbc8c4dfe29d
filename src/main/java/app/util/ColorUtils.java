/*
 * Resolves color resource IDs to color ints through ContextCompat, using either the caller's
 * context or the one ActivityHelper provides.
 */
package app.util;

import android.content.Context;

import androidx.core.content.ContextCompat;

import lifecycle.ActivityHelper;

/**
 * A colors helper
 */
public class ColorUtils {

    public static int getColor(int colorId) {
        return getColorFromContext(ActivityHelper.getInstance().getContext(), colorId);
    }

    public static int getColorFromContext(Context context, int colorId) {
        return ContextCompat.getColor(context, colorId);
    }
}
