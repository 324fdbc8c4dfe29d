/*
 * Stateless helpers that animate view properties (alpha, scale, rotation, horizontal translation),
 * change visibility or selection across many views, compute a darkened green color, and color
 * regex matches red in text. Most animation methods build an AnimatorSet around one or two
 * ObjectAnimators and start it at once with an 800 ms duration. createFadeScaleSet instead returns
 * its set unstarted and without a duration, so the caller controls timing. The two static arrays
 * hold the 0→1 and 1→0 pairs meant for its fadeScaleValues argument.
 */
package app;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A helper class that provides common view animation and visibility routines.
 */
public class AnimationHelper {

	/**
	 * These arrays are public, static and mutable, so changing an element affects every later
	 * caller that passes them.
	 */
	public static float[] fadeInValues = new float[] { 0, 1 };
	public static float[] fadeOutValues = new float[] { 1, 0 };	
	
	/**
	 * Each view gets three animators driven by the same values, so opacity and size move in
	 * lockstep; fadeOutValues shrinks a view to zero size while it fades. The optional extra
	 * animator joins the same playTogether group. With no views and a null extra, the set is
	 * empty.
	 */
	public AnimatorSet createFadeScaleSet(Animator additionalAnimator, float[] fadeScaleValues, View ... targetViewArray) {
		List<Animator> animatorList = new ArrayList<Animator>();
		for (View targetView : targetViewArray) {
			animatorList.add(ObjectAnimator.ofFloat(targetView, "alpha", fadeScaleValues));
			animatorList.add(ObjectAnimator.ofFloat(targetView, "scaleX", fadeScaleValues));
			animatorList.add(ObjectAnimator.ofFloat(targetView, "scaleY", fadeScaleValues));
		}
		if (additionalAnimator != null) {
			animatorList.add(additionalAnimator);
		}
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(animatorList);
		return animatorSet;
	}

	public void fadeIn(View target) {
		final AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(ObjectAnimator.ofFloat(target, "alpha", 0, 1));
		animatorSet.setDuration(800).start();
	}

	public int fadedColor(float factor) {
		// Scales a fixed 0x66/0x99/0x00 color toward black. For factor 0 the result is 0xFF669900.
		// For factor 1 the multiplier is 0.3, giving red round(30.6)=31 and green round(45.9)=46,
		// so the result is 0xFF1F2E00.
		final float newFactor = 1 - .7f * factor;
		int red = Math.round(0x66 * newFactor);
		int green = Math.round(0x99 * newFactor);
		int blue = Math.round(0x00 * newFactor);
		// The masks keep each channel inside its own byte, so a negative channel from a factor
		// above about 1.43 cannot spill into its neighbors.
		return 0xFF000000 | (red << 16 & 0x00FF0000) | (green << 8 & 0x0000FF00) | (blue & 0x000000FF);
	}

	public SpannableStringBuilder highlightMatches(String source, String match) {
		SpannableStringBuilder spanBuilder = new SpannableStringBuilder(source);
		// The match string is compiled as a regular expression, not a literal, so characters like
		// '.' or '(' carry regex meaning and an invalid pattern throws PatternSyntaxException.
		Matcher matcher = Pattern.compile(match, Pattern.CASE_INSENSITIVE).matcher(source);
		while (matcher.find()) {
			// SPAN_INCLUSIVE_INCLUSIVE means text later inserted at either edge of a match is
			// colored as well.
			spanBuilder.setSpan(new ForegroundColorSpan(Color.RED), matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}
		return spanBuilder;
	}

	public void rotate(View target, final float from, final float to) {
		final AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(ObjectAnimator.ofFloat(target, "rotation", from, to));
		animatorSet.setDuration(800).start();
	}
	
	public void pulse(View target) {
		final AnimatorSet animatorSet = new AnimatorSet();
		// The view starts at 30% size, overshoots to 110%, then settles at full size.
		animatorSet.playTogether(ObjectAnimator.ofFloat(target, "scaleX", 0.3f, 1.1f, 1),
		                         ObjectAnimator.ofFloat(target, "scaleY", 0.3f, 1.1f, 1));
		animatorSet.setDuration(800).start();
	}
	
	public void hideAll(View ... views) {
		for (View view : views) {
			// GONE removes the view from layout entirely, unlike INVISIBLE, which keeps its space.
			view.setVisibility(View.GONE);
		}
	}

	public void setAllSelected(boolean selected, View ...views) {
		for (View view : views) {
			view.setSelected(selected);
		}
	}

	public void showAll(View ... views) {
		for (View view : views) {
			view.setVisibility(View.VISIBLE);
		}
	}

	public void translateX(ImageView imageView, long duration, float ...values) {
		final AnimatorSet animatorSet = new AnimatorSet();
		// The values pass straight through; a single value animates from the current translationX
		// to it.
		animatorSet.playTogether(ObjectAnimator.ofFloat(imageView, "translationX", values));
		animatorSet.setDuration(duration).start();
	}
}
