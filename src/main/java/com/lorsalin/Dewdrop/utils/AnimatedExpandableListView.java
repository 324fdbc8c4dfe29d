/*
 * Wraps ExpandableListView so that expanding and collapsing go through its own named methods,
 * which pass straight to expandGroup and collapseGroup. Its adapter base seals getChildView and
 * getChildrenCount and routes them to getRealChildView and getRealChildrenCount, which every
 * subclass must supply.
 */
package com.lorsalin.Dewdrop.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * Expandable list of the plant info sections. Groups open and close through
 * expandGroupWithAnimation and collapseGroupWithAnimation; the adapter gives its rows through
 * getRealChildView and getRealChildrenCount.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeader(View header) {
        addHeaderView(header);
    }

    public boolean expandGroupWithAnimation(int groupPosition) {
        // Returns what expandGroup returns, which is false when the group was already expanded.
        return expandGroup(groupPosition);
    }

    public boolean collapseGroupWithAnimation(int groupPosition) {
        return collapseGroup(groupPosition);
    }

    /**
     * The child methods are final here, so a subclass can only change child rows and counts
     * through the Real methods.
     */
    public abstract static class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
                                              View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                       View convertView, ViewGroup parent) {
            return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            return getRealChildrenCount(groupPosition);
        }
    }
}
