/*
 * Draws a circular progress gauge: a full track ring, then a progress arc on the same bounds. The
 * setters only store a value or change a paint and ask for a redraw, and onDraw works out the
 * geometry from the current size each time.
 */
package com.lorsalin.Dewdrop.presentation.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.lorsalin.Dewdrop.R;

/**
 * A ring that fills clockwise from the top as the progress goes from 0 to the max: the track in
 * the background colour, the progress over it.
 */
public class SeekArcPlant extends View {

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;
    private int max = 100;

    public SeekArcPlant(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setColor(ContextCompat.getColor(context, R.color.seek_arc_track));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    public void setRoundedEdges(boolean roundedEdges) {
        Paint.Cap cap = roundedEdges ? Paint.Cap.ROUND : Paint.Cap.BUTT;
        arcPaint.setStrokeCap(cap);
        progressPaint.setStrokeCap(cap);
        invalidate();
    }

    public void setArcWidth(int width) {
        arcPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setProgressWidth(int width) {
        progressPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Both rings share bounds inset by half the wider stroke, because a stroke is centred on
        // its path; with widths 10 and 16 the inset is 8, so neither stroke is clipped.
        float inset = Math.max(arcPaint.getStrokeWidth(), progressPaint.getStrokeWidth()) / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, 0, 360, false, arcPaint);
        if (max > 0) {
            // The arc starts at -90 degrees, the top, and sweeps 360 * progress / max, so progress
            // 25 of 100 gives 90 degrees and progress above max is clamped to a full ring. A max
            // of 0 or less draws no arc rather than dividing by zero.
            canvas.drawArc(bounds, -90, 360f * Math.min(progress, max) / max, false, progressPaint);
        }
    }
}
