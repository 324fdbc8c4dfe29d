/*
 * Adds a centred TextView as the only child of the checkable shape, spanning the full width with
 * 12dp of padding on each side; setLabel sets its text.
 */
package com.fenlavo.view.widget.shaper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A checkable shape with one centred label.
 */
public class CheckedButton extends CheckableShapeLayout {

    private TextView labelView;

    public CheckedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void inflateContent(Context context) {
        // labelView has no initializer, so the value set here during the parent constructor is
        // kept; at density 2 the padding works out to 24 px.
        labelView = new TextView(context);
        labelView.setGravity(Gravity.CENTER);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        labelView.setPadding(padding, padding, padding, padding);
        addView(labelView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setLabel(CharSequence label) {
        labelView.setText(label);
    }
}
