/*
 * Supplies weekday header labels to a grid: each cell reuses ArrayAdapter's TextView, which is
 * then centered, colored and sized by label length. No cell is clickable or selectable.
 */
package app.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorsalin.Dewdrop.R;

import java.util.List;

public class WeekdayAdapter extends ArrayAdapter<String> {

    protected Resources resources;

    public WeekdayAdapter(Context context, int textViewResourceId,
            List<String> objects) {
        super(context, textViewResourceId, objects);
        resources = context.getResources();
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Reporting every item disabled makes the header row ignore taps.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);

        String label = getItem(position);
        // Labels of up to three characters get 14sp and longer ones 13sp, e.g. "Mon" gets 14sp and
        // "Monday" 13sp.
        if (label.length() <= 3) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        } else {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        }

        view.setTextColor(resources.getColor(R.color.holo_green_dark));
        view.setGravity(Gravity.CENTER);
        return view;
    }
}
