/*
 * The color resource id used for progress.
 */
package res;

import com.lorsalin.Dewdrop.R;

public final class Colors {
    public static final int progress = R.color.colorAccent;
}
