/*
 * Turns a RecyclerView into a centred horizontal picker. Every layout and every scroll pass each
 * child to the CircleViewMode, a one-time posted scroll puts the starting item in the middle, and
 * each attached child gets a click handler that either moves it to the centre or reports it as the
 * centre item. When enabled, a LinearSnapHelper settles flings on the child closest to the centre.
 */
package com.fenlavo.privacypolicy.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import viewmode.CircleViewMode;

/**
 * A horizontal wheel: children are shaped by the view mode, the list can snap the nearest child
 * to the centre and start in the middle of a looping adapter, and a tap scrolls a child to the
 * centre (or reports the centred one).
 */
public class CircleRecyclerView extends RecyclerView {

    public interface OnCenterItemClickListener {
        void onCenterItemClick(View view);
    }

    private final LinearSnapHelper snapHelper = new LinearSnapHelper();
    private CircleViewMode viewMode;
    private boolean needLoop;
    private boolean placed;
    private OnCenterItemClickListener centerItemClickListener;

    public CircleRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewMode(CircleViewMode viewMode) {
        this.viewMode = viewMode;
    }

    public void setNeedCenterForce(boolean needCenterForce) {
        // Passing null detaches the snap helper, so the setting can be turned off again after it
        // was on.
        snapHelper.attachToRecyclerView(needCenterForce ? this : null);
    }

    public void setNeedLoop(boolean needLoop) {
        this.needLoop = needLoop;
    }

    public void setOnCenterItemClickListener(OnCenterItemClickListener listener) {
        centerItemClickListener = listener;
    }

    /**
     * The adapter position of the child under the centre, or NO_POSITION.
     */
    public int getPosition() {
        // Only a child covering the exact midpoint counts, so a gap between children there yields
        // NO_POSITION.
        View center = findChildViewUnder(getWidth() / 2f, getHeight() / 2f);
        return center == null ? NO_POSITION : getChildAdapterPosition(center);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!placed && getChildCount() > 0 && getLayoutManager() instanceof LinearLayoutManager) {
            // The first choice (or the middle of a looping list) starts centred, laid out again
            // after this pass.
            placed = true;
            // Example: a looping adapter of 1000 items starts at 500; a 1080 px list with 200 px
            // children gets an offset of 440, which puts the child's centre at 540. The offset
            // uses the first child's width for the starting item as well.
            int start = needLoop ? getAdapter().getItemCount() / 2 : 0;
            int offset = (getWidth() - getChildAt(0).getWidth()) / 2;
            post(() -> ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(start, offset));
        }
        applyViewMode();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        applyViewMode();
    }

    @Override
    public void onChildAttachedToWindow(@NonNull View child) {
        super.onChildAttachedToWindow(child);
        // This replaces any click listener the adapter set on the child view. Example: in a 1080
        // px list, a 200 px child at left 640 has shift 200, which is not under 100, so the list
        // scrolls 200 px and the child ends up centred; a shift under half the child's width
        // counts as centred and goes to the listener.
        child.setOnClickListener(v -> {
            int shift = v.getLeft() + v.getWidth() / 2 - getWidth() / 2;
            if (Math.abs(shift) < v.getWidth() / 2) {
                if (centerItemClickListener != null) {
                    centerItemClickListener.onCenterItemClick(v);
                }
            } else {
                smoothScrollBy(shift, 0);
            }
        });
    }

    private void applyViewMode() {
        if (viewMode != null) {
            for (int i = 0; i < getChildCount(); i++) {
                viewMode.applyToView(getChildAt(i), this);
            }
        }
    }
}
