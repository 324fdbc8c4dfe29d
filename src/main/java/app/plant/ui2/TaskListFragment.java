/*
 * Shows the plant care tasks for one day as a single list built from two adapters, general
 * reminders first and individual reminders second, each under an inflated header. The day comes
 * from the year, month and day arguments, or from today when there are none. onViewCreated derives
 * epochDay and the zero-based selectedMonth, binds the toolbar buttons and calls reloadTasks,
 * which builds fresh adapters and a new ConcatAdapter. Each filter button toggles itself, its
 * matching select button and the same filter in both adapters. Checkbox selections survive
 * recreation as Gson JSON in the saved state, and the done menu item saves them on a background
 * task before both adapters reload.
 */
package app.plant.ui2;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorsalin.Dewdrop.R;
import com.lorsalin.Dewdrop.presentation.activity.MainActivity;

import app.alarm.AlarmRepository;
import app.alarm.PlantDao;
import app.AnimationHelper;
import app.PlantDateUtils;
import app.adapter.ConcatAdapter;
import app.billing.AppServices;
import app.calendar.SettingsFragment;
import app.config.AppConfig;
import app.core.ServiceLocator;
import app.plant.ui.PlantListAdapter2;
import app.plant.ui.TaskListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Both adapters receive this fragment when they are built. The six toolbar ImageButtons report
 * their clicks to onClick, while the six select buttons only mirror the ImageButtons' selected
 * state and get no listener here.
 */
public class TaskListFragment extends ListScrollFragment implements View.OnClickListener {
    /**
     * Zero-based month, as Calendar.MONTH uses; when set from arguments it is the month argument
     * minus one.
     */
    private int selectedMonth;
    Button selectAllButton;
    Button selectWateringButton;
    Button selectSprayButton;
    Button selectCuttingButton;
    Button selectFertilButton;
    Button selectReplantButton;

    private MainActivity activity;
    private Bundle arguments;
    private PlantListAdapter2 generalAdapter;
    private TaskListAdapter singleAdapter;
    private Date selectedDate;
    private Button addToEmptyButton;
    private ImageButton flowerButton, waterButton, sprayButton, fertilizeButton, cutButton, transplantButton;
    /**
     * Gson JSON of both adapters' selections. reloadTasks reads these once and then clears both
     * fields to null.
     */
    private String generalButtonsJson, singleButtonsJson;

    /**
     * Used here only to set the selected state of many buttons in one call.
     */
    private AnimationHelper buttonGroup = new AnimationHelper();
    private Gson gson = new Gson();
    private PlantDateUtils dateHelper;


    /**
     * A new instance is built on each reloadTasks; the field is null until the first one.
     */
    private ConcatAdapter concatAdapter = null;
    /**
     * Day number handed to both adapters; dayNumberFrom and onViewCreated show how it is derived.
     */
    long epochDay;

    public TaskListFragment() {
        dateHelper = new PlantDateUtils();

    }

    /**
     * Registers this fragment as the click listener of each view. Every view must already have
     * been found, because a null entry would throw.
     */
    private void setClickListeners(View... views) {
        for (View v : views)
            v.setOnClickListener(this);
    }

    /**
     * Reads the selected day from arguments and stores it as the selected date.
     *
     * @param bundle Arguments bundle with year, month and day.
     * @return Number of days from the epoch to the day after the selected one.
     * @see #onViewCreated(View, Bundle)
     */
    private long dayNumberFrom(Bundle bundle) {
        int year = bundle.getInt("year");
        int mon = bundle.getInt("month");
        int day = bundle.getInt("day");
        // The deprecated Date constructor takes years since 1900 and a zero-based month, so year
        // 2024, month 3, day 5 gives 5 March 2024 at local midnight.
        selectedDate = new Date(year - 1900, mon - 1, day);
        // Date normalizes day + 1, so day 31 with month 1 rolls over to 1 February.
        final Date nextDate = new Date(year - 1900, mon - 1, day + 1);
        Date epoch = new Date(0);
        // 1000 * 60 * 60 * 24 = 86,400,000 ms per day, which still fits in an int. Integer
        // division drops any partial day. Like PlantDateUtils.daysBetween, this counts from the
        // epoch (1970-01-01 UTC) to the next day's local midnight.
        return (nextDate.getTime() - epoch.getTime()) / (1000 * 60 * 60 * 24);
    }


