/*
 * Gives the slide animation resources used as the enter and exit transitions when a screen opens
 * or closes.
 */
package ui;

import com.lorsalin.Dewdrop.R;

public final class ActivityAnims {
    public static final int openEnter = R.anim.slide_in_right;
    public static final int openExit = R.anim.slide_out_left;
    public static final int closeEnter = R.anim.slide_in_left;
    public static final int closeExit = R.anim.slide_out_right;
}
