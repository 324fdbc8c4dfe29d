/*
 * Runs the month calendar screen. onCreate restores or computes the month index and builds the
 * pager adapter once, giving each page its own DateAdapter and this fragment as click listener.
 * onViewCreated wires the views and shows the month. Every month change, by swipe or arrow button,
 * goes through showMonth, which refills all pages and snaps back to the middle one.
 */
package app.calendar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lorsalin.Dewdrop.R;
import com.lorsalin.Dewdrop.presentation.activity.MainActivity;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;

import app.plant.ui2.TaskListFragment;
import hirondelle.date4j.DateTime;

/**
 * The calendar: month pages, one DateGridFragment each, and a tap on a date opens that day's task
 * list. The pager's four pages are reused in a cycle: the middle page (1) shows the current month,
 * page 0 the month before, pages 2 and 3 the months after; after a swipe the months move and the
 * pager goes back to page 1.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private MainActivity activity;
    private ViewPager pager;
    private TextView monthView;
    private DatePagerAdapter pagerAdapter;
    /**
     * One DateAdapter per pager page, in page order, so adapters.get(i) belongs to page i;
     * showMonth depends on that order.
     */
    private final ArrayList<DateAdapter> adapters = new ArrayList<>();
    /**
     * Calendar and DateTime both number the weekdays 1 Sunday to 7 Saturday.
     */
    private final int weekStart = Calendar.getInstance().getFirstDayOfWeek();
    /**
     * Months counted from year 0, January 0; the month on the middle page.
     */
    private int monthIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The pages are built anew with their adapters, so the old ones are not restored.
        super.onCreate(null);
        Calendar c = Calendar.getInstance();
        // Example: March 2024 gives 2024 * 12 + 2 = 24290, since Calendar.MONTH counts January as
        // 0.
        monthIndex = savedInstanceState != null ? savedInstanceState.getInt("month_index")
                : c.get(Calendar.YEAR) * 12 + c.get(Calendar.MONTH);
        // Built once: back from a day's task list the pager finds these pages again.
        pagerAdapter = new DatePagerAdapter(getChildFragmentManager());
        // Pages and adapters exist before any view does, and each adapter stays empty until
        // showMonth fills it.
        for (DateGridFragment page : pagerAdapter.getFragments()) {
            DateAdapter adapter = new DateAdapter(requireContext(), weekStart);
            adapters.add(adapter);
            page.setAdapter(adapter);
            page.setOnItemClickListener(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.calendar_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = (MainActivity) getActivity();
        activity.selectedPosition = 2;
        activity.updateDrawerLockMode();
        activity.generalBar.setVisibility(View.VISIBLE);

        String[] names = new DateFormatSymbols().getShortWeekdays();
        ArrayList<String> labels = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            // getShortWeekdays is indexed 1 Sunday to 7 Saturday, so with weekStart 2 the labels
            // run from index 2, Monday, to (2-1+6)%7+1 = 1, Sunday.
            labels.add(names[(weekStart - 1 + i) % 7 + 1]);
        }
        ((GridView) view.findViewById(R.id.weekday_grid)).setAdapter(new WeekdayAdapter(activity, R.layout.weekday_cell, labels));

        monthView = view.findViewById(R.id.calendar_month);
        pager = view.findViewById(R.id.calendar_pager);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Acting only when the scroll settles off the middle page turns page 0 into -1
                // month, page 2 into +1 and page 3 into +2. showMonth then puts the pager back on
                // page 1, so the condition is false afterwards and this does not repeat.
                if (state == ViewPager.SCROLL_STATE_IDLE && pager.getCurrentItem() != 1) {
                    showMonth(pager.getCurrentItem() - 1);
                }
            }
        });
        view.findViewById(R.id.calendar_prev).setOnClickListener(this);
        view.findViewById(R.id.calendar_next).setOnClickListener(this);
        showMonth(0);
    }

    /**
     * Moves the shown month by delta and fills every page around it.
     */
    private void showMonth(int delta) {
        monthIndex += delta;
        for (int i = 0; i < adapters.size(); i++) {
            // Example with monthIndex 24290, March 2024: page 0 gets 24289, which is month 24289 %
            // 12 + 1 = 2 of year 24289 / 12 = 2024, and page 3 gets 24292, May 2024.
            int index = monthIndex + i - 1;
            adapters.get(i).setMonth(index % 12 + 1, index / 12);
        }
        // Jumping without animation brings the refreshed middle page, which now holds the new
        // month, into view at once.
        pager.setCurrentItem(1, false);
        DateTime first = new DateTime(monthIndex / 12, monthIndex % 12 + 1, 1, 0, 0, 0, 0);
        String title = DateUtils.monthFormat.format(DateUtils.toDate(first)) + " " + first.getYear();
        monthView.setText(title);
        activity.setToolbarTitle(2, "Календарь", title);
    }

    @Override
    public void onClick(View v) {
        showMonth(v.getId() == R.id.calendar_next ? 1 : -1);
    }

    /**
     * Opens the task list of the tapped date; back returns here.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the tapped page's DateAdapter. Its month is 1 to 12, as DateTime
        // numbers them, and the day may belong to a neighbouring month.
        DateTime day = (DateTime) parent.getItemAtPosition(position);
        Bundle args = new Bundle();
        args.putInt("year", day.getYear());
        args.putInt("month", day.getMonth());
        args.putInt("day", day.getDay());
        TaskListFragment fragment = new TaskListFragment();
        fragment.setArguments(args);
        activity.showFragment(fragment, true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("month_index", monthIndex);
    }

    public void setActivity(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * The host finishes right after; the reference to it is dropped.
     */
    public void onBackPressed() {
        activity = null;
    }
}
