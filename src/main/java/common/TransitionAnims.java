/*
 * Names the app's slide-in-left and slide-out-right animations as the enter and exit pair for
 * going back.
 */
package common;

import com.lorsalin.Dewdrop.R;

public final class TransitionAnims {
    public static final int backEnter = R.anim.slide_in_left;
    public static final int backExit = R.anim.slide_out_right;
}
