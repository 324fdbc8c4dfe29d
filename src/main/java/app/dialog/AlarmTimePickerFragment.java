package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.alarm.AlarmRepository;
import app.alarm.PlantDao;
import app.alarm.PlantData;
import app.alarm2.AlarmReminderService;
import app.billing.AppServices;
import app.config.AppConfig;
import app.core.ServiceLocator;
import app.PlantDateUtils;
import app.util.ViewUtils;

import com.lorsalin.Dewdrop.R;
import com.lorsalin.Dewdrop.presentation.activity.MainActivity;

import java.util.Calendar;

/**
 * Time picker for every reminder kind, selected by alarm_type in the arguments: 0 general, 1
 * personal, 2 delayed, 3 edit. The activity's orientation stays locked from dialog creation until
 * a result is delivered, the delayed reminder is set, Отмена is pressed or the dialog is cancelled.
 */
public class AlarmTimePickerFragment extends DialogFragment {
    MainActivity activity;
    private int plantId;
    private int editId = -1;
    private int hour;
    private int minute;
    private long timeMillis;
    String title;
    private int alarmType;
    private int editAlarmType;
    private int requestCode;
    private String quarantine;
    private PlantDateUtils calculator = new PlantDateUtils(); //класс, отвечающий за всё, что завязано с датой
    private final AppConfig settings = ServiceLocator.get(AppConfig.class);
    private final PlantDao plantDao = ServiceLocator.get(AppServices.class).getFileManager();
    private final AlarmRepository personalAlarmDao = ServiceLocator.get(AppServices.class).getCacheService();

    //TimePicker
    private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
            hour = hourOfDay;
            minute = minuteOfHour;
            // Milliseconds since midnight, computed in int arithmetic. 7:30 gives 27,000,000 and
            // 23:59 gives 86,340,000, well within int range.
            timeMillis = (hour * 60 * 60 * 1000) + (minute * 60 * 1000);
            // Kept for the finish methods, which return the result under the same code the target
            // fragment was set with.
            requestCode = getTargetRequestCode();

