package app.util2;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;

import java.lang.reflect.Field;

import drawable.DropDownStyler;

public class ViewUtils {

    public static void tintBackground(View view, int color) {
        // Background wrapped for tinting. A null result skips the whole method.
        Drawable background = DropDownStyler.wrap(view.getBackground());
        if (background != null) {
            // mutate() keeps the tint from spreading to other views that share the drawable's
            // state.
            DropDownStyler.setTint(background.mutate(), color);
            setBackgroundCompat(view, background);
        }
    }

    public static Drawable getTintedDrawable(Context context, int drawableRes, int tintColor) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        // SRC_IN keeps the drawable's alpha shape and replaces its colour with tintColor.
        drawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    public static void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
    }

    public static EditText focusAtEnd(EditText editText) {
        editText.requestFocusFromTouch();
        // Equal start and end place a caret after the last character, with nothing selected.
        int textLen = editText.getText().length();
        editText.setSelection(textLen, textLen);
        return editText;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void setBackgroundCompat(View view, Drawable drawable) {
        // Below API 16 only the older setBackgroundDrawable exists.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }

    public static void setTextInputColors(TextInputLayout layout, int color) {
        // Overrides the hint colors through the layout's private color fields
        try {
            Field mDefaultTextColor = TextInputLayout.class.getDeclaredField("r0");
            mDefaultTextColor.setAccessible(true);
            mDefaultTextColor.set(layout, new ColorStateList(new int[][]{new int[]{0}}, new int[]{Color.GRAY}));

            Field mFocusedTextColor = TextInputLayout.class.getDeclaredField("s0");
            mFocusedTextColor.setAccessible(true);
            mFocusedTextColor.set(layout, new ColorStateList(new int[][]{new int[]{0}}, new int[]{color}));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public static void shake(View view) {
        // One-second shake.
        shakeWithDuration(view, 1000);
    }

    public static void shakeWithDuration(View view, long ms) {
        // Offsets in pixels that decay from 25 to 15 to 6 and end at 0, so the view comes back to
        // rest.
        ObjectAnimator shake = ObjectAnimator.ofFloat(view, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0);
        shake.setDuration(ms);
        shake.start();
    }

}
