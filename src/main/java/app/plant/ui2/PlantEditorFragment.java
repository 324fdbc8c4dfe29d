/*
 * Reads the plant id from its arguments, titles the toolbar with the plant's name, and builds a
 * CareScheduleAdapter over the plant store and cache service. The five frequency lists plus notes
 * and origin go into the saved state and are handed back to the adapter after a recreation. The
 * done item saves through the adapter, confirms with a toast and goes back.
 */
package app.plant.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.lorsalin.Dewdrop.R;
import com.lorsalin.Dewdrop.presentation.activity.MainActivity;

import app.alarm.PlantDao;
import app.billing.AppServices;
import app.config.AppConfig;
import app.core.ServiceLocator;
import app.plant.ui.CareScheduleAdapter;
import app.util.ViewUtils;

/**
 * Care-frequency editor of one plant ("plant_id"): per month, the days between watering,
 * spraying, cutting, feeding and repotting. Done saves them and goes back to the plant info.
 */
public class PlantEditorFragment extends Fragment implements View.OnClickListener {

    private MainActivity activity;
    private CareScheduleAdapter adapter;
    private int plantId;

    public int getPlantId() {
        return plantId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed for onCreateOptionsMenu to add the done and help items.
        setHasOptionsMenu(true);
        // Read here, before onActivityCreated uses it; with no such argument, getInt gives 0.
        plantId = getArguments().getInt("plant_id");
        return inflater.inflate(R.layout.plant_list_screen, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (MainActivity) getActivity();
        PlantDao plantDao = ServiceLocator.get(AppServices.class).getFileManager();
        activity.setDrawerLock(1);
        activity.setBackArrowVisible(true);
        activity.backButton.setOnClickListener(this);
        // The general bar is hidden while this editor is shown; nothing here shows it again.
        activity.generalBar.setVisibility(View.GONE);
        // Precondition: plantId names a stored plant, since its name is read directly.
        activity.setToolbarTitle(9, plantDao.getPlant(plantId).getRusName(), null);
        // Null lists make the adapter read the plant's frequencies; after a rotation the edited
        // ones come back from the saved state.
        Bundle s = savedInstanceState == null ? new Bundle() : savedInstanceState;
        // Keys must match those written in onSaveInstanceState; an empty bundle returns null for
        // each, taking the same path as a first open.
        adapter = new CareScheduleAdapter(ServiceLocator.get(AppConfig.class), plantDao,
                ServiceLocator.get(AppServices.class).getCacheService(), activity, plantId,
                s.getStringArrayList("water"), s.getStringArrayList("spray"), s.getStringArrayList("cut"),
                s.getStringArrayList("fertilize"), s.getStringArrayList("replant"),
                s.getString("notes"), s.getString("origin"));
        ((ListView) getView().findViewById(R.id.form_list)).setAdapter(adapter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Skipped when state is saved before the adapter exists, which leaves the lists null on
        // restore.
        if (adapter != null) {
            outState.putStringArrayList("water", adapter.waterDays);
            outState.putStringArrayList("spray", adapter.sprayDays);
            outState.putStringArrayList("cut", adapter.cutDays);
            outState.putStringArrayList("fertilize", adapter.fertilizeDays);
            outState.putStringArrayList("replant", adapter.replantDays);
            outState.putString("notes", adapter.notes);
            outState.putString("origin", adapter.origin);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.done_button_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_done:
                // Unlike the create form, the save result is not checked, so the toast and back
                // step always follow.
                adapter.save();
                ViewUtils.showToast("Частоты сохранены");
                activity.onBackPressed();
                return true;
            case R.id.action_help:
                activity.showInfoDialog(0);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Going back without done leaves the edited frequencies unsaved.
        activity.onBackPressed();
    }
}
