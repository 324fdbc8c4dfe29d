/*
 * Draws a two-state round toggle and tells a listener about each change. configure sets the icons,
 * fonts, colours and the gap between ring and fill, setShadowEnabled adds or removes the fill's
 * shadow, and onDraw builds every frame from the current checked flag. A tap goes through
 * setChecked, so it always notifies, while setCheckedState lets a caller change the state without
 * the listener hearing of it.
 */
package com.fenlavo.common.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Round check box: a circle filled with the checked colour or the unchecked colour inside a ring,
 * with the state's icon text in the middle. A tap toggles it.
 */
public class CircleCheckBox extends View implements View.OnClickListener {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(CircleCheckBox buttonView, boolean isChecked);

        void onCheckStateChangeStart(CircleCheckBox buttonView, boolean newCheckedState);
    }

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String iconOn = "";
    private String iconOff = "";
    private Typeface fontOn;
    private Typeface fontOff;
    /**
     * Until configure is called, the fill and the icon use these two colours, and the ring also
     * takes colorOn from the constructor.
     */
    private int colorOn = 0xFF4CAF50;
    private int colorOff = 0xFFFFFFFF;
    private boolean checked;
    private OnCheckedChangeListener listener;

    public CircleCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        // onDraw shortens the ring's radius by this full width, which keeps the stroke, centred on
        // its circle, inside the view.
        ringPaint.setStrokeWidth(dp(2));
        ringPaint.setColor(colorOn);
        iconPaint.setTextAlign(Paint.Align.CENTER);
        setOnClickListener(this);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Icons are the texts drawn for each state, in their fonts (null: the default font); the icon
     * size is in sp and the padding in dp, between the ring and the circle.
     */
    public void configure(String iconOn, String iconOff, Typeface fontOn, Typeface fontOff, int iconSize,
                          int padding, int colorOn, int colorOff, int ringColor) {
        this.iconOn = iconOn;
        this.iconOff = iconOff;
        this.fontOn = fontOn;
        this.fontOff = fontOff;
        this.colorOn = colorOn;
        this.colorOff = colorOff;
        // The icon size is converted from sp, so it follows the font scale as well as the density.
        // The padding is converted from dp and set equal on all four sides because onDraw reads
        // only the left padding as the gap between ring and fill.
        iconPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, iconSize, getResources().getDisplayMetrics()));
        ringPaint.setColor(ringColor);
        setPadding((int) dp(padding), (int) dp(padding), (int) dp(padding), (int) dp(padding));
        invalidate();
    }

    public void setShadowEnabled(boolean enabled) {
        // A shadow radius of 0 removes the shadow layer, so disabling drops the blur and the
        // offset together; when enabled, the shadow sits 1dp lower with a 2dp blur.
        fillPaint.setShadowLayer(enabled ? dp(2) : 0, 0, enabled ? dp(1) : 0, 0x55000000);
        invalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        setCheckedState(checked, true, true);
    }

    /**
     * The state is drawn at once, animate or not; the listener hears of it only when notify is set.
     */
    public void setCheckedState(boolean checked, boolean animate, boolean notify) {
        // onCheckStateChangeStart runs before the field changes, so isChecked still returns the
        // old state inside it; onCheckedChanged runs after the change.
        if (notify && listener != null) {
            listener.onCheckStateChangeStart(this, checked);
        }
        this.checked = checked;
        invalidate();
        if (notify && listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        setChecked(!checked);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Example: a 48x48 px view at density 2 has a 4 px ring, so the ring radius is 24 - 4 =
        // 20, and a 4dp padding (8 px) leaves a fill radius of 12.
        float radius = Math.min(cx, cy) - ringPaint.getStrokeWidth();
        canvas.drawCircle(cx, cy, radius, ringPaint);
        fillPaint.setColor(checked ? colorOn : colorOff);
        canvas.drawCircle(cx, cy, radius - getPaddingLeft(), fillPaint);
        iconPaint.setTypeface(checked ? fontOn : fontOff);
        // The icon takes the opposite colour of the fill, so a checked icon is drawn in colorOff
        // on a colorOn fill, and the reverse when unchecked.
        iconPaint.setColor(checked ? colorOff : colorOn);
        String icon = checked ? iconOn : iconOff;
        // An icon that the font has no glyph for is left out; the fill still tells the state.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || iconPaint.hasGlyph(icon)) {
            // The baseline moves by half of ascent plus descent to centre the glyph box on cy;
            // with ascent -20 and descent 5 it sits 7.5 px below the centre.
            canvas.drawText(icon, cx, cy - (iconPaint.descent() + iconPaint.ascent()) / 2, iconPaint);
        }
    }
}
