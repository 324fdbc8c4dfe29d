/*
 * Shows one editable row per month, each holding five spinners that pick a day count from 0 to 500
 * for watering, spraying, cutting, fertilizing and replanting. The five per-month lists are either
 * passed in or loaded from the plant store and split. Spinner listeners write every pick back into
 * these lists at the row's month index. save later joins the lists with the configured divider and
 * writes them to the plant store and the reminder store. The lists are therefore the state shared
 * between rows and save, and each must hold at least twelve entries for save to succeed.
 */
package app.plant.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import app.PlantDateUtils;
import app.alarm.AlarmRepository;
import app.alarm.PlantData;
import app.alarm.PlantDao;
import app.config.AppConfig;
import com.lorsalin.Dewdrop.R;
import com.lorsalin.Dewdrop.presentation.activity.MainActivity;
import media.AppLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CareScheduleAdapter extends BaseAdapter {
    private String[] months;
    private ArrayList<Integer> dayNumbers;
    public ArrayList<String> waterDays;
    public ArrayList<String> sprayDays;
    public ArrayList<String> cutDays;
    public ArrayList<String> fertilizeDays;
    public ArrayList<String> replantDays;
    public String notes;
    public String origin;
    ArrayAdapter<Integer> dayAdapter;
    private int plantId;
    private MainActivity activity;
    private final AppConfig appConfig;
    private final PlantDao plantDb;
    private final AlarmRepository reminders;

    /**
     * Caches the month label and the five spinners of one inflated row so that a recycled row
     * skips the view lookups; getView stores it as the view's tag.
     */
    private static class ScheduleRowHolder {
        TextView monthView;
        Spinner waterSpinner, spraySpinner, cutSpinner, fertilizeSpinner, replantSpinner;

        public ScheduleRowHolder(View v) {
            monthView = v.findViewById(R.id.month);
            waterSpinner = v.findViewById(R.id.water_spinner);
            spraySpinner = v.findViewById(R.id.spray_spinner);
            cutSpinner = v.findViewById(R.id.cut_spinner);
            fertilizeSpinner = v.findViewById(R.id.fertilize_spinner);
            replantSpinner = v.findViewById(R.id.replant_spinner);
        }
    }

    /**
     * Only waterDays decides where the data comes from. When it is null, all five lists plus notes
     * and origin come from the store. Otherwise every passed value is used as given, so the other
     * four lists must then be non-null as well.
     */
    public CareScheduleAdapter(AppConfig appConfig, PlantDao plantDb, AlarmRepository reminders, MainActivity activity, int plantId, ArrayList<String> waterDays, ArrayList<String> sprayDays, ArrayList<String> cutDays, ArrayList<String> fertilizeDays, ArrayList<String> replantDays, String notes, String origin) {
        this.appConfig = appConfig;
        this.plantDb = plantDb;
        this.reminders = reminders;
        this.activity = activity;
        this.plantId = plantId;
        months = activity.getResources().getStringArray(R.array.month);
        if (waterDays == null) {
            // The store returns seven strings. Indexes 0 to 4 hold the five divider-joined
            // schedules in the same order as the fields, index 5 holds the notes and index 6 the
            // origin. Splitting a schedule string that joins twelve counts yields twelve entries,
            // one per month.
            String[] tmpFreq = plantDb.getFrequencies(plantId);
            this.waterDays = new ArrayList<>(Arrays.asList(tmpFreq[0].split(appConfig.getDivider1())));
            this.sprayDays = new ArrayList<>(Arrays.asList(tmpFreq[1].split(appConfig.getDivider1())));
            this.cutDays = new ArrayList<>(Arrays.asList(tmpFreq[2].split(appConfig.getDivider1())));
            this.fertilizeDays = new ArrayList<>(Arrays.asList(tmpFreq[3].split(appConfig.getDivider1())));
            this.replantDays = new ArrayList<>(Arrays.asList(tmpFreq[4].split(appConfig.getDivider1())));
            this.notes = tmpFreq[5];
            this.origin = tmpFreq[6];
        } else {
            // The lists are kept by reference, so spinner picks also change the caller's lists.
            this.waterDays = waterDays;
            this.sprayDays = sprayDays;
            this.cutDays = cutDays;
            this.fertilizeDays = fertilizeDays;
            this.replantDays = replantDays;
            this.notes = notes;
            this.origin = origin;
        }
        // The values 0 to 500 are stored in order, so each item's index equals its value. That
        // lets spinnerPosition use a stored count directly as a selection index.
        dayNumbers = new ArrayList<>();
        for (int i = 0; i < 501; i++) {
            dayNumbers.add(i);
        }

        // One adapter serves every spinner of every row.
        dayAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, dayNumbers);
    }

    /**
     * Replaces each spinner's listener on every bind, so a recycled row writes into the month it
     * now shows rather than the month it was first built for. A pick stores the chosen Integer as
     * text: selecting item 7 sets that month's entry to "7".
     */
    private void bindSpinners(final int position, final Spinner waterSpinner, final Spinner spraySpinner, final Spinner cutSpinner, final Spinner fertilizeSpinner, final Spinner replantSpinner) {

        waterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                waterSpinner.setSelection(pos);
                waterDays.set(position, waterSpinner.getSelectedItem().toString());
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        spraySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                spraySpinner.setSelection(pos);
                sprayDays.set(position, spraySpinner.getSelectedItem().toString());
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        cutSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                cutSpinner.setSelection(pos);
                cutDays.set(position, cutSpinner.getSelectedItem().toString());
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        fertilizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                fertilizeSpinner.setSelection(pos);
                fertilizeDays.set(position, fertilizeSpinner.getSelectedItem().toString());
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        replantSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                replantSpinner.setSelection(pos);
                replantDays.set(position, replantSpinner.getSelectedItem().toString());
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Turns the stored text for one month into a spinner index. A null or empty list gives 0. Text
     * that is not an integer, or an index past the list's end, is caught and logged with the whole
     * list, and also gives 0. For "12" the result is 12, which selects item 12 because the day
     * adapter's items equal their indexes.
     */
    private int spinnerPosition(List<String> list, int position) {
        int res = 0;
        try {
            if (list != null && list.size() > 0) {
                res = Integer.parseInt(list.get(position));
            }
        } catch (Exception e) {
            AppLogger.warn("spinnerPosition exception with frequency: " + list.toString() + " position: " + position);
            AppLogger.logError(e);
        }
        return res;
    }

    /**
     * Joins the first twelve entries of each list with the divider. It then builds a record with
     * the plant id, notes, origin and the five schedules, and writes that record to the plant
     * store and the reminder store before recomputing dates.
     */
    public void save() {
        String water = "", spray = "", cut = "", fertilize = "", replant = "";
        // Each pass appends an entry followed by a divider, so with divider D the entries 3 and 5
        // build "3D5D".
        for (int i = 0; i < 12; i++) {
            water = water + waterDays.get(i) + appConfig.getDivider1();
            spray = spray + sprayDays.get(i) + appConfig.getDivider1();
            cut = cut + cutDays.get(i) + appConfig.getDivider1();
            fertilize = fertilize + fertilizeDays.get(i) + appConfig.getDivider1();
            replant = replant + replantDays.get(i) + appConfig.getDivider1();
        }
        // Dropping the last character removes the trailing divider, turning "3D5D" into "3D5".
        // This relies on the divider being exactly one character long.
        water = water.substring(0, water.length() - 1);
        spray = spray.substring(0, spray.length() - 1);
        cut = cut.substring(0, cut.length() - 1);
        fertilize = fertilize.substring(0, fertilize.length() - 1);
        replant = replant.substring(0, replant.length() - 1);
        PlantData pd = new PlantData();
        pd.setPlantId(plantId);
        pd.setLatName(notes); // заметка здесь передается
        pd.setPlantCopyLink(origin);
        pd.setFreqWatering(water);
        pd.setFreqSpray(spray);
        pd.setFreqCut(cut);
        pd.setFreqFertilizing(fertilize);
        pd.setFreqTransplant(replant);
        // decryptFields runs on the record before either store is updated.
        pd.decryptFields();
        plantDb.updateFrequencies(pd);
        reminders.updateFrequencies(pd);
        // Runs after both update calls. Its first five values are passed in the same order to both
        // updateDates and updateTimes.
        long[] lastDays = new PlantDateUtils().getIntervalDays(plantId, activity);

        plantDb.updateDates(plantId, lastDays[0], lastDays[1], lastDays[2], lastDays[3], lastDays[4], -1L);
        reminders.updateTimes(-100, lastDays[0], lastDays[1], lastDays[2], lastDays[3], lastDays[4], notes, origin);

    }

    @Override
    public int getCount() {
        // One row per entry of the month resource array.
        return months.length;
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions yield null instead of throwing.
        if (position < 0 || position >= months.length) {
            return null;
        } else {
            return months[position];
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ScheduleRowHolder holder;
        // A new row is inflated and tagged only when no recycled view is given; otherwise the
        // cached holder is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.editor_list_item, parent, false);
            holder = new ScheduleRowHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ScheduleRowHolder) convertView.getTag();
        }
        holder.monthView.setText(months[position]);
        holder.waterSpinner.setAdapter(dayAdapter);
        // Each spinner gets the shared adapter and then the index parsed from its list for this
        // month.
        holder.waterSpinner.setSelection(spinnerPosition(waterDays, position));
        holder.spraySpinner.setAdapter(dayAdapter);
        holder.spraySpinner.setSelection(spinnerPosition(sprayDays, position));
        holder.cutSpinner.setAdapter(dayAdapter);
        holder.cutSpinner.setSelection(spinnerPosition(cutDays, position));
        holder.fertilizeSpinner.setAdapter(dayAdapter);
        holder.fertilizeSpinner.setSelection(spinnerPosition(fertilizeDays, position));
        holder.replantSpinner.setAdapter(dayAdapter);
        holder.replantSpinner.setSelection(spinnerPosition(replantDays, position));
        bindSpinners(position, holder.waterSpinner, holder.spraySpinner, holder.cutSpinner, holder.fertilizeSpinner, holder.replantSpinner);
        // Clears focus from whichever view holds it in the activity, each time a row is bound.
        View current = activity.getCurrentFocus();
        if (current != null) current.clearFocus();

        return convertView;
    }


}
