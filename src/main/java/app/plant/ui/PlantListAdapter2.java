/*
 * Shows the user's plants as list rows, each with up to five care-action buttons (water, spray,
 * cut, fertilize, transplant) whose checked state lives in selections, one Boolean row per plant
 * at the same index as in plants. The constructor starts LoadPlantsTask; its onPostExecute fills
 * plants and selections and asks the list to redraw. getView then fills each row: image, time and
 * name label, the quarantine cross, and each button's visibility from computeVisibility and the
 * enable flags. Taps on the buttons flip the flags, and taps on the image open showActionDialog.
 * saveSelections stamps today's day count on every checked action and writes each plant's dates
 * through the plant DAO.
 */
package app.plant.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsalin.Dewdrop.R;
import com.lorsalin.Dewdrop.presentation.activity.MainActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import app.alarm.AlarmRepository;
import app.alarm.PlantDao;
import app.alarm.PlantData;
import app.alarm2.AlarmReminderService;
import app.config.AppConfig;
import app.dialog.AlarmChoiceDialog;
import app.dialog.AlarmTimePickerFragment;
import app.dialog.TherapyDialog;
import app.plant.ui2.TaskListFragment;
import app.PlantDateUtils;
import app.core.ServiceLocator;
import media.AppLogger;

/**
 * Keeps two parallel lists, plants and selections; every method that reads
 * selections.get(position) relies on both having a row at that index.
 */
public class PlantListAdapter2 extends BaseAdapter {
    /**
     * Shared by all rows: it keeps the last formatted time, so when currentTime is -100 every
     * label starts with whatever was formatted before, or an empty string.
     */
    String timeText;

    private final PlantDao plantRepository;
    private final AlarmRepository alarmRepository;
    private  final AppConfig settings;

    /**
     * Replaced by reload; cancelLoad cancels only the task held here at the time of the call.
     */
    private LoadPlantsTask loadTask;

    /**
     * Stored as the row view's tag, so a recycled row keeps its views and its running cross
     * animation.
     */
    static class ViewHolder {
        /**
         * getDimension returns pixels as a float; the cast drops the fraction, so 96.7 becomes 96.
         */
        final int itemSize = (int) ServiceLocator.getInstance().getContext().getResources()
                .getDimension(R.dimen.item_plant_size);
        final ImageView flowerImage;
        final ImageView crossImage;
        final ImageView alarmIcon;
        final TextView flowerName;
        /**
         * Kept so the next bind of this row can cancel the infinite blink before it decides
         * whether to start a new one.
         */
        ObjectAnimator crossAnimator;

        @SuppressLint("WrongViewCast")
        ViewHolder(View view) {
            flowerImage = view.findViewById(R.id.flower);
            crossImage = view.findViewById(R.id.cross);
            alarmIcon = view.findViewById(R.id.alarm_icon);
            flowerName = view.findViewById(R.id.flower_name);
        }
    }

    /**
     * Empty until the first load finishes, so getCount is 0 until then; holds no null entries,
     * because doInBackground removes them.
     */
    public ArrayList<PlantData> plants;

    /**
     * All flags start false, so every button is hidden and cleared until a setter turns its action
     * on.
     */
    private boolean waterEnabled;
    private boolean sprayEnabled;
    private boolean fertilizeEnabled;
    private boolean cutEnabled;
    private boolean transplantEnabled;
    private boolean flowerEnabled;


    /**
     * Column order in each row: 0 water, 1 spray, 2 cut, 3 fertilize, 4 transplant; saveSelections
     * uses the same order.
     */
    public ArrayList<ArrayList<Boolean>> selections;
    private MainActivity activity;
    private TaskListFragment fragment;
    /**
     * Overwritten on every getView call; bindClickListeners reads it right after, so the image
     * listener goes on the row just bound.
     */
    private PlantListAdapter2.ViewHolder holder;
    private long today;
    /**
     * Index of the value taken from each frequency group, set from the month argument.
     */
    private int columnIndex;
    /**
     * Holds -100 when nothing is remembered; getView skips formatting in that case.
     */
    long currentTime;

