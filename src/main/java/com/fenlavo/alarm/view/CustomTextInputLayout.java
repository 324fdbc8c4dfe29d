/*
 * Extends the material TextInputLayout so its collapsed hint starts at the edit text's left
 * padding. The constructor reaches the layout's private hint helper, that helper's collapsed
 * bounds Rect and its recalculate method through reflection. After each layout pass the Rect's
 * left edge is reset and recalculate is invoked; if any lookup failed the adjustment is skipped.
 */
package com.fenlavo.alarm.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

@Deprecated
public class CustomTextInputLayout extends TextInputLayout {
   private Rect collapsedBounds;
    private Object collapsingHelper;
    private Method recalculateMethod;

    public CustomTextInputLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs after super, once the helper field has been set.
        initReflection();
    }

    // Looks up the hint helper's collapsed bounds and recalculate method via reflection
    private void initReflection() {
        try {
            Field mCollapsingTextHelperField = TextInputLayout.class.getDeclaredField("mCollapsingTextHelper");
            mCollapsingTextHelperField.setAccessible(true);
            collapsingHelper = mCollapsingTextHelperField.get(this);

            Field mCollapsedBoundsField = collapsingHelper.getClass().getDeclaredField("mCollapsedBounds");
            mCollapsedBoundsField.setAccessible(true);
            collapsedBounds = (Rect) mCollapsedBoundsField.get(collapsingHelper);

            recalculateMethod = collapsingHelper.getClass().getDeclaredMethod("recalculate");
        } catch (Throwable e) {
            collapsingHelper = null;
            collapsedBounds = null;
            recalculateMethod = null;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Runs after super.onLayout so the edit text's position is final.
        updateCollapsedBounds();
    }

    // Aligns the collapsed hint with the edit text's left padding
    private void updateCollapsedBounds() {
        if (collapsingHelper == null) {
            return;
        }

        try {
            // With the edit text at left 16 and left padding 12, the collapsed hint starts at 28;
            // recalculate makes the helper use the changed Rect, and any exception leaves the hint
            // as it was.
            collapsedBounds.left = getEditText().getLeft() + getEditText().getPaddingLeft();
            recalculateMethod.invoke(collapsingHelper);
        } catch (Throwable ignore) {}
    }
}
