/*
 * Animation resource ids for a screen that slides in from the right and out to the left.
 */
package res;

import com.lorsalin.Dewdrop.R;

public final class Anims {
    public static final int enter = R.anim.slide_in_right;
    public static final int exit = R.anim.slide_out_left;
}
