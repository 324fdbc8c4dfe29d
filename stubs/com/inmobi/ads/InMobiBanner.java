// Stand-in for the InMobi SDK banner view (not served here): a FrameLayout that stays empty;
// every load ends in the SDK's "no fill" failure callback.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.inmobi.ads.listeners.BannerAdEventListener;

public class InMobiBanner extends FrameLayout {

    public enum AnimationType {
        ROTATE_HORIZONTAL_AXIS
    }

    private final long placementId;
    private BannerAdEventListener listener;
    private AnimationType animationType;

    public InMobiBanner(Context context, long placementId) {
        super(context);
        this.placementId = placementId;
    }

    public void setAnimationType(AnimationType animationType) {
        this.animationType = animationType;
    }

    public void setListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    /** The listener is read when the answer arrives on the main looper, so destroy() silences it. */
    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdLoadFailed(this, new InMobiAdRequestStatus(
                        InMobiAdRequestStatus.StatusCode.NO_FILL, "No ad for placement " + placementId));
            }
        });
    }

    /** Nothing is showing, so there is nothing to resume. */
    public void resume() {
    }

    public void destroy() {
        listener = null;
    }
}
