/*
 * Checks two pieces of base activity behaviour through the minimal Screen subclass, driven by
 * ActivityController. runAction runs an action at once while the activity is active, but after its
 * state is saved it holds the action back and runs it only when the activity resumes.
 * ActivityHelper, once initialised with the application, tracks the current activity through the
 * lifecycle and drops it when that activity is destroyed.
 */
package com.lorsalin.Dewdrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import base.CoreActivity;
import lifecycle.ActivityHelper;
import media.StringUtils;

/** Fragment work waits out a saved state, and the helper knows the current activity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CoreActivityTest {

    /**
     * Makes runAction callable from the test; it adds no behaviour of its own.
     */
    public static class Screen extends CoreActivity {
        void run(Runnable action) {
            runAction(action);
        }
    }

    @Test
    public void actionsWaitUntilTheActivityResumesAfterItsStateIsSaved() {
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        List<String> ran = new ArrayList<>();
        controller.get().run(() -> ran.add("now"));
        // After pause and saveInstanceState, a new action must be held back; "later" runs only
        // once resume and postResume have been called.
        controller.pause().saveInstanceState(new Bundle());
        controller.get().run(() -> ran.add("later"));
        assertEquals(Arrays.asList("now"), ran);
        controller.resume().postResume();
        assertEquals(Arrays.asList("now", "later"), ran);
    }

    @Test
    public void helperFollowsTheCurrentActivityUntilItIsDestroyed() {
        ActivityHelper.getInstance().init(RuntimeEnvironment.getApplication());
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        assertSame(controller.get(), ActivityHelper.getInstance().getCurrentActivity());
        // Checks that the string resource takes both format arguments, with the second one present
        // in the result.
        assertTrue(StringUtils.format(R.string.autostart_message, "Dewdrop", "Xiaomi").contains("Xiaomi"));
        controller.get().finish();
        // finish alone makes the activity unavailable, before it is stopped or destroyed.
        assertTrue(ActivityHelper.isUnavailable(controller.get()));
        controller.pause().stop().destroy();
        assertNull(ActivityHelper.getInstance().getCurrentActivity());
    }
}
