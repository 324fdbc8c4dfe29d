/*
 * Shows the stored plant alarms as a list in which each row has a photo, the alarm time and name,
 * a blinking cross for plants whose quarantine is not "100", and five action toggles: water,
 * spray, cut, fertilize and transplant. The constructor starts a background LoadTask at once, so
 * the list stays empty until onPostExecute swaps in the plants and a parallel list of five-flag
 * rows. getView decides which toggles appear from each action's frequency, its last-done date and
 * the adapter-wide enable flags, and records taps in selections by row position. saveSelections
 * stamps today's day count into every checked action and writes the dates of all plants back to
 * the repository. reload clears the checks and starts a fresh load, and the icon menu adds,
 * deletes or edits a plant's alarm or opens treatment.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import app.PlantDateUtils;
import app.alarm.AlarmRepository;
import app.alarm.PlantDao;
import app.alarm.PlantData;
import app.alarm2.AlarmReminderService;
import app.config.AppConfig;
import app.core.ServiceLocator;
import app.dialog.AlarmChoiceDialog;
import app.dialog.AlarmTimePickerFragment;
import app.dialog.TherapyDialog;
import app.plant.ui2.TaskListFragment;
import media.AppLogger;

/**
 * Rows map one to one onto items by position, and selections holds the toggle state at the same
 * positions.
 */
public class TaskListAdapter extends BaseAdapter {
    /**
     * One five-element list per row, in the order water 0, spray 1, cut 2, fertilize 3, transplant
     * 4. getView, the click listeners and saveSelections all use this order. It is public and can
     * be replaced by LoadTask.onPostExecute.
     */
    public ArrayList<ArrayList<Boolean>> selections;
    /**
     * Replaced as a whole in onPostExecute, never edited in place, so references taken before a
     * load finishes go stale.
     */
    public ArrayList<PlantData> items;
    private MainActivity activity;
    private TaskListFragment fragment;
    private LayoutInflater inflater;
    private LoadTask loadTask;
    /**
     * Holds the holder of the row most recently bound in getView. bindClickListeners reads it, so
     * it must be assigned before that call.
     */
    private ItemViewHolder viewHolder;
    /**
     * Like viewHolder, these refer to the last row bound. The click listeners act on the clicked
     * view v, not on these fields.
     */
    private ImageButton waterButton, sprayButton, fertilizeButton, cutButton, transplantButton;
    /**
     * All five enable flags start false, so until a caller turns an action on, its button is
     * hidden and its selection is cleared in every row.
     */
    private boolean waterEnabled = false;
    private boolean sprayEnabled = false;
    private boolean fertilizeEnabled = false;
    private boolean cutEnabled = false;
    private boolean transplantEnabled = false;
    private boolean showEmptyItems = false;

    private final AppConfig settings;
    private final PlantDao taskStore;
    private final AlarmRepository repository;
    /**
     * Fixed at construction and compared with the stored action dates in computeVisibility.
     * saveSelections instead uses a freshly read day count.
     */
    private long currentTime;

    /**
     * Chooses which divider-separated field of each frequency string holds the interval for this
     * list.
     */
    private int fieldIndex;
    /**
     * Refilled from repository.getAlarmTimes() on the worker thread each time a LoadTask runs.
     */
    private ArrayList<Long> startTimes;
    /**
     * Overwritten by every getView call, so it holds only the text of the last row bound.
     */
    String timeText = "";
    private PlantDateUtils dateUtils=new PlantDateUtils();

    /**
     * savedSelections may be null, which gives an empty list. Loading starts here, so getCount
     * returns 0 until the first LoadTask finishes.
     */
    public TaskListAdapter(AppConfig settings, PlantDao taskStore, AlarmRepository alarmRepository,
                           MainActivity activity, TaskListFragment fragment, long currentTime, int fieldIndex,
                           ArrayList<ArrayList<Boolean>> savedSelections) {
        this.settings = settings;
        this.taskStore = taskStore;
        this.repository = alarmRepository;
        this.activity = activity;
        this.currentTime = currentTime;
        this.fieldIndex = fieldIndex;
        this.fragment = fragment;
        this.selections = savedSelections;
        //инициализируем список значений всех кнопок действий по всем растениям
        if (selections == null) selections = new ArrayList<>();

        this.items = new ArrayList();
        this.inflater = LayoutInflater.from(this.activity);
        this.loadTask = new LoadTask();
        loadTask.execute();
    }


