/*
 * Edits a plant record as fifteen labelled text fields kept in values, one entry per label. For a
 * stored plant, the constructor fills the fields from the record and pulls fields 2 onward out of
 * its short info by label. Each row's watcher writes edits back into values. save checks the latin
 * name, rebuilds the short info from the fields and writes the record to the plant store, and also
 * to the reminder store unless plantId is -1. nameValid links save and getView: a rejected save
 * sets it false, so row 1 shows an error until that field is edited.
 */
package app.plant.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.PlantDateUtils;
import app.alarm.AlarmRepository;
import app.alarm.PlantData;
import app.alarm.PlantDao;
import com.lorsalin.Dewdrop.R;
import com.lorsalin.Dewdrop.presentation.activity.MainActivity;

import java.util.ArrayList;

public class PlantFormAdapter extends BaseAdapter {
    private final PlantDao plantDb;
    private final AlarmRepository reminders;
    private MainActivity activity;
    String[] labels;
    public ArrayList<String> values;
    /**
     * Starts true. It becomes false only after save rejects an empty latin name, and turns true
     * again on the next edit of row 1.
     */
    private boolean nameValid = true;
    private int plantId;
    private PlantData plant;

    public PlantFormAdapter(MainActivity activity, PlantDao plantDb, AlarmRepository reminders, ArrayList<String> values, int plantId) {
        this.activity = activity;
        this.plantDb = plantDb;
        this.reminders = reminders;
        this.values = values;
        this.plantId = plantId;
        // Order matters here. Index 0 maps to the record's rus name and index 1 to its latin name;
        // from index 2 onward the labels are the keys written into and read from the short info
        // text.
        labels = new String[]{"Основное название: ", "Латинское название: ",
                "Семейство: ", "Родина: ", "Цветение: ", "Рост: ", "Свет: ", "Температура: ", "Полив: ",
                "Влажность воздуха: ", "Подкормка: ", "Обрезка: ", "Период покоя: ", "Пересадка: ", "Размножение: "};
        // A null list becomes fifteen blanks. A given list is kept, but for a stored plant its
        // entries are overwritten below.
        if (values == null) {
            this.values = new ArrayList<>();
            for (int i = 0; i < labels.length; i++) this.values.add("");
        }
        // For -100 or -1 nothing is loaded and plant stays null, so save will create a fresh
        // record.
        if (plantId == -100 || plantId == -1)
            return;
        plant = plantDb.getPlantById(plantId, true);
        plant.setPlantId(plantId);
        this.values.set(0, plant.getRusName());
        this.values.set(1, plant.getLatName());
        // Short info is parsed only when present; otherwise fields 2 onward keep their current
        // values.
        if (plant.getShortInfo() != null && !plant.getShortInfo().equalsIgnoreCase("")) {
            PlantDateUtils plantDateUtils = new PlantDateUtils();
            for (int i = 2; i < labels.length; i++)
                this.values.set(i, plantDateUtils.extractValue(plant.getShortInfo(), labels[i]));
        }
    }

    public boolean save() {
        String name = values.get(0);
        if (name != null && !name.equalsIgnoreCase("")) {
            // Upper-cases only the first character, so "ficus" becomes "Ficus". An empty or null
            // name passes through unchanged.
            name = Character.toString(name.charAt(0)).toUpperCase() + name.substring(1, name.length());
        }
        String latinName = values.get(1);
        // An empty latin name stops the save. The toast shows, nameValid turns false, the refresh
        // makes getView mark row 1, and false is returned with nothing written.
        if (latinName.equalsIgnoreCase("")) {
            Toast.makeText(activity, activity.getResources().getString(R.string.obligatorily_lat_name), Toast.LENGTH_LONG).show();
            nameValid = false;
            notifyDataSetChanged();

            return nameValid;
        } else {
            String info = "";
            // Fields that are blank after trimming are skipped. Each other field becomes its label
            // plus the trimmed value on its own line, with a full stop added when missing, so
            // "bright " under the light label becomes that label, then "bright." and a newline.
            for (int i = 2; i < labels.length; i++) {
                String v = values.get(i);
                if (!v.trim().equalsIgnoreCase("")) {
                    v = v.trim();
                    if (Character.toString(v.charAt(v.length() - 1)).equalsIgnoreCase("."))
                        info += labels[i] + v + "\n";
                    else info += labels[i] + v + ".\n";
                }
            }
            // On every save, the latin name also serves as the photo name, the source link is
            // cleared and quarantine is set to "100".
            if (plant == null) plant = new PlantData();
            plant.setPlantId(plantId);
            plant.setRusName(name);
            plant.setLatName(latinName);
            plant.setPhotoName(latinName);
            plant.setShortInfo(info);
            plant.setSourceLink("");
            // An empty or "0" my-plants value becomes "1", and an empty or "0" copy link becomes
            // the current time in milliseconds; any other existing values are kept.
            if (plant.getMyPlants().equalsIgnoreCase("") || (plant.getMyPlants().equalsIgnoreCase("0")))
                plant.setMyPlants("1");
            if (plant.getPlantCopyLink().equalsIgnoreCase("") || (plant.getPlantCopyLink().equalsIgnoreCase("0")))
                plant.setPlantCopyLink(String.valueOf(System.currentTimeMillis()));
            plant.setQuarantine("100");
            plantDb.savePlant(plant);
            // The names in the reminder store are updated unless plantId is -1.
            if (plantId != -1) {
                reminders.updateRusName(plant.getRusName(), plant.getLatName(), plant.getPlantCopyLink());
            }

            return nameValid;
        }

    }

    @Override
    public int getCount() {
        return labels.length;
    }

    @Override
    public Object getItem(int position) {
        return labels[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on each call rather than reusing convertView, so each EditText
        // gets exactly one watcher.
        convertView = inflater.inflate(R.layout.create_plant_item, parent, false);
        TextView textViewTitle = convertView.findViewById(R.id.title);
        textViewTitle.setText(labels[position]);
        final EditText editText = convertView.findViewById(R.id.edit_plant);
        // The text is set before the watcher is added, so filling the field does not echo back
        // into values.
        editText.setText(values.get(position));
        if (!nameValid && position == 1)
            editText.setError("Обязательно для заполнения");
        // The latin name cannot be edited for a stored plant.
        if ((position == 1) && (plantId > -1)) {
            editText.setEnabled(false);
            editText.setTextColor(Color.GRAY);
        }
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        editText.setHint("Описание растения");
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The first edit of row 1 after a rejected save clears its error. Every edit
                // copies the full text into values at this row's index.
                if (!nameValid && position == 1) {
                    nameValid = true;
                    editText.setError(null);
                }
                values.set(position, s.toString());
            }
        });


        return convertView;
    }

}
