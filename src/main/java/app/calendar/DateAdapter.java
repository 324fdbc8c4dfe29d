/*
 * Backs one month page's grid of day cells. setMonth swaps in a freshly built list of days and the
 * month to highlight, then notifies the grid. getView turns each DateTime into a cell whose
 * colours depend on whether the day is today or falls in that month.
 */
package app.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorsalin.Dewdrop.R;

import java.util.ArrayList;
import java.util.Date;

import hirondelle.date4j.DateTime;

/**
 * The days of one month page, six rows of seven starting at weekStart. Days of the months around
 * it are dimmed and today is marked.
 */
public class DateAdapter extends BaseAdapter {
    private final Context context;
    private final int weekStart;
    /**
     * Taken once when the adapter is built, so the today mark stays on that date until a new
     * adapter is made.
     */
    private final DateTime today = DateUtils.fromDate(new Date());
    private ArrayList<DateTime> days = new ArrayList<>();
    private int month;

    /**
     * @param weekStart first day of a row, 1 Sunday to 7 Saturday
     */
    public DateAdapter(Context context, int weekStart) {
        this.context = context;
        this.weekStart = weekStart;
    }

    /**
     * @param month 1 to 12
     */
    public void setMonth(int month, int year) {
        this.month = month;
        days = DateUtils.buildMonthGrid(month, year, weekStart, true);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Zero until setMonth is first called, since days starts empty.
        return days.size();
    }

    @Override
    public DateTime getItem(int position) {
        return days.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The date_cell layout must have a TextView as its root, because reused cells are cast the
        // same way.
        TextView view = (TextView) convertView;
        if (view == null) {
            view = (TextView) LayoutInflater.from(context).inflate(R.layout.date_cell, parent, false);
        }
        DateTime day = days.get(position);
        boolean isToday = day.isSameDayAs(today);
        view.setText(String.valueOf(day.getDay()));
        view.setBackgroundResource(isToday ? R.color.holo_green_dark : android.R.color.transparent);
        // Example: on a May page (month 5), a cell for 30 April has getMonth 4 and is dimmed.
        // Today is checked first, so it shows white on green even when it lies in a neighbouring
        // month.
        view.setTextColor(context.getResources().getColor(isToday ? R.color.white
                : day.getMonth() == month ? R.color.calendar_day : R.color.calendar_other_day));
        return view;
    }
}
