/*
 * A CheckedButton for layout inflation whose animateProgress and applyColor have empty bodies, so
 * progress and colors passed to them have no effect.
 */
package com.lorsalin.Dewdrop.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.fenlavo.view.widget.shaper.CheckedButton;

public class DonateCheckedButton extends CheckedButton {
    public DonateCheckedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void animateProgress(float progress) {

    }

    @Override
    protected void applyColor(int color) {

    }
}
