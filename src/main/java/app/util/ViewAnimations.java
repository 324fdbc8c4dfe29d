/*
 * Builds canned view animations. Alpha fades use the legacy Animation class and also switch the
 * view's visibility. Bounce, shake and wobble use ObjectAnimator and AnimatorSet on view
 * properties. The create methods return animations that have not been started, so the caller can
 * tune or start them. fadeIn, fadeOut, playBounce and shake start at once. Bounce and wobble take
 * several views and run them all together in one set.
 */
package app.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

public final class ViewAnimations {

    //region Alpha Animation

    public static void fadeIn(View v) {
        // A null view is ignored. The fade lasts 500 ms.
        if (v == null) return;
        v.startAnimation(createFadeInAnimation(500, v));
    }

    /**
     * The decelerate interpolator moves fast at first and slows toward full opacity. The delay is
     * applied as a start offset, so the animation waits that long after it is started.
     */
    public static Animation createFadeIn(long duration, long delay) {
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(duration);
        animation.setStartOffset(delay);
        return animation;
    }

    /**
     * The listener makes the view VISIBLE when the animation starts, so it shows while it fades in.
     */
    public static Animation createFadeInAnimation(long duration, final View view) {
        Animation animation = createFadeIn(duration, 0);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return animation;
    }

    public static void fadeOut(View v) {
        if (v == null) return;
        v.startAnimation(createFadeOutAnimation(500, v));
    }

    public static Animation createFadeOut(long duration, long delay) {
        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setStartOffset(delay);
        animation.setDuration(duration);
        return animation;
    }



    public static Animation createFadeOutAnimation(long duration, final View view) {
        // The view is made VISIBLE at the start so the fade can be seen even when it began hidden.
        // It is set to GONE at the end because fillAfter is not set, so the view would otherwise
        // snap back to full opacity and keep taking layout space.
        Animation anim = createFadeOut(duration, 0);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return anim;
    }

    //endregion

    //region Bounce Animation

    public static AnimatorSet createBounceAnimation(int duration, View... bouncyViews) {

        List<Animator> animators = new ArrayList<>();

        for (View bouncyView : bouncyViews) {
            // Squash-and-stretch keyframes: X scales 1 → 1.15 → 0.85 → 1.05 → 1 while Y scales 1 →
            // 0.85 → 1.15 → 0.95 → 1, so one axis grows while the other shrinks. The five
            // keyframes are spaced evenly, so a 1000 ms duration gives four 250 ms steps.
            ObjectAnimator bounceAnimX = ObjectAnimator.ofFloat(bouncyView, View.SCALE_X, 1f, 1.15f, 0.85f, 1.05f, 1f);
            ObjectAnimator bounceAnimY = ObjectAnimator.ofFloat(bouncyView, View.SCALE_Y, 1f, 0.85f, 1.15f, 0.95f, 1f);
            animators.add(bounceAnimX);
            animators.add(bounceAnimY);
        }

        AnimatorSet bounceAnimSet = new AnimatorSet();
        // All views' X and Y animators run at once. The set's duration and interpolator are pushed
        // down to every child, so the values given to the individual ObjectAnimators do not apply.
        // An empty views argument gives an empty set.
        bounceAnimSet.playTogether(animators);
        bounceAnimSet.setInterpolator(new AccelerateDecelerateInterpolator());
        bounceAnimSet.setDuration(duration);

        return bounceAnimSet;
    }

    public static AnimatorSet playBounce(View... bouncyViews) {

        // The set is started with 1000 ms and returned so the caller can cancel it or add
        // listeners.
        AnimatorSet bounceAnimSet = createBounceAnimation(1000, bouncyViews);
        bounceAnimSet.start();

        return bounceAnimSet;
    }

    //endregion

    //region Shake Animation

    public static ObjectAnimator shake(View target) {
        return shakeWithDuration(target, 1000);
    }

    public static ObjectAnimator shakeWithDuration(View target, long duration) {
        // Shakes translationX in pixels with a swing that shrinks from 25 to 15 to 6. The ten
        // keyframes make nine segments, each about 111 ms at the default 1000 ms. The animator is
        // started here and returned.
        ObjectAnimator shakeAnim = ObjectAnimator.ofFloat(target, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0);
        shakeAnim.setDuration(duration);
        shakeAnim.start();
        return shakeAnim;
    }

    //endregion

    //region Wobble Animation

    public static AnimatorSet createWobbleAnimation(long duration, View... views) {

        List<Animator> animators = new ArrayList<>();

        for (View v : views) {
            // Each view scales up 25% and back over the whole duration while its rotation swings
            // ±7 degrees. With 600 ms, scale peaks at 300 ms and each of the six rotation segments
            // takes 100 ms. Unlike playBounce, the set is returned unstarted.
            animators.add(ObjectAnimator.ofFloat(v, "scaleX", 1.0f, 1.25f, 1.0f));
            animators.add(ObjectAnimator.ofFloat(v, "scaleY", 1.0f, 1.25f, 1.0f));
            animators.add(ObjectAnimator.ofFloat(v, "rotation", 0.0f, -7.0f, 7.0f, -7.0f, 7.0f, -7.0f, 0.0f));
        }

        AnimatorSet bounceAnimSet = new AnimatorSet();
        bounceAnimSet.playTogether(animators);
        bounceAnimSet.setInterpolator(new AccelerateDecelerateInterpolator());
        bounceAnimSet.setDuration(duration);

        return bounceAnimSet;
    }

    //endregion
}