    /**
     * Starts loading the plants right away. Until onPostExecute runs, plants is empty and getCount
     * returns 0. When selections is null, an empty list is made here.
     */
    public PlantListAdapter2(final AppConfig settings,
            final PlantDao plantRepository, final AlarmRepository alarmRepository, MainActivity activity,
                             TaskListFragment fragment, long today, int month, ArrayList<ArrayList<Boolean>> selections) {
        super();
        this.timeText = "";
        this.waterEnabled = false;
        this.sprayEnabled = false;
        this.fertilizeEnabled = false;
        this.cutEnabled = false;
        this.transplantEnabled = false;
        this.flowerEnabled = false;
        this.dateUtils = new PlantDateUtils();
        this.plantRepository = plantRepository;
        this.alarmRepository = alarmRepository;
        this.activity = activity;
        this.today = today;
        this.columnIndex = month;
        this.fragment = fragment;

        this.selections = selections;
        if (this.selections == null) {
            this.selections = new ArrayList<>();
        }
        this.settings = settings;
        plants = new ArrayList<PlantData>();
        // -100 is the default handed to getRememberedTime and the value getView tests for to skip
        // the time.
        currentTime = AlarmReminderService.getRememberedTime(-100);
        loadTask = new LoadPlantsTask();
        loadTask.execute();
        // Set after execute, but onPostExecute runs on the main thread only after this constructor
        // returns, so the inflater exists before any row is drawn.
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Loads the user's plants off the main thread. For each non-null plant it makes one row of
     * five false flags; onPostExecute hands them to the rows with the plants, keeping the rows
     * already in selections (a saved state) while there is one for each plant.
     */
    public class LoadPlantsTask extends AsyncTask<Void, Void, ArrayList<PlantData>> {
        /**
         * Built on the worker thread and handed over whole in onPostExecute; one row is added per
         * plant kept.
         */
        private final ArrayList<ArrayList<Boolean>> rows = new ArrayList<>();

        @Override
        protected ArrayList<PlantData> doInBackground(Void... params) {
            // Read again on each load, so a reload picks up a newly remembered time.
            currentTime = AlarmReminderService.getRememberedTime(-100);
            ArrayList<PlantData> data = plantRepository.getMyPlants();
            for (Iterator<PlantData> iterator = data.iterator(); iterator.hasNext(); ) {
                PlantData plantData = iterator.next();
                if (plantData != null) {
                    // one unchecked flag per care action of the plant
                    ArrayList<Boolean> row = new ArrayList<Boolean>();

                    row.add(false);
                    row.add(false);
                    row.add(false);
                    row.add(false);
                    row.add(false);
                    rows.add(row);
                } else {
                    // Removing nulls here keeps rows and data the same length, so a flag row
                    // always matches its plant.
                    iterator.remove();
                }

            }
            return data;
        }

        @Override
        protected void onPostExecute(ArrayList<PlantData> data) {
            super.onPostExecute(data);
            // When the sizes match, the existing rows (and any checks in them) are kept; when they
            // differ, for example 4 saved rows against 5 loaded plants, all flags restart from the
            // new false rows.
            if (selections.size() != rows.size()) {
                selections = rows;
            }
            plants = data;
            notifyDataSetChanged();
            // Called after the list is swapped, so the fragment sees the new count.
            fragment.updateEmptyState();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // onPostExecute does not run for a cancelled task, so plants keeps its previous
            // contents while the DAO is closed.
            plantRepository.close();
        }

    }

    /**
     * The dialog's look depends on the quarantine string: "100" gives a three-button alert, and
     * any other value gives a four-item list whose extra item opens TherapyDialog.
     */
    private void showActionDialog(int position, PlantData plant) {
        // Compared without case; the same test in getView hides the cross for this value.
        if (plant.getQuarantine().equalsIgnoreCase("100")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setIcon(activity.getResources().getDrawable(android.R.drawable.ic_dialog_alert));
            builder.setTitle(activity.getResources().getString(R.string.alarm_type));
            builder.setMessage(activity.getResources().getString(R.string.add_or_delete));

            builder.setPositiveButton(activity.getResources().getString(R.string.add_to_my), new
                    DialogInterface
                    .OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            int _id = plant.getPlantId();

                            AlarmChoiceDialog acd = new AlarmChoiceDialog(activity, fragment, _id,
                                    plant.getQuarantine());
                            acd.showChoiceDialog();
                        }
                    });


            builder.setNeutralButton(activity.getResources().getString(R.string.delete), new
                    DialogInterface
                    .OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Sets status 1 for this plant, then tells the fragment through
                            // onActivityResult so it can react without a real activity result.
                            plantRepository.updateMyPlantsStatus(plant.getPlantId(), 1);
                            Intent data = new Intent();
                            data.putExtra("result_alarm", true);
                            int requestCode = fragment.getTargetRequestCode();
                            // The fragment's target request code goes in as both the request code
                            // and the result code, together with the result_alarm extra set to
                            // true.
                            fragment.onActivityResult(fragment
                                    .getTargetRequestCode(), requestCode, data);
                        }
                    });


            builder.setNegativeButton(activity.getResources().getString(R.string.change), new
                    DialogInterface
                    .OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            int _id = plant.getPlantId();
                            AlarmTimePickerFragment timePickerFragment = new
                                    AlarmTimePickerFragment();
                            // Edit id -1, edit_alarm_type 0 and alarm_type 3, with target request
                            // code 7, are the same arguments the list branch uses for its change
                            // item.
                            timePickerFragment.setEditId(-1);
                            Bundle data = new Bundle();
                            data.putInt("bundle_int", _id);
                            data.putInt("edit_alarm_type", 0);
                            data.putInt("alarm_type", 3);
                            timePickerFragment.setArguments(data);
                            timePickerFragment.setTargetFragment(fragment, 7);
                            timePickerFragment.show(activity.getSupportFragmentManager(),
                                    "timePicker");
                        }
                    });
            // The scroll position is saved before the dialog opens, in both branches.
            fragment.saveScrollPosition();
            AlertDialog al = builder.create();
            al.show();

        } else {
            // Item indexes in the click switch follow the array order: 0 add, 1 delete, 2 change,
            // 3 the literal fourth item.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setIcon(activity.getResources().getDrawable(android.R.drawable.ic_dialog_alert));
            builder.setTitle("Выберите действие");
            builder.setItems(new String[]{
                            activity.getResources().getString(R.string.add_to_my),
                            activity.getResources().getString(R.string.delete),
                            activity.getResources().getString(R.string.change),
                            "Лечить"},
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            switch (id) {
                                case 0:
                                    AlarmChoiceDialog acd = new AlarmChoiceDialog(activity, fragment, plant.getPlantId(), plant.getQuarantine());
                                    acd.showChoiceDialog();
                                    break;
                                case 1:
                                    plantRepository.updateMyPlantsStatus(plant.getPlantId(), 1);
                                    Intent data = new Intent();
                                    data.putExtra("result_alarm", true);
                                    int requestCode = fragment.getTargetRequestCode();
                                    Log.d("key", "targetRequestCode=" + requestCode);
                                    fragment.onActivityResult(fragment.getTargetRequestCode(), requestCode, data);
                                    break;
                                case 2:
                                    int _id = plant.getPlantId();

                                    AlarmTimePickerFragment timePickerFragment = new AlarmTimePickerFragment();
                                    timePickerFragment.setEditId(-1);
                                    Bundle data2 = new Bundle();
                                    data2.putInt("bundle_int", _id);
                                    data2.putInt("edit_alarm_type", 0);
                                    data2.putInt("alarm_type", 3);
                                    timePickerFragment.setArguments(data2);
                                    timePickerFragment.setTargetFragment(fragment, 7);
                                    timePickerFragment.show(activity.getSupportFragmentManager(), "timePicker");
                                    break;
                                case 3:
                                    // Gets the quarantine string itself, which in this branch is
                                    // never "100".
                                    TherapyDialog therapyDialog = new TherapyDialog(activity, plant.getQuarantine());
                                    therapyDialog.show();
                                    break;
                            }

                        }
                    });
            fragment.saveScrollPosition();
            AlertDialog alert = builder.create();
            alert.show();

        }

    }

    /**
     * Runs on every getView, and setOnClickListener replaces the old listener, so each recycled
     * row's listeners use its current position and plant.
     */
    private void bindClickListeners(final int position, final PlantData plant) {
        waterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.isSelected()) {
                    v.setSelected(false);
                } else {
                    v.setSelected(true);
                }
                // Each toggle writes straight into selections, so a check survives scrolling and
                // is read back by getView and saveSelections.
                selections.get(position).set(0, v.isSelected());

            }
        });
        sprayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.isSelected()) {
                    v.setSelected(false);
                } else {
                    v.setSelected(true);
                }
                selections.get(position).set(1, v.isSelected());
            }
        });
        cutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.isSelected()) {
                    v.setSelected(false);
                } else {
                    v.setSelected(true);
                }
                selections.get(position).set(2, v.isSelected());
            }
        });
        fertilizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.isSelected()) {
                    v.setSelected(false);
                } else {
                    v.setSelected(true);
                }
                selections.get(position).set(3, v.isSelected());
            }
        });
        transplantButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.isSelected()) {
                    v.setSelected(false);
                } else {
                    v.setSelected(true);
                }
                selections.get(position).set(4, v.isSelected());
            }
        });
        // Uses the holder field that getView has just set, which is why binding must follow the
        // holder assignment.
        holder.flowerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActionDialog(position, plant);
            }
        });
    }

    /**
     * A new row is inflated with no parent and gets its ViewHolder as tag; a recycled row is
     * returned as it is.
     */
    private View recycleOrInflate(View row) {
        if (row == null) {
            row = inflater.inflate(R.layout.task_list_item, null);
            row.setTag(new PlantListAdapter2.ViewHolder(row));
        }
        return row;
    }

    private PlantDateUtils dateUtils;
    private LayoutInflater inflater;
    private ImageButton waterButton;
    private ImageButton sprayButton;
    private ImageButton fertilizeButton;
    private ImageButton cutButton;
    private ImageButton transplantButton;


    /**
     * Shows a button only on days that fall a whole number of periods after the last action. With
     * today 20, last 14 and a frequency of 3: past is 6, 6 % 3 is 0, so VISIBLE; with last 15,
     * past is 5 and 5 % 3 is 2, so INVISIBLE. Before the plant's added day, or with a frequency of
     * 0, the result is always INVISIBLE.
     */
    private int computeVisibility(long lastHappened, String freqGroup, long addedDay) {
        if (today < addedDay)
            return View.INVISIBLE;
        // split takes the divider as a regular expression. A short group or a non-number throws,
        // and the caller catches that and shows the button.
        final int freq = Integer.parseInt(freqGroup.split(
                settings.getDivider1())[columnIndex]);
        if (freq != 0) {
            final long past = today - lastHappened;
            // The lastHappened < today test hides the button on the day the action was done, where
            // past is 0 and 0 % freq would pass.
            if ((past % freq) == 0 && (lastHappened < today)) {
                return View.VISIBLE;
            }
        }
        return View.INVISIBLE;
    }

    /**
     * Interrupts the worker if it is running; onCancelled then closes the plant DAO.
     */
    public void cancelLoad() {
        loadTask.cancel(true);
    }

    @Override
    public int getCount() {
        return plants.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null instead of throwing.
        if (position < 0 || position >= plants.size()) {
            return null;
        }
        return plants.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position, so ids change when the list changes.
        return position;
    }

    @SuppressLint("WrongConstant")
    @Override
    public View getView(final int position, View row, ViewGroup parent) {
        row = recycleOrInflate(row);
        holder = (PlantListAdapter2.ViewHolder) row.getTag();
        final PlantData plant = plants.get(position);
        if (plant != null) {
            final String photoName = plant.getPhotoName();
            final String imagePath = plant.getImagePath();
            PlantDateUtils.loadPlantImage(photoName, imagePath, holder.flowerImage, holder.itemSize, holder.itemSize);
        }
        holder.alarmIcon.setImageResource(R.drawable.general_alarm_green_small);
        // Formats in GMT, so 3,600,000 ms prints as "01:00 " on any device; a new formatter is
        // made on each call.
        DateFormat formatter = new SimpleDateFormat("HH:mm ",
                Locale.getDefault());
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        if (currentTime != -100) {
            timeText = formatter.format(new Date(currentTime));
        }
        holder.flowerName.setText(String.format("%s   %s", timeText, plant.getRusName()));

        // Any quarantine value other than "100" marks the plant with the cross, which fades in and
        // out every 3 seconds with no end. With "100" the cross is removed from the layout. A
        // recycled row's blink is stopped first, so each row runs at most one.
        if (holder.crossAnimator != null) {
            holder.crossAnimator.cancel();
        }
        if ((plants.size() != 0) && (!plant.getQuarantine().equalsIgnoreCase("100"))) {
            holder.crossImage.setVisibility(View.VISIBLE);

            ObjectAnimator imageAnimator = ObjectAnimator.ofFloat(holder.crossImage, "alpha", 0f,
                    1f, 0f);

            imageAnimator.setDuration(3000);
            imageAnimator.setStartDelay(0);
            imageAnimator.setRepeatCount(ValueAnimator.INFINITE);

            imageAnimator.start();
            holder.crossAnimator = imageAnimator;

        } else {
            holder.crossImage.setVisibility(View.GONE);
        }

        // Button fields are reset to this row's views; bindClickListeners and the checks below use
        // them and would act on another row without this step.
        waterButton = row.findViewById(R.id.water);
        sprayButton = row.findViewById(R.id.spray);
        fertilizeButton = row.findViewById(R.id.fertilize);
        cutButton = row.findViewById(R.id.cut);
        transplantButton = row.findViewById(R.id.transplat);

        // Any failure in parsing or in computeVisibility, such as a missing date, leaves the
        // button VISIBLE and logs the error.
        try {
            waterButton.setVisibility(computeVisibility(Long.parseLong(plant.getDateWatering()), plant.getFreqWatering(), Long.parseLong(plant.getAddPlantDay())));
        } catch (Throwable e) {
            waterButton.setVisibility(View.VISIBLE);
            AppLogger.logError(e);
        }
        try {
            sprayButton.setVisibility(computeVisibility(Long.parseLong(plant.getDateSpraying()), plant.getFreqSpray(), Long.parseLong(plant.getAddPlantDay())));
        } catch (Throwable e) {
            sprayButton.setVisibility(View.VISIBLE);
            AppLogger.logError(e);
        }

        try {
            cutButton.setVisibility(computeVisibility(Long.parseLong(plant.getDateCutting()), plant.getFreqCut(), Long.parseLong(plant.getAddPlantDay())));
        } catch (Throwable e) {
            cutButton.setVisibility(View.VISIBLE);
            AppLogger.logError(e);
        }
        try {
            fertilizeButton.setVisibility(computeVisibility(Long.parseLong(plant.getDateFertilizing()), plant.getFreqFertilizing(), Long.parseLong(plant.getAddPlantDay())));
        } catch (Throwable e) {
            fertilizeButton.setVisibility(View.VISIBLE);
            AppLogger.logError(e);
        }
        try {
            transplantButton.setVisibility(computeVisibility(Long.parseLong(plant.getDateReplant()), plant.getFreqTransplant(), Long.parseLong(plant.getAddPlantDay())));
        } catch (Throwable e) {
            transplantButton.setVisibility(View.VISIBLE);
            AppLogger.logError(e);
        }


        // Turning an action off wins over its due date: the button is hidden even when the action
        // is due.
        if (!isWaterEnabled()) {
            waterButton.setVisibility(View.INVISIBLE);
        }
        if (!isSprayEnabled()) {
            sprayButton.setVisibility(View.INVISIBLE);
        }
        if (!isCutEnabled()) {
            cutButton.setVisibility(View.INVISIBLE);
        }
        if (!isFertilizeEnabled()) {
            fertilizeButton.setVisibility(View.INVISIBLE);
        }
        if (!isTransplantEnabled()) {
            transplantButton.setVisibility(View.INVISIBLE);
        }

        // Restores the checks only when selections has a row for every plant, which is not so
        // before the first load ends.
        if (selections.size() >= this.plants.size()) {
            waterButton.setSelected(selections.get(position).get(0));
            sprayButton.setSelected(selections.get(position).get(1));
            cutButton.setSelected(selections.get(position).get(2));
            fertilizeButton.setSelected(selections.get(position).get(3));
            transplantButton.setSelected(selections.get(position).get(4));
        }

        // Bound after the checks are restored, so the listeners start from the flag values just
        // shown.
        bindClickListeners(position, plant);

        // A disabled action is unchecked both on the button and in selections, so saveSelections
        // will not stamp it.
        if (!isWaterEnabled()) {
            waterButton.setSelected(false);
            selections.get(position).set(0, false);
        }
        if (!isSprayEnabled()) {
            sprayButton.setSelected(false);
            selections.get(position).set(1, false);

        }
        if (!isCutEnabled()) {
            cutButton.setSelected(false);
            selections.get(position).set(2, false);

        }
        if (!isFertilizeEnabled()) {
            fertilizeButton.setSelected(false);
            selections.get(position).set(3, false);

        }
        if (!isTransplantEnabled()) {
            transplantButton.setSelected(false);
            selections.get(position).set(4, false);

        }

        RelativeLayout relativeLayout = row.findViewById(R.id.relative_flower);
        // The row stays visible when the flower flag is on or at least one action button is
        // visible; otherwise both the layout and the row take no space.
        if ((isFlowerEnabled()) || (waterButton.getVisibility() == View.VISIBLE) || (sprayButton
                .getVisibility
                        () == View.VISIBLE) || (fertilizeButton.getVisibility() == View.VISIBLE) ||
                (cutButton.getVisibility() == View.VISIBLE) || (transplantButton.getVisibility() ==
                View.VISIBLE)) {
            relativeLayout.setVisibility(View.VISIBLE);
            row.setVisibility(View.VISIBLE);
        } else {
            relativeLayout.setVisibility(View.GONE);
            row.setVisibility(View.GONE);
        }

        return row;
    }


    public boolean isCutEnabled() {
        return cutEnabled;
    }

    public boolean isFertilizeEnabled() {
        return fertilizeEnabled;
    }

    public boolean isFlowerEnabled() {
        return flowerEnabled;
    }

    public boolean isSprayEnabled() {
        return sprayEnabled;
    }

    public boolean isTransplantEnabled() {
        return transplantEnabled;
    }

    public boolean isWaterEnabled() {
        return waterEnabled;
    }

    /**
     * Needs a plants entry at each selections index. Each checked flag sets that plant's matching
     * date to today's day count. Every plant is then written, checked or not.
     */
    public void saveSelections() {
        long todayDay = dateUtils.getTodayDayCount();
        for (int i = 0; i < selections.size(); i++) {
            for (int j = 0; j < selections.get(i).size(); j++) {
                if (selections.get(i).get(j)) {
                    // Column j maps to watering, spraying, cutting, fertilizing and replant dates
                    // for 0 to 4, the same order bindClickListeners writes.
                    if (j == 0) {
                        // poliv
                        plants.get(i).setDateWatering(String.valueOf(todayDay));
                    }

                    if (j == 1) {
                        plants.get(i).setDateSpraying(String.valueOf(todayDay));
                    }
                    if (j == 2) {
                        plants.get(i).setDateCutting(String.valueOf(todayDay));
                    }
                    if (j == 3) {
                        plants.get(i).setDateFertilizing(String.valueOf(todayDay));
                    }
                    if (j == 4) {
                        plants.get(i).setDateReplant(String.valueOf(todayDay));
                    }
                }
            }
        }

        // The last argument to updateDates is always -1.
        for (PlantData plantData : plants) {
            try {
                plantRepository.updateDates(plantData.getPlantId(), Long.valueOf(plantData.getDateWatering()), Long.valueOf(plantData.getDateSpraying()), Long.valueOf(plantData.getDateCutting()),
                        Long.valueOf(plantData.getDateFertilizing()),
                        Long.valueOf((plantData.getDateReplant())),
                        -1L
                );
            } catch (Exception e) {
                // If any one of the five dates fails to parse, all five are written as today for
                // that plant; for example today 19000 stamps 19000 on each.
                plantRepository.updateDates(plantData.getPlantId(), todayDay, todayDay,
                        todayDay, todayDay, todayDay,
                        -1L
                );
                AppLogger.logError(e);
            }
        }

    }

    /**
     * Leaves flowerEnabled unchanged; only the five action flags are set.
     */
    public void setAllEnabled(boolean enable) {
        this.sprayEnabled = enable;
        this.fertilizeEnabled = enable;
        this.cutEnabled = enable;
        this.transplantEnabled = enable;
        this.waterEnabled = enable;


    }

    public void setCutEnabled(boolean cutEnabled) {
        this.cutEnabled = cutEnabled;
    }

    public void setFertilizeEnabled(boolean fertilizeEnabled) {
        this.fertilizeEnabled = fertilizeEnabled;
    }

    public void setFlowerEnabled(boolean flowerEnabled) {
        this.flowerEnabled = flowerEnabled;
    }

    public void setSprayEnabled(boolean sprayEnabled) {
        this.sprayEnabled = sprayEnabled;
    }

    public void setTransplantEnabled(boolean transplantEnabled) {
        this.transplantEnabled = transplantEnabled;
    }

    public void setWaterEnabled(boolean waterEnabled) {
        this.waterEnabled = waterEnabled;
    }

    /**
     * Starts a fresh load. The running task is not cancelled here. The checks are saved by now,
     * so the rows start clear until the new list arrives.
     */
    public void reload() {
        // Clears the checks in place, so the rows stay if the new load returns the same number of
        // plants.
        for (ArrayList<Boolean> row : selections) Collections.fill(row, false);
        loadTask = new LoadPlantsTask();
        loadTask.execute();
    }
}