    /**
     * Offers the same three actions in both branches: add an alarm, delete, and change the time.
     * The list form used for plants whose quarantine is not "100" adds a fourth entry that opens
     * TherapyDialog.
     */
    private void showActionDialog(final int position, final PlantData plant) {
        if (plant.getQuarantine().equalsIgnoreCase("100")) {
            // для растений с карантином "100" меню из трёх кнопок
            AlertDialog.Builder adb = new AlertDialog.Builder(this.activity);
            adb.setIcon(this.activity.getResources().getDrawable(android.R.drawable.ic_dialog_alert));
            adb.setTitle(this.activity.getResources().getString(R.string.alarm_type));
            adb.setMessage(this.activity.getResources().getString(R.string.add_or_delete));
            // кнопка установки напоминания
            adb.setPositiveButton(this.activity.getResources().getString(R.string.add_to_my), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The id and quarantine handed to the choice dialog are looked up in taskStore
                    // by the plant's Russian name and copy link, whereas delete and edit use the
                    // row's own getPlantId().
                    int flgId = taskStore.getPlantId(plant.getRusName(), plant.getPlantCopyLink());
                    String carantine = taskStore.getQuarantine(plant.getRusName(), plant.getPlantCopyLink());
                    AlarmChoiceDialog alarmTypeDialog = new AlarmChoiceDialog(activity, fragment, flgId, carantine);
                    alarmTypeDialog.showChoiceDialog();
                }
            });
            // кнопка удаления
            adb.setNeutralButton(this.activity.getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Removes the repository entry first and then cancels the scheduled alarm with
                    // the same id, so the two stay in step.
                    repository.deleteById(plant.getPlantId());
                    AlarmReminderService.cancelAlarm(plant.getPlantId());
                    Intent intent = new Intent();
                    intent.putExtra("result_alarm", true);
                    // The fragment's onActivityResult is called directly, with its target request
                    // code passed as both request and result code and an intent carrying
                    // result_alarm true.
                    int requestCode = fragment.getTargetRequestCode();
                    fragment.onActivityResult(fragment.getTargetRequestCode(), requestCode, intent);
                }
            });
            adb.setNegativeButton(this.activity.getResources().getString(R.string.change), new
                    DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            int flgId = taskStore.getPlantId(plant.getRusName(), plant.getPlantCopyLink());
                            String carantine = taskStore.getQuarantine(plant.getRusName(), plant.getPlantCopyLink());
                            int id = plant.getPlantId();
                            // The picker is told which entry it edits through setEditId. The
                            // bundle values 1 and 3 and the request code 7 are passed exactly as
                            // the fragment that receives them expects, and 7 routes the result
                            // back to this list's fragment.
                            AlarmTimePickerFragment newFragment = new AlarmTimePickerFragment();
                            newFragment.setEditId(id);
                            Bundle bundle = new Bundle();
                            bundle.putInt("bundle_int", flgId);
                            bundle.putInt("edit_alarm_type", 1);
                            bundle.putInt("alarm_type", 3);
                            bundle.putString("carantine", carantine);
                            newFragment.setArguments(bundle);
                            newFragment.setTargetFragment(fragment, 7);
                            newFragment.show(activity.getSupportFragmentManager(), "timePicker");
                        }
                    });
            // In this branch the scroll position is saved when the dialog opens, before any button
            // is pressed. In the list branch it is saved after a choice.
            fragment.saveScrollPosition();
            adb.show();
        } else {
            // для остальных растений меню списком с пунктом лечения
            AlertDialog.Builder adb = new AlertDialog.Builder(this.activity);
            adb.setIcon(this.activity.getResources().getDrawable(android.R.drawable.ic_dialog_alert));
            // This title is a literal string, unlike the resource strings used in the other
            // branch.
            adb.setTitle("Выберите действие");
            //добавляем список
            String[] dialog_items = new String[]{activity.getResources().getString(R.string.add_to_my),
                    activity.getResources().getString(R.string.delete), activity.getResources().getString(R.string.change), "Лечить"};
            adb.setItems(dialog_items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            int flgId = taskStore.getPlantId(plant.getRusName(), plant.getPlantCopyLink());
                            String carantine = taskStore.getQuarantine(plant.getRusName(), plant.getPlantCopyLink());
                            AlarmChoiceDialog alarmTypeDialog = new AlarmChoiceDialog(activity, fragment, flgId, carantine);
                            alarmTypeDialog.showChoiceDialog();
                            break;
                        case 1:
                            repository.deleteById(plant.getPlantId());
                            AlarmReminderService.cancelAlarm(plant.getPlantId());
                            Intent intent = new Intent();
                            intent.putExtra("result_alarm", true);
                            int requestCode = fragment.getTargetRequestCode();
                            fragment.onActivityResult(fragment.getTargetRequestCode(), requestCode, intent);
                            break;
                        case 2:
                            flgId = taskStore.getPlantId(plant.getRusName(), plant.getPlantCopyLink());
                            carantine = taskStore.getQuarantine(plant.getRusName(), plant.getPlantCopyLink());
                            int id = plant.getPlantId();
                            AlarmTimePickerFragment newFragment = new AlarmTimePickerFragment();
                            newFragment.setEditId(id);
                            Bundle bundle = new Bundle();
                            bundle.putInt("bundle_int", flgId);
                            bundle.putInt("edit_alarm_type", 1);
                            bundle.putInt("alarm_type", 3);
                            bundle.putString("carantine", carantine);
                            newFragment.setArguments(bundle);
                            newFragment.setTargetFragment(fragment, 7);
                            newFragment.show(activity.getSupportFragmentManager(), "timePicker");
                            break;
                        case 3:
                            // TherapyDialog receives the plant's quarantine string as it is.
                            new TherapyDialog(activity, plant.getQuarantine()).show();
                            break;
                    }
                    // Runs after every choice, treatment included, but not when the dialog is
                    // dismissed without picking an entry.
                    fragment.saveScrollPosition();
                }
            });
            adb.show();
        }
    }

    /**
     * Called on every getView, so a recycled row's buttons get new listeners that capture the new
     * position. A stale listener never writes to another row's flags.
     */
    private void bindClickListeners(final int position, final PlantData plant) {
        this.waterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (v.isSelected()) {
                    v.setSelected(false);
                } else {
                    v.setSelected(true);
                }
                // Writes the new state at this row's position. An entry must already exist there,
                // or get throws.
                selections.get(position).set(0, v.isSelected());
            }
        });
        this.sprayButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (v.isSelected()) {
                    v.setSelected(false);
                } else {
                    v.setSelected(true);
                }
                selections.get(position).set(1, v.isSelected());
            }
        });
        this.cutButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (v.isSelected()) {
                    v.setSelected(false);
                } else {
                    v.setSelected(true);
                }
                selections.get(position).set(2, v.isSelected());
            }
        });
        this.fertilizeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (v.isSelected()) {
                    v.setSelected(false);
                } else {
                    v.setSelected(true);
                }
                selections.get(position).set(3, v.isSelected());
            }
        });
        this.transplantButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (v.isSelected()) {
                    v.setSelected(false);
                } else {
                    v.setSelected(true);
                }
                selections.get(position).set(4, v.isSelected());
            }
        });
        // диалог меню при нажатии на иконку растения
        viewHolder.flowerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActionDialog(position, plant);
            }
        });
    }

    /**
     * Only a fresh inflation creates and tags an ItemViewHolder, so a recycled view keeps its
     * holder and any animator stored in it.
     */
    private View obtainRowView(View convertView, int position) {
        View view = convertView;
        if (convertView == null) {
            view = this.inflater.inflate(R.layout.task_list_item, null);
            view.setTag(new ItemViewHolder(view));
        }
        return view;
    }

    /**
     * Returns INVISIBLE before the plant's add day. Otherwise it parses the frequency at
     * fieldIndex and shows the button only when today falls on an exact multiple of that interval
     * after the last-done day.
     */
    private int computeVisibility(long lastDay, String frequencies, long addedDay) {
        if (this.currentTime < addedDay) return View.INVISIBLE;
        // String.split treats the divider as a regular expression. As in PlantListAdapter2, a
        // frequency without an integer at fieldIndex still offers the action; the error is logged.
        int freq;
        try {
            // An out-of-range index and a non-numeric field both raise RuntimeException
            // subclasses, so both end up in the catch below.
            freq = Integer.parseInt(frequencies.split(this.settings.getDivider1())[this.fieldIndex]);
        } catch (RuntimeException e) {
            AppLogger.logError(e);
            return View.VISIBLE;
        }
        // Example: currentTime 10, lastDay 4, freq 3 gives (10-4)%3 = 0 and lastDay < 10, so
        // VISIBLE. freq 4 gives 6%4 = 2, so INVISIBLE. freq 0 is rejected before the modulo, and
        // lastDay on or after today is INVISIBLE.
        return (freq == 0 || (this.currentTime - lastDay) % freq != 0L || lastDay >= this.currentTime) ? View.INVISIBLE : View.VISIBLE;
    }

    public int getCount() {
        return this.items.size();
    }

    /**
     * Out-of-range positions give null rather than an exception.
     */
    public Object getItem(int position) {
        return (position >= 0 && position < this.items.size()) ? this.items.get(position) : null;
    }

    /**
     * The position serves as the id, so ids do not stay with a plant across reloads.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * The order matters: bind the holder, image, blink and text, then find the buttons, apply
     * frequency visibility, then the enable flags, restore the checks, bind listeners, clear
     * disabled checks, and finally hide empty rows.
     */
    @SuppressLint("WrongConstant")
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        convertView = obtainRowView(convertView, position);
        this.viewHolder = (ItemViewHolder) convertView.getTag();
        final PlantData plantData = this.items.get(position);
        String photoName = plantData.getPhotoName();
        String imagePath = plantData.getImagePath();
        // The photo is loaded into a square of itemSize pixels on each side.
        PlantDateUtils.loadPlantImage(photoName, imagePath,
                this.viewHolder.flowerIcon, this.viewHolder.itemSize, this.viewHolder.itemSize);
        this.viewHolder.alarmIcon.setImageResource(R.drawable.single_alarm_green_small);
        //показываем мигающий значок, если карантин не "100"
        // A recycled row's blink is stopped first, so each row runs at most one.
        if (this.viewHolder.crossAnimator != null) this.viewHolder.crossAnimator.cancel();
        // Every row whose quarantine is not "100" gets a new animator each time it is bound, after
        // the old one has been cancelled above.
        if (this.items.size() != 0 && !plantData.getQuarantine().equalsIgnoreCase("100")) {
            this.viewHolder.crossIcon.setVisibility(View.VISIBLE);
            // Fades the cross from 0 to 1 to 0 every 3 s. The repeat count is
            // ValueAnimator.INFINITE, so it never stops on its own.
            ValueAnimator imageAnimator = ObjectAnimator.ofFloat(this.viewHolder.crossIcon, "alpha", 0.0F, 1.0F, 0.0F);
            imageAnimator.setDuration(3000L);
            imageAnimator.setStartDelay(0L);
            imageAnimator.setRepeatCount(ValueAnimator.INFINITE);
            imageAnimator.start();
            this.viewHolder.crossAnimator = imageAnimator;
        } else {
            this.viewHolder.crossIcon.setVisibility(View.GONE);
        }

        //записываем в формат время из листа
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm ", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        // The row's own alarm time, which stays with its plant whatever the lists do.
        timeText = sdf.format(new Date(plantData.getAlarmTime()));
        this.viewHolder.flowerName.setText(timeText + "   " + plantData.getRusName());
        //находим кнопки действий
        this.waterButton = convertView.findViewById(R.id.water);
        this.sprayButton = convertView.findViewById(R.id.spray);
        this.fertilizeButton = convertView.findViewById(R.id.fertilize);
        this.cutButton = convertView.findViewById(R.id.cut);
        this.transplantButton = convertView.findViewById(R.id.transplat);
        //видимость кнопок по периодичности действий
        this.waterButton.setVisibility(computeVisibility(Long.parseLong(plantData.getDateWatering()), plantData.getFreqWatering(), Long.parseLong(plantData.getAddPlantDay())));
        this.sprayButton.setVisibility(computeVisibility(Long.parseLong(plantData.getDateSpraying()), plantData.getFreqSpray(), Long.parseLong(plantData.getAddPlantDay())));
        this.cutButton.setVisibility(computeVisibility(Long.parseLong(plantData.getDateCutting()), plantData.getFreqCut(), Long.parseLong(plantData.getAddPlantDay())));
        this.fertilizeButton.setVisibility(computeVisibility(Long.parseLong(plantData.getDateFertilizing()), plantData.getFreqFertilizing(), Long.parseLong(plantData.getAddPlantDay())));
        this.transplantButton.setVisibility(computeVisibility(Long.parseLong(plantData.getDateReplant()), plantData.getFreqTransplant(), Long.parseLong(plantData.getAddPlantDay())));
        if (!getWaterEnabled()) waterButton.setVisibility(View.INVISIBLE);
        if (!getSprayEnabled()) sprayButton.setVisibility(View.INVISIBLE);
        if (!getCutEnabled()) cutButton.setVisibility(View.INVISIBLE);
        if (!getFertilizeEnabled()) fertilizeButton.setVisibility(View.INVISIBLE);
        if (!getTransplantEnabled()) transplantButton.setVisibility(View.INVISIBLE);
        //выбираем текущую кнопку
        if (selections.size() >= items.size()) {
            this.waterButton.setSelected(this.selections.get(position).get(0));
            this.sprayButton.setSelected(this.selections.get(position).get(1));
            this.cutButton.setSelected(this.selections.get(position).get(2));
            this.fertilizeButton.setSelected(this.selections.get(position).get(3));
            this.transplantButton.setSelected(this.selections.get(position).get(4));
        }
        bindClickListeners(position, plantData);
        //снимаем выбор для отключённой кнопки
        if (!getWaterEnabled()) {
            this.waterButton.setSelected(false);
            this.selections.get(position).set(0, false);
        }
        if (!getSprayEnabled()) {
            this.sprayButton.setSelected(false);
            this.selections.get(position).set(1, false);
        }
        if (!getCutEnabled()) {
            this.cutButton.setSelected(false);
            this.selections.get(position).set(2, false);
        }
        if (!getFertilizeEnabled()) {
            this.fertilizeButton.setSelected(false);
            this.selections.get(position).set(3, false);
        }
        if (!getTransplantEnabled()) {
            this.transplantButton.setSelected(false);
            this.selections.get(position).set(4, false);
        }
        //скрываем строку, если ни одна кнопка не видна
        RelativeLayout layoutRoot = convertView.findViewById(R.id.relative_flower);
        // A row is hidden when all five buttons are invisible, whether because none is due or
        // because all are disabled, unless showEmptyItems is set.
        if (!getShowEmptyItems() && this.waterButton.getVisibility() == View.INVISIBLE && this.sprayButton.getVisibility() == View.INVISIBLE
                && this.fertilizeButton.getVisibility() == View.INVISIBLE && this.cutButton.getVisibility() == View.INVISIBLE && this.transplantButton.getVisibility() == View.INVISIBLE) {
            layoutRoot.setVisibility(View.GONE);
            convertView.setVisibility(View.GONE);
        } else {
            layoutRoot.setVisibility(View.VISIBLE);
            convertView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Cancelling with interruption makes AsyncTask call onCancelled instead of onPostExecute, and
     * onCancelled closes the repository.
     */
    public void cancelLoad() {
        this.loadTask.cancel(true);
    }

    public boolean getCutEnabled() {
        return this.cutEnabled;
    }

    public boolean getFertilizeEnabled() {
        return this.fertilizeEnabled;
    }

    public boolean getShowEmptyItems() {
        return this.showEmptyItems;
    }

    public boolean getSprayEnabled() {
        return this.sprayEnabled;
    }

    public boolean getTransplantEnabled() {
        return this.transplantEnabled;
    }

    public boolean getWaterEnabled() {
        return this.waterEnabled;
    }

    //записываем в базу время выбранного действия
    public void saveSelections() {
        // This is today's count as read now, not the currentTime given to the constructor, and it
        // is used for every stamped date.
        long currentTime = dateUtils.getTodayDayCount();
        // Walks selections by index and writes into items at the same index, relying on the two
        // lists being parallel.
        for (int i = 0; i < this.selections.size(); i++) {
            for (int j = 0; j < this.selections.get(i).size(); j++) {
                if (this.selections.get(i).get(j)) {
                    if (j == 0) this.items.get(i).setDateWatering(String.valueOf(currentTime));
                    if (j == 1) this.items.get(i).setDateSpraying(String.valueOf(currentTime));
                    if (j == 2) this.items.get(i).setDateCutting(String.valueOf(currentTime));
                    if (j == 3) this.items.get(i).setDateFertilizing(String.valueOf(currentTime));
                    if (j == 4) this.items.get(i).setDateReplant(String.valueOf(currentTime));
                }
            }
        }
        // записываем время действий для каждого растения отдельно
        for (PlantData plantData : this.items) {
            // Every plant is written, changed or not, with its five dates parsed back to longs and
            // the last two arguments null.
            this.repository.updateTimes(
                    plantData.getPlantId(),
                    Long.valueOf(Long.parseLong(plantData.getDateWatering())),
                    Long.valueOf(Long.parseLong(plantData.getDateSpraying())),
                    Long.valueOf(Long.parseLong(plantData.getDateCutting())),
                    Long.valueOf(Long.parseLong(plantData.getDateFertilizing())),
                    Long.valueOf(Long.parseLong(plantData.getDateReplant())),
                    null, null);
        }
    }

    /**
     * Like the single setters, this only changes flags. Rows show the change the next time getView
     * binds them.
     */
    public void setAllEnabled(boolean enabled) {
        this.waterEnabled = enabled;
        this.sprayEnabled = enabled;
        this.cutEnabled = enabled;
        this.fertilizeEnabled = enabled;
        this.transplantEnabled = enabled;
    }

    public void setCutEnabled(boolean cutEnabled) {
        this.cutEnabled = cutEnabled;
    }

    public void setFertilizeEnabled(boolean fertilizeEnabled) {
        this.fertilizeEnabled = fertilizeEnabled;
    }

    public void setShowEmptyItems(boolean showEmptyItems) {
        this.showEmptyItems = showEmptyItems;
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

    //перезапускаем загрузку списка
    public void reload() {
        // The checks are saved by now, so the rows start clear until the new list arrives.
        for (ArrayList<Boolean> row : selections) Collections.fill(row, false);
        // A new task is needed each time, since an AsyncTask instance can run only once.
        this.loadTask = new LoadTask();
        loadTask.execute();
    }


    /**
     * Loads plants off the main thread, fills in image paths and builds a fresh all-false flag
     * list for each plant kept.
     */
    public class LoadTask extends AsyncTask<Void, Void, ArrayList<PlantData>> {
        /**
         * One flag list per loaded plant, made on the worker thread and handed to the rows with
         * the plants in onPostExecute.
         */
        private final ArrayList<ArrayList<Boolean>> flags = new ArrayList<>();

        protected ArrayList<PlantData> doInBackground(Void... params) {
            // The alarm times are fetched first, before the plant list itself.
            startTimes = repository.getAlarmTimes();
            // получаем лист всех растений
            ArrayList<PlantData> alarmList = repository.loadAll();
            for (Iterator<PlantData> iterator = alarmList.iterator(); iterator.hasNext(); ) {
                PlantData alarm = iterator.next();
                // Only non-null plants get a flag list, keeping the flags in step with the plants
                // returned.
                if (alarm != null) {
                    // The image path comes from taskStore by Latin name and copy link and is set
                    // on the plant before the UI thread sees it.
                    alarm.setImagePath(taskStore.getImagePath(alarm.getLatName(), alarm.getPlantCopyLink()));
                    ArrayList<Boolean> list = new ArrayList<>();
                    list.add(false);
                    list.add(false);
                    list.add(false);
                    list.add(false);
                    list.add(false);
                    flags.add(list);
                } else {
                    // Null entries are dropped through the iterator, so the returned list has no
                    // gaps and matches flags in length.
                    iterator.remove();
                }
            }
            return alarmList;
        }

        protected void onPostExecute(ArrayList<PlantData> result) {
            super.onPostExecute(result);
            // Runs on the main thread. It replaces the flags and items, redraws the rows and lets
            // the fragment update its empty state. Flags given to the constructor (a saved state)
            // are kept while they have a list for each plant.
            if (selections.size() != flags.size()) selections = flags;
            items = result;
            notifyDataSetChanged();
            // Called after notifyDataSetChanged, so the fragment sees the new count.
            fragment.updateEmptyState();
        }

        /**
         * Runs on the main thread after a cancel, in place of onPostExecute, and closes the
         * repository shared with saveSelections and the dialogs.
         */
        protected void onCancelled() {
            super.onCancelled();
            repository.close();
        }
    }

    /**
     * Caches the row's fixed views and pixel size together with the current blink animator.
     */
    static class ItemViewHolder {
        final ImageView alarmIcon;

        final ImageView crossIcon;

        final ImageView flowerIcon;

        final TextView flowerName;

        final int itemSize;

        /**
         * Kept here so that rebinding a recycled row can cancel its earlier infinite animation
         * before possibly starting another.
         */
        ValueAnimator crossAnimator;

        @SuppressLint("WrongViewCast")
        ItemViewHolder(View view) {
            // The dimension is read through the ServiceLocator context in pixels and truncated to
            // an int.
            this.itemSize = (int) ServiceLocator.getInstance().getContext().getResources().getDimension(R.dimen.item_plant_size);
            this.flowerIcon = view.findViewById(R.id.flower);
            this.crossIcon = view.findViewById(R.id.cross);
            this.alarmIcon = view.findViewById(R.id.alarm_icon);
            this.flowerName = view.findViewById(R.id.flower_name);
        }
    }
}
