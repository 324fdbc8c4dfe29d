/*
 * Opens as the create or edit form, locks the drawer and shows a back arrow, then builds a
 * PlantFormAdapter over the file manager and cache service. The adapter's values survive a
 * recreation through the saved state, and the done item saves through the adapter before
 * navigating back.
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

import app.billing.AppServices;
import app.core.ServiceLocator;
import app.plant.ui.PlantFormAdapter;

/**
 * Form that creates a plant ("plant_new_or_edit" -1) or edits one of the user's plants (its id).
 * Done saves it into my plants and goes back to the list; a missing Latin name keeps the form.
 */
public class PlantCreateFragment extends Fragment implements View.OnClickListener {

    private MainActivity activity;
    private PlantFormAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this, the done and help items in onCreateOptionsMenu are never added.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.plant_list_screen, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (MainActivity) getActivity();
        // Arguments must be set; without this key the form creates a new plant.
        int plantId = getArguments().getInt("plant_new_or_edit", -1);
        activity.setDrawerLock(1);
        activity.setBackArrowVisible(true);
        activity.backButton.setOnClickListener(this);
        activity.setToolbarTitle(9, plantId == -1 ? "Создать растение" : "Редактировать растение", null);
        // Values are null on first open and, after a recreation, are the list saved in
        // onSaveInstanceState, so edits typed before a rotation are handed back.
        adapter = new PlantFormAdapter(activity, ServiceLocator.get(AppServices.class).getFileManager(),
                ServiceLocator.get(AppServices.class).getCacheService(),
                savedInstanceState == null ? null : savedInstanceState.getStringArrayList("values"), plantId);
        ((ListView) getView().findViewById(R.id.form_list)).setAdapter(adapter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // State can be saved before onActivityCreated has built the adapter, which is why the
        // adapter is checked.
        if (adapter != null) {
            outState.putStringArrayList("values", adapter.values);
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
                // The saved plant is one of my plants, so the list comes back on my plants.
                if (adapter.save()) {
                    MainActivity.setNavigationMode(1);
                    // The mode is set before the back step, which is what brings the list back.
                    activity.onBackPressed();
                    // Beside the form the list stays up, so it is read again.
                    if (activity.isDrawerLocked()) {
                        activity.refreshFragment();
                    }
                }
                // Consumed even when saving fails, so the form stays open.
                return true;
            case R.id.action_help:
                // Opens the same info dialog as the care editor's help item.
                activity.showInfoDialog(0);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Back leaves without saving, so the form's edits are dropped.
        activity.onBackPressed();
    }
}
