/*
 * Inflates a GridView from the date grid layout and, at view creation, attaches whichever adapter
 * and click listeners were stored beforehand. The setters only write fields, so they must be
 * called before onCreateView runs; later calls do not reach an already built grid.
 */
package app.calendar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.lorsalin.Dewdrop.R;

public class DateGridFragment extends Fragment {

    private DateAdapter adapter;

    private AdapterView.OnItemClickListener itemClickListener;

    private AdapterView.OnItemLongClickListener itemLongClickListener;

    private GridView gridView;

    public void setAdapter(DateAdapter adapter) {
        this.adapter = adapter;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        gridView = (GridView) inflater.inflate(R.layout.date_grid_fragment, container, false);

        if (adapter != null) {
            gridView.setAdapter(adapter);
        }

        if (null != itemClickListener) {
            gridView.setOnItemClickListener(itemClickListener);
        }

        if (null != itemLongClickListener) {
            gridView.setOnItemLongClickListener(itemLongClickListener);
        }

        return gridView;
    }
}
