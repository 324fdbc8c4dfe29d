/*
 * Starts the ui package's MainActivity under Robolectric and checks the first state it shows: a
 * drawer menu of five entries with the first one selected, the plants title, and a visible
 * choice-button row. An @After hook then clears WorkManager's static instance.
 */
package com.lorsalin.Dewdrop.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.work.impl.WorkManagerImpl;

import com.lorsalin.Dewdrop.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import app.plant.ui.MenuAdapter;

/** The other version's main screen, started under the manifest's App. */
@RunWith(RobolectricTestRunner.class)
public class UiMainActivityTest {

    @After
    public void forgetWorkManager() {
        // WorkManagerImpl keeps its instance in static fields that outlive each test's Robolectric
        // application. Clearing both the delegate and sDefaultInstance makes the next test's
        // application start without the instance left by this one.
        WorkManagerImpl.setDelegate(null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
    }

    /**
     * It starts on its plants row with the drawer's five screens. The screens bind only to the live
     * host (presentation.activity.MainActivity), so the list that it swaps in after 450 ms can't
     * attach; the test stops before.
     */
    @Test
    public void mainActivityStarts() {
        // setup() runs create, start, post-create, resume and visible in that order. The main
        // looper's clock is not advanced, so messages posted with a delay stay queued while the
        // assertions run.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = activity.findViewById(R.id.left_drawer);
        // The drawer's adapter comes back as a HeaderViewListAdapter, so it must be unwrapped to
        // reach the MenuAdapter that counts and selects the entries.
        MenuAdapter menu = (MenuAdapter) ((HeaderViewListAdapter) drawer.getAdapter()).getWrappedAdapter();
        assertEquals(5, menu.getCount());
        assertEquals(0, menu.getSelectedPosition());
        assertEquals("Растения:", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertTrue(activity.findViewById(R.id.choice_button_layout).getVisibility() == View.VISIBLE);
    }
}