    /**
     * Inflates a section header for the task list.
     *
     * @param text Header text
     */
    private View createHeaderView(String text) {
        // Inflated with no parent and not attached; the returned view is added as a standalone
        // header row of the ConcatAdapter.
        @SuppressLint("InflateParams") View headerView = activity.getLayoutInflater().inflate(R.layout.task_divider_header, null, false);
        ((TextView) headerView.findViewById(R.id.text_header_task)).setText(text);
        return headerView;

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void reloadTasks() {
        // The scroll position is saved before the list adapter is replaced and restored at the end
        // of this method.
        saveScrollPosition();
        // Pending loads of the old adapters are cancelled before new adapters take their place.
        if (generalAdapter != null)
            generalAdapter.cancelLoad();
        if (singleAdapter != null) {
            singleAdapter.cancelLoad();
        }

        // A TypeToken keeps the nested generic type that erasure would drop, so Gson builds lists
        // of lists of Boolean.
        final java.lang.reflect.Type selectionsType = new TypeToken<ArrayList<ArrayList<Boolean>>>() {
        }.getType();
        // Gson returns null for null JSON, so when there is no saved state both adapters receive
        // null selections.
        ArrayList<ArrayList<Boolean>> selectedGeneralButtons = gson.fromJson(generalButtonsJson, selectionsType);
        ArrayList<ArrayList<Boolean>> selectedSingleButtons = gson.fromJson(singleButtonsJson, selectionsType);
        // A saved state is restored once; a later reload, after alarms changed, starts unchecked.
        generalButtonsJson = singleButtonsJson = null;

        // Both adapters get the same config, plant DAO and alarm repository from the service
        // locator.
        AppConfig appConfig = ServiceLocator.get(AppConfig.class);
        PlantDao plantDao = ServiceLocator.get(AppServices.class).getFileManager();
        AlarmRepository alarmRepository = ServiceLocator.get(AppServices.class).getCacheService();

        //general list
        generalAdapter = new PlantListAdapter2(appConfig, plantDao, alarmRepository, activity, this, epochDay, selectedMonth, selectedGeneralButtons);

        //single adapter
        singleAdapter = new TaskListAdapter(appConfig, plantDao, alarmRepository, activity, this, epochDay, selectedMonth, selectedSingleButtons);

        this.activity.resetDrawerAdapter();

        // The order of the adds fixes the list layout: general header, general rows, individual
        // header, individual rows.
        concatAdapter = new ConcatAdapter();

        concatAdapter.addView(createHeaderView("Общие напоминания"));
        concatAdapter.addAdapter(generalAdapter);
        concatAdapter.addView(createHeaderView("Индивидуальные напоминания"));
        concatAdapter.addAdapter(singleAdapter);

        listView.setAdapter(concatAdapter);
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.anim);
        listView.startAnimation(anim);
        listView.setScrollingCacheEnabled(false);
        // Passing null clears any earlier item click listener on the list.
        listView.setOnItemClickListener(null);

        //selecting needed buttons of toolbar for initialization
        buttonGroup.setAllSelected(true, flowerButton, waterButton, sprayButton, fertilizeButton, cutButton, transplantButton,
                selectAllButton, selectWateringButton, selectSprayButton, selectCuttingButton, selectFertilButton, selectReplantButton);
        // The new adapters show only plants with something due, so the flower filter starts off.
        buttonGroup.setAllSelected(false, flowerButton, selectAllButton);

        // Both adapters start with every filter enabled, which matches the selected buttons above.
        generalAdapter.setAllEnabled(true);
        singleAdapter.setAllEnabled(true);
        // Runs on every reload; setOnClickListener replaces the previous listener rather than
        // adding another.
        setClickListeners(addToEmptyButton, flowerButton, waterButton, sprayButton, fertilizeButton, cutButton, transplantButton);
        restoreScrollPosition();

    }

