/*
 * Draws a circular check box that cycles through a ring of CheckState entries, each with an
 * optional tinted icon. Touches drive animationProgress, which onDraw uses as the stroke width of
 * a translucent ring. A press grows the ring to pressedRingWidth, a release advances to the next
 * state and shrinks it, and a cancel collapses it. Every state change goes through applyState,
 * which sets the icon, fill and border colours from the checked flag. It does this either at once
 * or frame by frame through a shared ValueAnimator whose start and end are reported to
 * OnCheckedChangeListener. States must be installed with setStates or a helper such as setDouble
 * before a toggle has anything to show.
 */
package com.fenlavo.view.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.fenlavo.view.R;
import android.animation.AnimatorListenerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InfiniteCheckBox extends AppCompatImageView {

    private final StateRing stateRing;
    private final int animationDuration;
    private OnReleaseListener clickListener;
    private OnCheckedChangeListener checkedListener;

    /**
     * This is attached only to checkAnimator, so checked-change listeners hear about animated
     * changes only; selectState with animate false fires nothing.
     */
    private AnimatorListenerAdapter animatorListener;

    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Package-visible so CheckBoxAnimationEndListener can restart it. Its float values are
     * rewritten before every press and cancel.
     */
    ObjectAnimator pressAnimator;

    /**
     * Its values are fixed at construction from pressedRingWidth, so a later setPressedRingWidth
     * does not move where the release starts.
     */
    private ObjectAnimator releaseAnimator;

    /**
     * Created on the first animated applyState and reused afterwards; it runs from 0 to 1, and its
     * update listener does the colour work.
     */
    private ValueAnimator checkAnimator;

    /**
     * The current ring stroke width in pixels, written through setAnimationProgress by the two
     * ObjectAnimators and read by onDraw.
     */
    private float animationProgress;
    /**
     * The radius of the ring's inner edge, equal to radius minus pressedRingWidth and computed on
     * size change.
     */
    private int innerRadius;

    /**
     * A shadow offset read from attributes; only its magnitude is added, to the left and right
     * padding.
     */
    private float dx;

    /**
     * The vertical offset, added to the top and bottom padding.
     */
    private float dy;

    /**
     * Shadow radius in pixels.
     */
    private float shadowRadius;

    /**
     * Shadow color in ARGB.
     */
    private int shadowColor;

    /**
     * Checkbox radius.
     */
    private int radius;

    /**
     * Corner radius read from the attributes.
     */
    private float cornerRadius;

    /**
     * Main color in ARGB.
     */
    private int primaryColor = 0xFF000000;

    /**
     * Paired with primaryColor: a checked state shows a primary fill under a secondary icon, and
     * an unchecked state shows the reverse.
     */
    private int secondaryColor;

    private boolean useRingColor = true;

    /**
     * Border color in ARGB.
     */
    private int borderColor = 0xFF888888;

    /**
     * Border width in pixels.
     */
    private float borderWidth;

    private boolean tintFill = true;

    /**
     * Center's X coordinate.
     */
    private int centerX;

    /**
     * Center's Y coordinate.
     */
    private int centerY;

    /**
     * Whether the border should be drawn.
     */
    private boolean borderEnabled = true;

    /**
     * Package-visible for CheckBoxAnimationEndListener. The value is in pixels and defaults to 8dp
     * unless the icb_pressedRingWidth attribute overrides it.
     */
    int pressedRingWidth;

    private boolean shadowEnabled = false;

    public InfiniteCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InfiniteCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        animationDuration = 400;
        stateRing = new StateRing();
        // Both callbacks read the ring's current state at that moment, which is the state already
        // advanced to.
        animatorListener = new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                if (checkedListener != null) {
                    checkedListener.onCheckStart(InfiniteCheckBox.this, stateRing.getCurrent());
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (checkedListener != null) {
                    checkedListener.onCheckEnd(InfiniteCheckBox.this, stateRing.getCurrent());
                }
            }
        };
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setFocusable(false);
        setClickable(true);
        // A software layer is needed because shadowPaint's shadow layer is drawn on circles, and
        // hardware rendering supports shadow layers only on text before API 28.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // The arguments are in dp: a 4dp blur offset 3dp down. This is separate from the
        // shadowRadius attribute, which feeds only the padding.
        setShadow(4, 0, 3);

        // This is 8dp, for example 16px at density 2. It is computed before initAttributes so it
        // can serve as the attribute's fallback.
        pressedRingWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics()
        );
        initAttributes(context, attrs);
        // Pushes the final width, from the attribute or the default, into ringPaint.
        setPressedRingWidth(pressedRingWidth);

        // Both values start at 0; startPress and cancelPress set the real values before each run.
        pressAnimator = ObjectAnimator.ofFloat(this, "animationProgress", 0f, 0f);
        pressAnimator.setDuration(animationDuration);

        releaseAnimator = ObjectAnimator.ofFloat(this, "animationProgress", pressedRingWidth, 0f);
        releaseAnimator.setDuration(animationDuration);

        // The padding leaves room for the shadow and its offset: shadowRadius 6px with dx -2px
        // gives 8px left and right. The circles ignore padding because onSizeChanged uses the full
        // size, so only the icon is inset.
        int padding = (int) (shadowRadius + Math.abs(dx));
        int paddingV = (int) (shadowRadius + Math.abs(dy));
        setPadding(padding, paddingV, padding, paddingV);

        float density = getResources().getDisplayMetrics().density;

        borderPaint.setStyle(Paint.Style.STROKE);
        // 1.5dp, for example 3px at density 2.
        borderWidth = density * 1.5f;
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(borderColor);

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(primaryColor);

        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(primaryColor);
        // Set after setColor, because setColor also replaces alpha; 75 of 255 leaves the ring
        // about 30% opaque.
        ringPaint.setAlpha(75);

        invalidate();
    }

    public void setPressedRingWidth(int width) {
        pressedRingWidth = width;
        ringPaint.setStrokeWidth(width);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.InfiniteCheckBox, 0, 0);

        if (a == null) {
            return;
        }

        try {
            cornerRadius = a.getDimension(R.styleable.InfiniteCheckBox_icb_cornerRadius,
                    getResources().getDimension(R.dimen.icb_default_corner_radius)
            );

            shadowRadius = a.getDimension(R.styleable.InfiniteCheckBox_icb_shadowRadius,
                    getResources().getDimension(R.dimen.icb_default_shadow_radius)
            );

            dx = a.getDimension(R.styleable.InfiniteCheckBox_icb_dx, 0);
            dy = a.getDimension(R.styleable.InfiniteCheckBox_icb_dy, 0);

            shadowColor = a.getColor(R.styleable.InfiniteCheckBox_icb_shadowColor,
                    getResources().getColor(R.color.icb_default_shadow_color)
            );

            primaryColor = a.getColor(R.styleable.InfiniteCheckBox_icb_primaryColor,
                    getResources().getColor(R.color.icb_default_primary_color)
            );

            secondaryColor = a.getColor(R.styleable.InfiniteCheckBox_icb_secondaryColor,
                    getResources().getColor(R.color.icb_default_secondary_color)
            );

            borderColor = a.getColor(R.styleable.InfiniteCheckBox_icb_borderColor,
                    getResources().getColor(R.color.icb_default_border_color)
            );

            shadowEnabled = a.getBoolean(R.styleable.InfiniteCheckBox_icb_shadowEnabled, false);

            // Falls back to the 8dp value set just before, and the dimension is truncated to whole
            // pixels.
            pressedRingWidth = (int) a.getDimension(R.styleable.InfiniteCheckBox_icb_pressedRingWidth, pressedRingWidth);
        } finally {
            // Recycled in finally so the TypedArray is returned even if a lookup throws.
            a.recycle();
        }
    }

    /**
     * Animations run only while the view is enabled, but super.onTouchEvent is always called so
     * normal click handling still happens. ACTION_UP advances the state through startRelease
     * wherever the finger lifts.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startPress().start();
                    break;
                case MotionEvent.ACTION_UP:
                    startRelease().start();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    cancelPress().start();
                    break;
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * Returns false until a state has been selected.
     */
    public boolean isChecked() {
        CheckState currentState = stateRing.getCurrent();
        return currentState != null && currentState.isChecked();
    }

    public void setEnabledWithAlpha(boolean isEnabled) {
        setEnabled(isEnabled);
        setAlpha(isEnabled ? 1.0f : 0.4f);
    }

    /**
     * Drawing goes in this order: shadow, ring, fill, border, then the icon from super.onDraw on
     * top. The ring's stroke is centred on radius innerRadius + progress/2 - 1, so its inner edge
     * stays put as it grows outward. With radius 50 and pressedRingWidth 16, innerRadius is 34,
     * and at full press the stroke spans 33 to 49, just inside the view.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        ringPaint.setStrokeWidth(animationProgress);

        if (shadowEnabled) {
            canvas.drawCircle(centerX, centerY, radius - pressedRingWidth - 1, shadowPaint);
        }

        canvas.drawCircle(centerX, centerY, innerRadius + animationProgress / 2 - 1, ringPaint);

        // The fill and the border share radius minus pressedRingWidth, which leaves the outer band
        // free for the ring.
        canvas.drawCircle(centerX, centerY, radius - pressedRingWidth, fillPaint);

        if (borderEnabled) {
            canvas.drawCircle(centerX, centerY, radius - pressedRingWidth, borderPaint);
        }

        super.onDraw(canvas);
    }

    /**
     * Centre and radius use the full view size, not the padded area. The smaller side sets the
     * radius, so a 100x80 view gets radius 40 centred at (50, 40).
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        centerX = w / 2;
        centerY = h / 2;

        radius = Math.min(w, h) / 2;
        // This uses pressedRingWidth as it is now, so a later width change reaches innerRadius
        // only at the next size change.
        innerRadius = radius - pressedRingWidth;
    }

    /**
     * ObjectAnimator finds this getter and setAnimationProgress through the property name
     * "animationProgress", so renaming either one breaks the press and release animations.
     */
    public float getAnimationProgress() {
        return animationProgress;
    }

    public void setAnimationProgress(float animationProgress) {
        this.animationProgress = animationProgress;
        // Invalidating on each animator frame makes onDraw pick up the new width.
        invalidate();
    }

    /**
     * The arguments are in dp and scaled by density, so density 2 turns (4, 0, 3) into an 8px blur
     * offset 6px down. The colour is fixed here.
     */
    public void setShadow(float radius, float dx, float dy) {
        final float density = getResources().getDisplayMetrics().density;
        shadowPaint.setShadowLayer(
                radius * density,
                dx * density,
                dy * density,
                0xFF888888
        );
    }

    /**
     * The run always goes from full width down to zero, so a cancel during a partial press first
     * jumps to full width. For example, progress 5 of 16 shows 16 and then falls to 0.
     */
    public final ObjectAnimator cancelPress() {
        if (pressAnimator != null) {
            pressAnimator.setFloatValues(pressedRingWidth, 0f);
        }
        return pressAnimator;
    }

    /**
     * The run starts from the current progress, so pressing again while the ring shrinks grows it
     * from where it is. The caller starts the returned animator.
     */
    public final ObjectAnimator startPress() {
        if (pressAnimator != null) {
            pressAnimator.setFloatValues(animationProgress, pressedRingWidth);
        }
        return pressAnimator;
    }

    /**
     * The side effects happen on the call, before the returned animator starts. Each release
     * advances the state, whether or not an OnCheckedChangeListener is set.
     */
    public final ObjectAnimator startRelease() {
        // The state advances, with animation, first. The press animator is then stopped so it
        // stops writing animationProgress while the release animator runs from full width.
        if (releaseAnimator != null) {
            toggle(true);
            if (pressAnimator != null) {
                pressAnimator.cancel();
            }
            if (clickListener != null) {
                clickListener.onRelease(this);
            }
        }
        return releaseAnimator;
    }

    //region PUBLIC UTIL

    /**
     * Sets up a single checked state with the given icon
     */
    public void setSingle(@DrawableRes int icon) {
        applySingle(icon, true);
    }

    /**
     * With a single state, toggle wraps back to index 0, so current and previous become the same
     * object and the animated path sets end colours without blending.
     */
    public void applySingle(@DrawableRes int icon, boolean checked) {
        setStates(new CheckState[]{
                new CheckState()
                        .setValue(checked ? 1 : 0)
                        .setIconRes(icon, getContext())
                        .setChecked(checked)
        });
        selectState(0, false);
    }

    /**
     * Builds up a box which is toggleable between two states
     *
     * @param selected which one of the states will be preselected
     */
    public void setDouble(int selected) {
        // Index 0 is unchecked with no icon, and index 1 is checked with the check icon, so
        // toggling alternates between them.
        setStates(new CheckState[]{
                new CheckState()
                        .setValue(0)
                        .setChecked(false),
                new CheckState()
                        .setValue(1)
                        .setIconRes(R.drawable.icb_check, getContext())
                        .setChecked(true)
        });
        selectState(selected, false);
    }

    /**
     * Builds up a box which is toggleable between three states
     *
     * @param selected which one of the states will be preselected
     */
    public void setTriple(int selected) {
        // The toggle order is unknown (-1), then checked (1), then unchecked (0), then back to
        // unknown.
        setStates(new CheckState[]{
                new CheckState()
                        .setValue(-1)
                        .setIconRes(R.drawable.icb_unknown, getContext())
                        .setChecked(false),
                new CheckState()
                        .setValue(1)
                        .setIconRes(R.drawable.icb_check, getContext())
                        .setChecked(true),
                new CheckState()
                        .setValue(0)
                        .setChecked(false)
        });
        selectState(selected, false);
    }

    /**
     * Set several icon states
     */
    public void setMany(CheckState... states) {
        // Preselects the first state without animation.
        applyStates(0, false, states);
    }

    /**
     * Set several icon states and preselect one of them
     *
     * @param selected which one of the states will be preselected
     * @param animate  whether the change is animated
     * @param states   array of states to be applied into the ring
     */
    public void applyStates(int selected, boolean animate, CheckState... states) {
        setStates(states);
        selectState(selected, animate);
    }

    /**
     * Copies the list into an array so applyStates can be reused.
     */
    public void applyStateList(int selected, boolean animate, List<CheckState> states) {
        CheckState[] value = new CheckState[states.size()];
        states.toArray(value);
        applyStates(selected, animate, value);
    }

    public void setBunch(CheckBunch bunch) {
        // The bunch's checked flag is passed as the animate argument.
        applyStateList(bunch.selected, bunch.checked, bunch.states);
    }

    public static class CheckBunch {
        private int selected;
        private boolean checked;
        private List<CheckState> states;
    }

    /**
     * Each setter returns this so a state can be built in one expression. isChecked picks the
     * colour scheme, and the drawable is what gets tinted.
     */
    public static class CheckState {
        /**
         * Icon inset in dp.
         */
        public static final int ICON_SIZE = Build.VERSION.SDK_INT < 21 ? 7 : 12;
        private int value;
        private boolean checked;
        private Drawable drawable;

        public CheckState setValue(int value) {
            this.value = value;
            return this;
        }

        public CheckState setChecked(boolean checked) {
            this.checked = checked;
            return this;
        }

        public CheckState setDrawable(Drawable drawable) {
            this.drawable = drawable;
            return this;
        }

        public CheckState setInsetDrawable(Drawable drawable, Context context, int insetPx) {
            if (insetPx > 0) {
                // The product is cast to int, so density 1.5 with 12dp gives 18px. An inset of 0
                // or less uses the drawable unwrapped.
                insetPx = (int) (context.getResources().getDisplayMetrics().density * insetPx);
                setDrawable(new InsetDrawable(drawable, insetPx));
            } else {
                setDrawable(drawable);
            }
            return this;
        }

        public CheckState setIconRes(@DrawableRes int drawable, Context context) {
            // Wraps the resource in an inset of ICON_SIZE dp, so icons loaded here sit away from
            // the edge of the box.
            return setInsetDrawable(ContextCompat.getDrawable(context, drawable), context, ICON_SIZE);
        }

        public Drawable getDrawable() {
            return drawable;
        }

        public boolean isChecked() {
            return checked;
        }
    }

    /**
     * A cyclic cursor over the states. index starts at -1 so the first advance lands on 0, and
     * current and previous hold the last two states visited.
     */
    private static class StateRing {

        private final int startIndex;
        private final ArrayList<CheckState> states;
        private CheckState current;
        private CheckState previous;
        private int index;


        private StateRing() {
            startIndex = -1;
            index = startIndex;
            states = new ArrayList<>();
        }

        /**
         * Sets the index one before pos and then advances, so the cursor lands on pos. Any pos at
         * or past the size wraps to 0, so seekTo(5) on two states gives index 0. A negative pos
         * passes a negative index to ArrayList.get, which throws.
         */
        public StateRing seekTo(int pos) {
            this.index = pos - 1;
            return advance();
        }

        /**
         * With no states nothing changes, so current stays null, or stale after a replacement.
         * previous is updated even when the ring wraps onto the same state.
         */
        private StateRing advance() {
            final int length = states.size();
            if (length == 0) {
                return this;
            }
            previous = current;
            if (++index >= length) {
                index = 0;
            }
            current = states.get(index);
            return this;
        }

        /**
         * The list is replaced but index, current and previous are kept. The next advance
         * therefore continues from the old index, wrapping to 0 if it is past the end, and current
         * holds the old object until then.
         */
        void setStates(CheckState... states) {
            this.states.clear();
            this.states.addAll(Arrays.asList(states));
        }

        public CheckState getPrevious() {
            return previous;
        }

        CheckState getCurrent() {
            return current;
        }

    }

    /**
     * This overloads View.setOnClickListener with a different parameter type rather than
     * overriding it. The listener is called from startRelease on each release, before the release
     * animation starts.
     */
    public void setOnClickListener(OnReleaseListener listener) {
        this.clickListener = listener;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.checkedListener = listener;
    }

    public interface OnReleaseListener {

        void onRelease(InfiniteCheckBox checkBox);
    }

    public interface OnCheckedChangeListener {

        void onCheckStart(InfiniteCheckBox checkBox, CheckState checkState);

        void onCheckEnd(InfiniteCheckBox checkBox, CheckState checkState);

    }
    //endregion

    //region ANIMATION
    public InfiniteCheckBox setStates(CheckState... states) {
        // No state is selected here, so call selectState or toggle afterwards or the box keeps
        // showing the previous state.
        stateRing.setStates(states);
        return this;
    }

    public CheckState getCurrentState() {
        return stateRing.getCurrent();
    }

    public void selectState(int state, boolean animate) {
        applyState(stateRing.seekTo(state).getCurrent(), animate);
    }

    /**
     * Moves to the next state, wrapping at the end; if no states were ever set, current stays null
     * and applyState returns at once.
     */
    public void toggle(boolean animate) {
        CheckState current = this.stateRing.advance().getCurrent();
        applyState(current, animate);
    }

    private void applyState(final CheckState state, boolean animate) {
        if (state == null) {
            return;
        }
        if (fillPaint != null && !tintFill) {
            fillPaint.setColor(primaryColor);
        }
        if (animate) {
            if (checkAnimator == null) {
                checkAnimator = ValueAnimator.ofFloat(0f, 1f);
                checkAnimator.setDuration(animationDuration);
                // On every frame the listener reads the ring's current and previous states, not
                // the state argument, so it follows the ring if the ring moves mid-animation.
                // Starting the shared animator again restarts it from 0.
                checkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        final CheckState current = stateRing.getCurrent();
                        final boolean checked = current != null && current.isChecked();
                        final Drawable drawable = current != null ? current.getDrawable() : null;
                        final CheckState previous = stateRing.getPrevious();
                        final boolean previousChecked = previous != null && previous.isChecked();
                        final float time = valueAnimator.getAnimatedFraction();
                        // The colour roles swap with the checked flag. For a checked state the
                        // icon runs from primaryColor to secondaryColor, and the fill, when the
                        // flag changed, runs from secondaryColor to primaryColor. An unchecked
                        // state reverses both.
                        final int primaryColor = checked
                                ? InfiniteCheckBox.this.primaryColor
                                : secondaryColor;
                        final int secondaryColor = checked
                                ? InfiniteCheckBox.this.secondaryColor
                                : InfiniteCheckBox.this.primaryColor;
                        // When the same state is on both sides, as in a one-state ring, the blend
                        // is skipped and the end colour is used directly.
                        final int color = current == previous ? secondaryColor :
                                blendColor(primaryColor, secondaryColor, time);
                        applyDrawable(drawable, color);
                        // The fill animates only when the checked flag changes, so moving between
                        // two unchecked states leaves it alone.
                        if (tintFill && previousChecked != checked) {
                            final int fill = blendColor(secondaryColor, primaryColor, time);
                            fillPaint.setColor(fill);
                        }
                    }
                });
                checkAnimator.addListener(animatorListener);
            }
            checkAnimator.start();
        } else {
            // With useRingColor set, the immediate path ends on the same colours as the animation:
            // a checked state gets a primary fill and a secondary icon, and an unchecked state
            // gets the reverse. isChecked() reads the ring's current state, which is the state
            // argument for both callers.
            int primaryColor = secondaryColor;
            int secondaryColor = InfiniteCheckBox.this.primaryColor;
            if (useRingColor) {
                primaryColor = isChecked() ? InfiniteCheckBox.this.primaryColor : InfiniteCheckBox.this.secondaryColor;
                secondaryColor = isChecked() ? InfiniteCheckBox.this.secondaryColor : InfiniteCheckBox.this.primaryColor;
            }
            applyDrawable(state.getDrawable(), secondaryColor);
            if (tintFill) {
                fillPaint.setColor(primaryColor);
            }
        }
        // The border switches at once, to primaryColor when checked and borderColor otherwise,
        // even on the animated path.
        if (borderEnabled && useRingColor) {
            int borderColor = isChecked() ? this.primaryColor : this.borderColor;
            if (borderPaint != null) {
                borderPaint.setColor(borderColor);
            }
        }
    }

    /**
     * SRC_IN keeps the icon's shape and replaces its pixels with the colour. With no icon nothing
     * else requests a redraw, so invalidate repaints the new fill and border colours.
     */
    private void applyDrawable(Drawable drawable, int color) {
        if (drawable != null) {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        } else {
            invalidate();
        }
        setImageDrawable(drawable);
    }

    /**
     * Each channel is mixed linearly from colorStart at ratio 0 to colorEnd at 1 and truncated to
     * int. Alpha is dropped and the result is opaque: black to white at 0.25 gives 63.75, which
     * becomes rgb(63, 63, 63).
     */
    private int blendColor(int colorStart, int colorEnd, float ratio) {
        final float inverseRatio = 1f - ratio;
        final float r = Color.red(colorEnd) * ratio + Color.red(colorStart) * inverseRatio;
        final float g = Color.green(colorEnd) * ratio + Color.green(colorStart) * inverseRatio;
        final float b = Color.blue(colorEnd) * ratio + Color.blue(colorStart) * inverseRatio;
        return Color.rgb((int) r, (int) g, (int) b);
    }
    //endregion

}
