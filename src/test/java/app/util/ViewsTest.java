/*
 * Exercises three shared view helpers on bare views, with no activity: the fade-in from
 * ViewAnimations, tap handling in InfiniteCheckBox, and tinting of the primary alarm icon from
 * AlarmStyle. Taps are sent as a pair of down and up touch events, and the main looper is then
 * idled so that click handling the view posts runs before its state is read.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import androidx.core.content.ContextCompat;

import app.alarm.notify.AlarmStyle;
import com.fenlavo.view.widget.InfiniteCheckBox;
import com.lorsalin.Dewdrop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The shared view helpers and widgets, as a screen uses them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewsTest {

    /** A hidden view that fades in shows from the fade's first frame, not only at its end. */
    @Test
    public void aViewFadingInShowsFromTheFirstFrame() {
        View view = new View(RuntimeEnvironment.getApplication());
        view.setVisibility(View.GONE);
        Animation fade = ViewAnimations.createFadeInAnimation(500, view);
        // Computes a single frame at the current animation time; hasEnded being false shows the
        // visibility check happens mid-fade.
        fade.getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
        assertFalse(fade.hasEnded());
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    /** Each tap moves the box to its next state and wraps, with no listener set. */
    @Test
    public void eachTapMovesTheCheckBoxToItsNextState() {
        InfiniteCheckBox box = new InfiniteCheckBox(RuntimeEnvironment.getApplication(), null);
        // Starts from setDouble(0), which reads as unchecked.
        box.setDouble(0);
        assertFalse(box.isChecked());
        tap(box);
        assertTrue(box.isChecked());
        tap(box);
        assertFalse(box.isChecked());
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The up event comes 50 ms after the down at the same point, which is short enough for the
        // view to treat the pair as a click.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // View posts its click on touch-up, so the looper must run before isChecked reflects the
        // tap.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tinted alarm icon leaves the same picture untinted where it is used plainly. */
    @Test
    public void aTintedIconLeavesOtherUsesOfItsPictureUntinted() {
        Application app = RuntimeEnvironment.getApplication();
        assertNotNull(new AlarmStyle().getPrimaryIcon(app).getColorFilter());
        // getDrawable returns drawables that share state, so an untinted fresh copy shows the tint
        // did not reach that shared state.
        assertNull(ContextCompat.getDrawable(app, R.drawable.alarm_icon_primary).getColorFilter());
    }
}
