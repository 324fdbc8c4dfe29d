/*
 * Turns the plant's quarantine string into one flag per sickness row and lets each checkbox toggle
 * its flag. On every click it writes the rebuilt string back to the plant store, the reminders and
 * the plant object.
 */
package app.plant.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.lorsalin.Dewdrop.R;

import java.util.ArrayList;

import app.PlantDateUtils;
import app.alarm.AlarmRepository;
import app.alarm.PlantDao;
import app.alarm.PlantData;
import app.core.ServiceLocator;

/**
 * The sicknesses a quarantined plant may have, one checkable row each (R.array.sickness_name).
 * The plant's quarantine value holds one flag per sickness, space separated, which is what
 * TherapyDialog reads; "-100" is quarantine with none checked.
 */
public class QuarantineAdapter extends BaseAdapter {
    private final PlantDao plantDb;
    private final AlarmRepository reminders;
    private final PlantData plant;
    private final String[] sicknesses;
    /**
     * One entry per sickness, in the order of R.array.sickness_name; updateQuarantine replaces the
     * whole list.
     */
    private ArrayList<Boolean> flags;

    public QuarantineAdapter(PlantDao plantDb, AlarmRepository reminders, PlantData plant) {
        this.plantDb = plantDb;
        this.reminders = reminders;
        this.plant = plant;
        sicknesses = ServiceLocator.getInstance().getContext().getResources().getStringArray(R.array.sickness_name);
        // Asks the parser for one flag per sickness, which is the count getView indexes by row.
        updateQuarantine(plant.getQuarantine());
    }

    public void updateQuarantine(String quarantine) {
        flags = new PlantDateUtils().parseBooleanList(quarantine, sicknesses.length);
        notifyDataSetChanged();
    }

    private void save() {
        // With three sicknesses and only the second checked, this gives "false true false", from
        // Boolean's text; with none checked it gives "-100".
        String value = flags.contains(true) ? TextUtils.join(" ", flags) : "-100";
        // The database, the reminders and then the in-memory plant all get the same value, so a
        // later read from any of them agrees.
        plantDb.updateQuarantine(plant.getPlantId(), value);
        reminders.updateCarantine(plant.getLatName(), plant.getPlantCopyLink(), value);
        plant.setQuarantine(value);
    }

    @Override
    public int getCount() {
        return sicknesses.length;
    }

    @Override
    public Object getItem(int position) {
        return sicknesses[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.quarantine_item, parent, false);
        }
        // The item layout's root must itself be a CheckBox.
        final CheckBox check = (CheckBox) convertView;
        check.setText(sicknesses[position]);
        check.setChecked(flags.get(position));
        // Set again on each call because a recycled row may have served another position. The flag
        // takes the box's state after the click has toggled it.
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flags.set(position, check.isChecked());
                save();
            }
        });
        return convertView;
    }
}
