/*
 * When an animation ends, this removes the box's press-animator listeners and replays that
 * animator from pressedRingWidth down to zero, collapsing the ring.
 */
package com.fenlavo.view.widget;

import android.animation.Animator;

import android.animation.AnimatorListenerAdapter;

class CheckBoxAnimationEndListener extends AnimatorListenerAdapter {

    InfiniteCheckBox checkBox;

    @Override
    public void onAnimationEnd(Animator animation) {
        checkBox.pressAnimator.removeAllListeners();
        checkBox.pressAnimator.setFloatValues(checkBox.pressedRingWidth, 0f);
        checkBox.pressAnimator.start();
    }
}
