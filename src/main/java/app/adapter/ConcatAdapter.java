/*
 * Shows a sequence of parts, single fixed views and whole ListAdapters, as one ListView list. Each
 * lookup walks the parts in order, subtracting each part's size until the position falls inside
 * one. View types are renumbered so each adapter's range follows the ranges of the adapters before
 * it.
 */
package app.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One list made of fixed views (section headers) and adapters, in the order they were added. A
 * change in any adapter is passed on, so rows loaded later show up.
 */
public class ConcatAdapter extends BaseAdapter {
    /**
     * Each part is a View (one row, not clickable) or a ListAdapter.
     */
    private final List<Object> parts = new ArrayList<>();

    /**
     * One instance serves every added adapter, so a change or invalidation in any of them is
     * reported for the whole list.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public void addView(View view) {
        parts.add(view);
        notifyDataSetChanged();
    }

    public void addAdapter(ListAdapter adapter) {
        parts.add(adapter);
        adapter.registerDataSetObserver(observer);
        notifyDataSetChanged();
    }

    private static int sizeOf(Object part) {
        return part instanceof View ? 1 : ((ListAdapter) part).getCount();
    }

    /**
     * The part that holds this position, and the position within that part.
     */
    private Object partAt(int position, int[] offset) {
        // Example with parts [header, adapter of 3 rows, header]: position 2 passes the header
        // (2-1=1) and lands in the adapter at offset 1. Position 4 goes to 3, then 0, and returns
        // the second header. offset is an out parameter that receives the inner position.
        for (Object part : parts) {
            int size = sizeOf(part);
            if (position < size) {
                offset[0] = position;
                return part;
            }
            position -= size;
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Object part : parts) {
            count += sizeOf(part);
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        int[] offset = new int[1];
        Object part = partAt(position, offset);
        return part instanceof View ? part : ((ListAdapter) part).getItem(offset[0]);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so a row's id changes when rows are inserted before it.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // The count is 1 plus every adapter's own count; fixed views add nothing because they
        // report IGNORE_ITEM_VIEW_TYPE.
        int count = 1;
        for (Object part : parts) {
            if (part instanceof ListAdapter) {
                count += ((ListAdapter) part).getViewTypeCount();
            }
        }
        return count;
    }

    /**
     * Fixed views are never recycled; each adapter's types follow those of the adapters before it.
     */
    @Override
    public int getItemViewType(int position) {
        int base = 0;
        for (Object part : parts) {
            int size = sizeOf(part);
            if (position < size) {
                if (part instanceof View) {
                    return IGNORE_ITEM_VIEW_TYPE;
                }
                // position has already been reduced by the sizes of the earlier parts, so here it
                // is the row index inside this adapter.
                int type = ((ListAdapter) part).getItemViewType(position);
                // Example: if the first adapter has 2 types, the second adapter's type 1 becomes
                // 3. Negative types such as IGNORE_ITEM_VIEW_TYPE pass through unshifted.
                return type < 0 ? type : base + type;
            }
            position -= size;
            if (part instanceof ListAdapter) {
                base += ((ListAdapter) part).getViewTypeCount();
            }
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        int[] offset = new int[1];
        Object part = partAt(position, offset);
        return part instanceof ListAdapter && ((ListAdapter) part).isEnabled(offset[0]);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] offset = new int[1];
        Object part = partAt(position, offset);
        // Fixed views have the ignored type and are never recycled, so convertView here is null or
        // a view of this adapter's own shifted type.
        return part instanceof View ? (View) part : ((ListAdapter) part).getView(offset[0], convertView, parent);
    }
}
