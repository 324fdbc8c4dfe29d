/*
 * Backs a view with one rounded GradientDrawable whose fill colour follows the checked flag. The
 * constructor sets the corner radius, installs the drawable, lets a subclass add its children
 * through inflateContent and then applies the unchecked colour.
 */
package com.fenlavo.view.widget.shaper;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.lorsalin.Dewdrop.R;

/**
 * Rounded shape whose fill tells its checked state apart. Subclasses add their content in
 * inflateContent, which the constructor calls.
 */
public class CheckableShapeLayout extends FrameLayout {

    private final GradientDrawable shape = new GradientDrawable();

    private boolean checked;

    public CheckableShapeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        shape.setCornerRadius(getResources().getDimension(R.dimen.shape_corner_radius));
        setBackground(shape);
        // This runs before a subclass's own field initializers, so a field set here must have no
        // initializer, or the initializer would overwrite it once this constructor returns.
        inflateContent(context);
        // Called last, so the first colour goes through applyColor after the content exists, and a
        // subclass override of applyColor already sees its children.
        setChecked(false);
    }

    protected void inflateContent(Context context) {
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        applyColor(ContextCompat.getColor(getContext(), checked ? R.color.shape_checked : R.color.shape_unchecked));
    }

    public boolean isChecked() {
        return checked;
    }

    protected void applyColor(int color) {
        shape.setColor(color);
    }
}
