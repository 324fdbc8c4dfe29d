/*
 * View ids for a video screen: title, video container and view, buy and close buttons, progress
 * bar and text, and a fragment container.
 */
package res;

import com.lorsalin.Dewdrop.R;

public final class Ids {
    public static final int title = R.id.title;
    public static final int videoContainer = R.id.video_container;
    public static final int videoView = R.id.video_view;
    public static final int buyButton = R.id.buy_button;
    public static final int progressBar = R.id.progress_bar;
    public static final int progressText = R.id.progress_text;
    public static final int closeButton = R.id.close_button;
    public static final int fragmentContainer = R.id.fragment_container;
}
