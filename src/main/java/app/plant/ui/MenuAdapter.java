/*
 * Builds the drawer rows from R.array.menu_array and their counters from the file manager. The
 * activity sets the selected row and calls refresh when data changes; either one triggers a
 * redraw.
 */
package app.plant.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorsalin.Dewdrop.R;

import java.util.ArrayList;

import app.billing.AppServices;
import app.core.ServiceLocator;

/**
 * The drawer's five rows, in the positions MainActivity.selectMenuItem switches on: plants, tasks,
 * calendar, settings, information. The selected row is highlighted; the plants row counts my
 * plants and the tasks row the plants in the general reminder.
 */
public class MenuAdapter extends BaseAdapter {
    private final Context activity;
    private final String[] titles;
    /**
     * Expected to hold three counts; any other size blanks every counter.
     */
    private ArrayList<Integer> counts = new ArrayList<>();
    private int selectedPosition;

    public MenuAdapter(Context activity) {
        this.activity = activity;
        titles = activity.getResources().getStringArray(R.array.menu_array);
        // Counts are read once here, so a new adapter shows current numbers without a separate
        // refresh.
        refresh();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Redraws so the highlight moves off the old row.
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Reads the counts again, after the plants or reminders changed.
     */
    public void refresh() {
        // getCounts gives all plants, my plants, plants in the general reminder.
        counts = ServiceLocator.get(AppServices.class).getFileManager().getCounts();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Recycled rows keep their old text and background, so both are set on every call
            // below.
            convertView = LayoutInflater.from(activity).inflate(R.layout.drawer_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.title)).setText(titles[position]);
        TextView counter = convertView.findViewById(R.id.counter);
        // Row 0 shows counts[1] and row 1 shows counts[2]. For example, counts [12, 5, 3] give
        // plants 5, tasks 3 and empty text elsewhere, which also clears a recycled row's number.
        counter.setText(position < 2 && counts.size() == 3 ? String.valueOf(counts.get(position + 1)) : "");
        convertView.setBackgroundResource(position == selectedPosition ? R.color.drawer_selected : android.R.color.transparent);
        return convertView;
    }
}
