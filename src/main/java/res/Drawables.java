/*
 * The drawable resource id for the frame drawn around video.
 */
package res;

import com.lorsalin.Dewdrop.R;

public final class Drawables {
    public static final int videoFrame = R.drawable.video_frame;
}
