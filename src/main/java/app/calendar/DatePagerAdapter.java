/*
 * Serves a fixed set of four DateGridFragment pages to a pager, creating all of them together on
 * first access and handing out the same instances afterwards.
 */
package app.calendar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class DatePagerAdapter extends FragmentPagerAdapter {

    private ArrayList<DateGridFragment> fragments;

    public DatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return getFragments().get(position);
    }


    public ArrayList<DateGridFragment> getFragments() {
        if (fragments == null) {
            fragments = new ArrayList<>();
            // getCount fixes the list length at four, so getItem accepts positions 0 to 3.
            for (int i = 0; i < getCount(); i++) {
                fragments.add(new DateGridFragment());
            }
        }
        return fragments;
    }

    @Override
    public int getCount() {
        return 4;
    }

}