    /**
     * Needs both adapters to exist, so it may run only after reloadTasks. When neither list has
     * rows it shows the activity's empty layout; otherwise it hides that layout, restores the
     * scroll position and resets the drawer adapter.
     */
    public void updateEmptyState() {
        if ((generalAdapter.plants.size() == 0) && (singleAdapter.items.size() == 0)) {
            activity.extraLayout.setVisibility(View.VISIBLE);
        } else {
            activity.extraLayout.setVisibility(View.GONE);
            restoreScrollPosition();
            activity.resetDrawerAdapter();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result that has no Intent is ignored, whatever its request or result code.
        if (data == null)
            return;

        // Extras that are missing read as false.
        final boolean sinAlarmPic = data.getBooleanExtra("result_sin_alarm_pic", false);
        final boolean changed = data.getBooleanExtra("result_alarm", false);

        // Reloads only when an alarm changed and result_sin_alarm_pic is not set. The reload
        // rebuilds both adapters with unchecked selections unless saved JSON is still pending.
        if (changed && !sinAlarmPic)
            reloadTasks();
    }

    @Override
    public void onClick(View v) {
        // Each toggle case flips its ImageButton and the matching select button together and sets
        // the same filter on both adapters, so the two button sets and the two adapters stay in
        // step.
        final int id = v.getId();
        switch (id) {
            // The flower button maps to setFlowerEnabled on the general adapter but to
            // setShowEmptyItems on the individual one.
            case R.id.flower: {
                // Selected, like the other filters, it shows more: every plant, due or not.
                if (flowerButton.isSelected()) {
                    flowerButton.setSelected(false);
                    selectAllButton.setSelected(false);

                    generalAdapter.setFlowerEnabled(false);
                    singleAdapter.setShowEmptyItems(false);
                } else {
                    flowerButton.setSelected(true);
                    selectAllButton.setSelected(true);

                    generalAdapter.setFlowerEnabled(true);
                    singleAdapter.setShowEmptyItems(true);
                }
                break;
            }
            case R.id.water: {
                if (waterButton.isSelected()) {
                    waterButton.setSelected(false);
                    selectWateringButton.setSelected(false);
                    generalAdapter.setWaterEnabled(false);
                    singleAdapter.setWaterEnabled(false);
                } else {
                    waterButton.setSelected(true);
                    selectWateringButton.setSelected(true);
                    generalAdapter.setWaterEnabled(true);
                    singleAdapter.setWaterEnabled(true);
                }
                break;
            }
            case R.id.spray: {
                if (sprayButton.isSelected()) {
                    sprayButton.setSelected(false);
                    selectSprayButton.setSelected(false);
                    generalAdapter.setSprayEnabled(false);
                    singleAdapter.setSprayEnabled(false);
                } else {
                    sprayButton.setSelected(true);
                    selectSprayButton.setSelected(true);
                    generalAdapter.setSprayEnabled(true);
                    singleAdapter.setSprayEnabled(true);
                }
                break;
            }
            case R.id.fertilize: {
                if (fertilizeButton.isSelected()) {
                    fertilizeButton.setSelected(false);
                    selectFertilButton.setSelected(false);
                    generalAdapter.setFertilizeEnabled(false);
                    singleAdapter.setFertilizeEnabled(false);
                } else {
                    fertilizeButton.setSelected(true);
                    selectFertilButton.setSelected(true);
                    generalAdapter.setFertilizeEnabled(true);
                    singleAdapter.setFertilizeEnabled(true);
                }
                break;
            }
            case R.id.cut: {
                if (cutButton.isSelected()) {
                    cutButton.setSelected(false);
                    selectCuttingButton.setSelected(false);
                    generalAdapter.setCutEnabled(false);
                    singleAdapter.setCutEnabled(false);
                } else {
                    cutButton.setSelected(true);
                    selectCuttingButton.setSelected(true);
                    generalAdapter.setCutEnabled(true);
                    singleAdapter.setCutEnabled(true);
                }
                break;
            }
            case R.id.transplat: {
                if (transplantButton.isSelected()) {
                    transplantButton.setSelected(false);
                    selectReplantButton.setSelected(false);
                    generalAdapter.setTransplantEnabled(false);
                    singleAdapter.setTransplantEnabled(false);
                } else {
                    transplantButton.setSelected(true);
                    selectReplantButton.setSelected(true);
                    generalAdapter.setTransplantEnabled(true);
                    singleAdapter.setTransplantEnabled(true);
                }
                break;
            }
            //когда список пуст
            case R.id.add_to_empty_my: {
                // Rotates the button 45 degrees about its centre over 500 ms. postDelayed below
                // uses the same 500 ms, so the screen switch comes after the animation ends.
                RotateAnimation anim = new RotateAnimation(0f, 45f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                anim.setDuration(500);
                addToEmptyButton.startAnimation(anim);

                // Handler() binds to the looper of the current thread, which is the main thread in
                // a click handler, so the runnable can touch views.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // When the delayed code runs, it reaches the activity through
                        // MainActivity.getInstance() rather than through the activity field.
                        MainActivity.getInstance().extraLayout.setVisibility(View.GONE);

                        ListHost listHost = new ListHost();
                        MainActivity.getInstance().showFragment(listHost, false);
                        // init is called only after showFragment has been handed the new ListHost.
                        listHost.init();
                    }
                }, 500);

            }
        }
        // Runs after every case, including add_to_empty_my, which has no break because it ends the
        // switch.
        generalAdapter.notifyDataSetChanged();
        singleAdapter.notifyDataSetChanged();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The done item is inflated only while the activity's menu is enabled. Throughout this
        // class, setMenuEnabled is always followed by refreshMenu.
        if (activity.isMenuEnabled())
            inflater.inflate(R.menu.done_button_menu, menu);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not invoked for
        // this fragment.
        this.setHasOptionsMenu(true);
        return inflater.inflate(R.layout.task_list_layout,
                container, false);
    }

    /**
     * Saves both adapters' selections off the main thread. onPreExecute disables the menu, locks
     * orientation and shows a dialog; onPostExecute re-enables the menu, dismisses the dialog,
     * unlocks orientation and reloads both adapters.
     */
    private class SaveTasksTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(Void... data) {

            // Runs on a background thread; the general selections are saved before the single
            // ones.
            generalAdapter.saveSelections();
            singleAdapter.saveSelections();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            activity.setMenuEnabled(true);
            activity.refreshMenu();
            // failures while dismissing the dialog are ignored
            try {
                progressDialog.dismiss();
                progressDialog = null;
            } catch (Exception ignored) {
            }
            // Releases the orientation lock taken in onPreExecute.
            dateHelper.lockOrientation(activity, false);
            // Both reloads start only after doInBackground has returned.
            generalAdapter.reload();
            singleAdapter.reload();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.setMenuEnabled(false);
            activity.refreshMenu();
            dateHelper.lockOrientation(activity, true);
            progressDialog = new ProgressDialog(activity);

            progressDialog.setMessage("Сохранение задач...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCanceledOnTouchOutside(false);
            // failures while showing the dialog are ignored
            try {
                if (activity != null)
                    progressDialog.show();
            } catch (Exception ignored) {
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.action_done) {
            // Returns true at once while the save runs asynchronously.
            new SaveTasksTask().execute();
            return true;
        }

        else if (id == R.id.action_help)
            activity.showInfoDialog(1);

        // After the help dialog is shown, the help item falls through to this superclass call.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle toSave) {
        super.onSaveInstanceState(toSave);
        // Requires both adapters to exist. The JSON is also kept in the fields, so a later
        // reloadTasks on this same instance reapplies these selections once.
        generalButtonsJson = gson.toJson(generalAdapter.selections);
        singleButtonsJson = gson.toJson(singleAdapter.selections);
        toSave.putString("buttonsArrayGeneral", generalButtonsJson);
        toSave.putString("buttonsArraySingle", singleButtonsJson);
    }

    @Override
    /**
     * When the activity is created, sets all the member
     * variables for the activity's UI widgets and creates/assigns
     * an adapter for the list of events in the selected day.
     *
     * @param savedInstanceState Previous app state (if any).
     */ public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = (MainActivity) getActivity();

        if (activity == null)
            return;
        activity.selectedPosition = 1;

        activity.updateDrawerLockMode();

        arguments = getArguments();

        // With no arguments the fragment shows today; the month stays zero-based as Calendar gives
        // it, and the menu is always enabled.
        if (arguments == null) {
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            selectedMonth = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            final AppConfig appConfig = ServiceLocator.get(AppConfig.class);
            epochDay = PlantDateUtils.daysBetween(appConfig, year, selectedMonth, day);
            selectedDate = Calendar.getInstance().getTime();
            activity.setMenuEnabled(true);
            activity.refreshMenu();
        } else {
            // dayNumberFrom also sets selectedDate, which the toolbar title below needs.
            epochDay = dayNumberFrom(arguments);
            selectedMonth = arguments.getInt("month") - 1;

            long todayNumber = dateHelper.getTodayDayCount();

            // True when today's day count is at least epochDay, and only then is the menu enabled.
            boolean futureDay = todayNumber >= epochDay;
            activity.setMenuEnabled(futureDay);
            activity.refreshMenu();

        }
        //set toolbar title
        final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd.MM.yyyy");
        // The title date uses dd.MM.yyyy, so 5 March 2024 becomes 05.03.2024.
        activity.setToolbarTitle(1, "Задачи", dateFormatter.format(selectedDate));

        activity.generalBar.setVisibility(View.VISIBLE);
        // The empty-state layout is looked up in the activity and stored on it, where
        // updateEmptyState and the delayed add action reach it.
        activity.extraLayout = activity.findViewById(R.id.empty_list_add_message);

        addToEmptyButton = view.findViewById(R.id.add_to_empty_my);

        flowerButton = view.findViewById(R.id.flower);
        waterButton = view.findViewById(R.id.water);
        sprayButton = view.findViewById(R.id.spray);
        fertilizeButton = view.findViewById(R.id.fertilize);
        cutButton = view.findViewById(R.id.cut);
        transplantButton = view.findViewById(R.id.transplat);

        selectAllButton = view.findViewById(R.id.select_all);
        selectWateringButton = view.findViewById(R.id.select_watering);
        selectSprayButton = view.findViewById(R.id.select_spray);
        selectCuttingButton = view.findViewById(R.id.select_cutting);
        selectFertilButton = view.findViewById(R.id.select_fertil);
        selectReplantButton = view.findViewById(R.id.select_replant);

        // listView is not declared in this class, so it comes from ListScrollFragment; it must be
        // set before reloadTasks uses it.
        listView = view.findViewById(R.id.my_task_listview);


        // The saved JSON is read before reloadTasks, which consumes it.
        if (savedInstanceState != null) {
            generalButtonsJson = savedInstanceState.getString("buttonsArrayGeneral");
            singleButtonsJson = savedInstanceState.getString("buttonsArraySingle");
        }

        reloadTasks();
        // Every SettingsFragment that the activity's fragment manager holds at this point receives
        // the activity.
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof SettingsFragment) {
                ((SettingsFragment) fragment).setActivity(activity);
            }
        }
    }

    public void onDataChanged() {
    }

    /**
     * Sets the activity that contains this fragment.
     *
     * @param activity Activity that contains fragment.
     */
    public void setActivity(MainActivity activity) {
        // Replaces the activity reference used throughout this class; onViewCreated also sets it
        // from getActivity().
        this.activity = activity;
    }

}