            //0 - общее, 1 - индивидуальное, 2 - отложенное, 3 - редактирование
            switch (alarmType) {
                case 0: addGeneralAlarm();
                    break;
                case 1: addPersonalAlarm();
                    break;
                case 2: scheduleAlarm();
                    break;
                case 3:
                    // Editing first cancels the existing alarm editId, then rebuilds it by kind. A
                    // general edit clears the stored time and drops the plant to status 1 before
                    // re-adding it. A personal edit deletes the old row before inserting a new
                    // one.
                    AlarmReminderService.cancelAlarm(editId);

                    if (editAlarmType == 0){
                        AlarmReminderService.clearRememberedTime();
                        plantDao.updateMyPlantsStatus(plantId, 1);
                        addGeneralAlarm();
                    }

                    if(editAlarmType == 1){
                        personalAlarmDao.deleteById(editId);
                        addPersonalAlarm();
                    }
                    break;
            }
        }
    };

    /**
     * Database writes run in the background. Scheduling and result delivery happen in
     * onPostExecute on the main thread.
     */
    private class AddGeneralAlarmTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // -100 and -1 mean no plant. Only the general time is stored and the alarm scheduled,
            // with no plant dates written.
            if (plantId != -100 && plantId != -1) {
                //Добавляем данное растение в список основных растений
                plantDao.updateMyPlantsStatus(plantId, 2);
                //Добавляем напоминания на все виды работ

                PlantDateUtils calculator = new PlantDateUtils();
                long[] job_array = calculator.getIntervalDays(plantId, activity);  //Получение массива с днями, исходящими из интервалов работ
                //Записываем время на сегодняшний день
                long today_present_day = calculator.getTodayDayCount(); ///Время на сегодняшний день
                plantDao.updateDates(plantId, job_array[0], job_array[1], job_array[2], job_array[3], job_array[4], today_present_day);
            }
            //Сохраняем время общего напоминания
            AlarmReminderService.rememberTime(timeMillis);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            //Создаём общее напоминание
            AlarmReminderService.scheduleAlarm(-1, ServiceLocator.getInstance().getContext().getString(R.string.alarm_general), timeMillis, 0);
            //Возвращаем, что было создано общее напоминание и к нему была добавлена картинка
            finishWithGeneralResult(true);
            ViewUtils.showToast("Растение добавлено в общие напоминания");
        }
    }

    private class AddPersonalAlarmTask extends AsyncTask<Void, Void, PlantData> {
        @Override
        protected PlantData doInBackground(Void... params) {
            PlantDateUtils calculator = new PlantDateUtils();
            long[] job_array = calculator.getIntervalDays(plantId, activity);  //Получение массива с днями, исходящими из интервалов работ
            long today_present_day = calculator.getTodayDayCount(); ///Время на сегодняшний день
            // Copies the plant's frequency row, stamps it with today's day count and the five
            // next-job days, and inserts it as a new personal reminder.
            PlantData plantData = plantDao.getPlantFrequencies(plantId);
            //Записываем время на сегодняшний день
            plantData.setAddPlantDay(String.valueOf(today_present_day));
            plantData.setDateWatering(String.valueOf(job_array[0]));
            plantData.setDateSpraying(String.valueOf(job_array[1]));
            plantData.setDateCutting(String.valueOf(job_array[2]));
            plantData.setDateFertilizing(String.valueOf(job_array[3]));
            plantData.setDateReplant(String.valueOf(job_array[4]));
            plantData.setAlarmTime(timeMillis);
            plantData.setQuarantine(quarantine);
            personalAlarmDao.insert(plantData);
            return plantData;
        }

        @Override
        protected void onPostExecute(PlantData plantData) {
            super.onPostExecute(plantData);
            //Создаём индивидуальное напоминание
            AlarmReminderService.scheduleAlarm(personalAlarmDao.lastId(), plantData.getRusName(), timeMillis, 1);
            //Возвращаем, что была создана сигнализация, но к ней не была добавлена картинка
            finishWithGeneralResult(false);
            finishWithPersonalResult(true);
            ViewUtils.showToast("Растение добавлено в индивидуальные напоминания");
        }
    }

    //Заносим нужные задаваемые вопросы в зависимости от типа

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //Получаем ссылку на активити
        activity = (MainActivity) getActivity();

        //Блокируем ориентацию на все время добавления напоминания
        calculator.lockOrientation(activity, true);
        //Получаем аргументы фрагмента
        plantId = getArguments().getInt("bundle_int");
        alarmType = getArguments().getInt("alarm_type");
        quarantine = getArguments().getString("carantine");
        // Missing keys read as 0, so an edit without edit_alarm_type is treated as a general one.
        // Arguments must be set before the picker is shown.
        editAlarmType = getArguments().getInt("edit_alarm_type");
        //Заголовок в зависимости от типа напоминания
        switch (alarmType) {
            case 0: title = "Время общего напоминания";
                break;
            case 1: title = "Время индивидуального напоминания";
                break;
            case 2: title = "Время отсроченного напоминания";
                break;
            case 3: title = "Редактировать время напоминания";
                break;
        }

        //Создаем диалоговое окно
        final Calendar cal = Calendar.getInstance();
        // The picker opens at the current time, in 12- or 24-hour format per the device setting.
        hour = cal.get(Calendar.HOUR_OF_DAY);
        minute = cal.get(Calendar.MINUTE);
        final TimePickerDialog dialog = new TimePickerDialog(getActivity(), timeSetListener,
                hour, minute,
                DateFormat.is24HourFormat(getActivity()));

        dialog.setTitle(title);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Отмена", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                calculator.lockOrientation(activity, false);
                dialog.dismiss();
            }
        });
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        //Разблокируем ориентацию, если окно закрыто кнопкой «назад» или касанием вне его
        calculator.lockOrientation(activity, false);
    }
    /**
     * Must be called before an alarm_type 3 picker fires. Otherwise editId stays -1 and alarm -1
     * is the one cancelled.
     */
    public void setEditId(int editId){
        this.editId = editId;
    }

    private void finishWithGeneralResult(boolean isRememberTime){
        Fragment fragment = getTargetFragment();
        Intent returnIntent = new Intent();
        returnIntent.putExtra("result_alarm",true);
        if (isRememberTime){
            returnIntent.putExtra("result_gen_alarm_pic",true);
        }
        // RESULT_CANCELED is sent even on success; the extras carry the outcome.
        fragment.onActivityResult(requestCode, Activity.RESULT_CANCELED, returnIntent);

        // Marks this picker as finished. -100 matches no case, so a later onTimeSet does nothing.
        alarmType = -100;

        //Разблокируем все ориентации
        calculator.lockOrientation(activity, false);
    }

    private void finishWithPersonalResult(boolean isAnimation){
        Fragment fragment = getTargetFragment();
        Intent returnIntent = new Intent();
        returnIntent.putExtra("result_alarm",true);
        if (isAnimation){
            returnIntent.putExtra("result_sin_alarm_pic",true);
        }
        fragment.onActivityResult(requestCode, Activity.RESULT_CANCELED, returnIntent);

        alarmType = -100;

        //Разблокируем все ориентации
        calculator.lockOrientation(activity, false);
    }

    private void scheduleAlarm(){
        //Ставим таймер на отсроченное напоминание
        AlarmReminderService.scheduleDelayedAlarm(timeMillis);
        calculator.lockOrientation(activity, false);
    }

    private void addGeneralAlarm(){
        new AddGeneralAlarmTask().execute();
    }

    private void addPersonalAlarm(){
        new AddPersonalAlarmTask().execute();
    }
}
