/*
 * Exposes the ripple fallback drawable's resource id under a short name.
 */
package ui;

import com.lorsalin.Dewdrop.R;

public final class Drawables {
    public static final int rippleFallback = R.drawable.ripple_fallback;
}
