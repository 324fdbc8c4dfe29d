/*
 * Static helpers for views: tinting drawables and building backgrounds, reading screen and status
 * bar sizes, switching visibility, showing toasts, handling the keyboard and focus, coloring text
 * input hints, and shaking a view. Helpers that take no Context use the context from
 * ActivityHelper. Drawables loaded from resources are mutated before a tint or color filter is
 * set, so the change stays on that instance.
 */
package app.util;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.material.textfield.TextInputLayout;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import lifecycle.ActivityHelper;
import ui.Drawables;

/**
 * Provide tools for working with Views.
 */
public final class ViewUtils {

    private static final AtomicInteger idCounter = new AtomicInteger(1);

    /**
     * Filled once, from the first context passed to getScreenSize, as {widthPixels, heightPixels}.
     * Later calls return the same array whatever context they pass.
     */
    private static int[] screenSize;

    public static void tintBackground(View view, int color) {
        // The background is wrapped so DrawableCompat tinting also works on older API levels. It
        // is mutated so the tint does not reach other views that share its state. Then it is set
        // back on the view, because wrap may return a different object.
        Drawable bg = DrawableCompat.wrap(view.getBackground());
        if (bg != null) {
            DrawableCompat.setTint(bg.mutate(), color);
            ViewUtils.setBackgroundCompat(view, bg);
        }
    }

    public static int[] getScreenSize(Context context) {
        if (screenSize == null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            screenSize = new int[]{metrics.widthPixels, metrics.heightPixels};
        }
        return screenSize;
    }

    public static Drawable createRippleBackground(int color, boolean selectable) {
        // From API 21 a RippleDrawable in the given color is returned. With selectable true its
        // content layer is a rounded rectangle of the same color; with false the content is null,
        // so only the ripple draws. Older releases get the tinted fallback drawable.
        if (Build.VERSION.SDK_INT >= 21) {
            Drawable content = selectable ? createRoundedDrawable(color) : null;
            return new RippleDrawable(ColorStateList.valueOf(color), null, content);
        } else {
            return getTintedDrawable(Drawables.rippleFallback, color);
        }
    }

    public static Drawable getDrawable(@DrawableRes int res) {
        return ContextCompat.getDrawable(ActivityHelper.getInstance().getContext(), res);
    }

    public static Drawable getTintedDrawable(@DrawableRes int res, int tint) {
        final Drawable drawable = getDrawable(res);
        if (drawable != null) {
            // SRC_IN keeps the drawable's alpha shape and replaces its colors with the tint; mutate
            // keeps it from other users of the resource.
            drawable.mutate().setColorFilter(tint, PorterDuff.Mode.SRC_IN);
        }
        return drawable;
    }

    private static Drawable createRoundedDrawable(int color) {
        // RoundRectShape takes eight radii, an x and a y value for each of the four corners, all
        // set to 3 here. Null inset and inner radii give a solid filled shape.
        float[] radii = new float[8];
        Arrays.fill(radii, 3);
        RoundRectShape shape = new RoundRectShape(radii, null, null);
        final ShapeDrawable shapeDrawable = new ShapeDrawable(shape);
        shapeDrawable.getPaint().setColor(color);
        return shapeDrawable;
    }

    public static int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name. An ID of 0 means it was not
        // found, so the method returns 0. Otherwise the size is converted to whole pixels.
        int resourceId = ActivityHelper.getInstance().getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = ActivityHelper.getInstance().getContext().getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @TargetApi(16)
    public static void setBackgroundCompat(View view, Drawable drawable) {
        // View.setBackground exists only from API 16, so older releases use the deprecated setter.
        if (Build.VERSION.SDK_INT < 16) {
            //noinspection deprecation
            view.setBackgroundDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }

    //Convenience
    public static void setVisible(View view, boolean visible) {
        // GONE rather than INVISIBLE, so a hidden view also takes no layout space.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static Toast showToast(String txt) {
        Toast ts = null;
        // Returns null without showing anything when there is no context or the text is null or
        // empty. Otherwise it returns the shown short toast so the caller can cancel it.
        if (ActivityHelper.getInstance().getContext() != null && !TextUtils.isEmpty(txt)) {
            ts = Toast.makeText(ActivityHelper.getInstance().getContext(), txt, Toast.LENGTH_SHORT);
            ts.show();
        }
        return ts;
    }

    public static Drawable getTintedDrawable(Context context, int drawableRes, int tintColor) {
        // mutate keeps the filter off the constant state that other users of the resource share.
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes).mutate();
        drawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    public static void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard for the window this view is attached to; flags 0 means no
        // special hide conditions.
        inputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
    }

    public static EditText focusAtEnd(EditText editText) {
        // Takes focus as if touched, then places a collapsed caret after the last character. For
        // text "hello" the selection becomes (5, 5), so nothing is highlighted.
        editText.requestFocusFromTouch();
        int textLen = editText.getText().length();
        editText.setSelection(textLen, textLen);
        return editText;
    }

    public static void setTextInputColors(TextInputLayout layout, int color) {
        // Gray hint at rest, the given color while focused
        layout.setDefaultHintTextColor(new ColorStateList(new int[][]{new int[]{0}}, new int[]{Color.GRAY}));
        layout.setHintTextColor(new ColorStateList(new int[][]{new int[]{0}}, new int[]{color}));
    }

    public static void shake(View view) {
        shakeWithDuration(view, 1000);
    }

    public static void shakeWithDuration(View view, long ms) {
        // Uses the same keyframes as ViewAnimations.shakeWithDuration: a 25, 15, 6 pixel decaying
        // swing over nine evenly timed segments. It starts at once, but unlike that method it does
        // not return the animator.
        ObjectAnimator shake = ObjectAnimator.ofFloat(view, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0);
        shake.setDuration(ms);
        shake.start();
    }
}
