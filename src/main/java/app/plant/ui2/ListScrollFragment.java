/*
 * Subclasses set listView. Save and restore do nothing while it is null, and reset makes the next
 * restore return to the top.
 */
package app.plant.ui2;

import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

/**
 * A fragment with a list that keeps its scroll position across reloads of the list's adapter.
 */
public class ListScrollFragment extends Fragment {
    protected ListView listView;
    protected int firstVisiblePosition;
    protected int topOffset;

    /**
     * Stores the first visible row and how far its top lies from the list's top.
     */
    public void saveScrollPosition() {
        if (listView == null) {
            return;
        }
        firstVisiblePosition = listView.getFirstVisiblePosition();
        View first = listView.getChildAt(0);
        // Padding is taken off because setSelectionFromTop measures from inside it. For example, a
        // top of 10 with padding 16 stores -6, a row partly scrolled away; an empty list stores 0.
        topOffset = first == null ? 0 : first.getTop() - listView.getPaddingTop();
    }

    public void restoreScrollPosition() {
        if (listView != null) {
            listView.setSelectionFromTop(firstVisiblePosition, topOffset);
        }
    }

    public void resetScrollPosition() {
        firstVisiblePosition = 0;
        topOffset = 0;
    }
}
