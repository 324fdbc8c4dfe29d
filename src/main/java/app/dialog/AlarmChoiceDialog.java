package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.alarm.PlantDao;
import app.alarm2.AlarmReminderService;
import app.billing.AppServices;
import app.core.ServiceLocator;
import app.PlantDateUtils;
import app.util.ViewUtils;

import com.lorsalin.Dewdrop.R;
import com.lorsalin.Dewdrop.presentation.activity.MainActivity;

/**
 * Asks whether a plant gets its own custom reminder or joins the shared general one. It then opens
 * the time picker or adds the plant directly.
 */
public class AlarmChoiceDialog{
    MainActivity activity;
    int plantId;
    String quarantine;
    private Fragment targetFragment;

    /**
     * A plantId of -100 stands for no plant. quarantine is passed on only to the
     * custom picker.
     */
    public AlarmChoiceDialog(MainActivity activity, Fragment fragment, int plantId, String quarantine){
        this.activity = activity;
        this.plantId = plantId;
        this.quarantine = quarantine;
        this.targetFragment = fragment;
    }

    public void showChoiceDialog(){
        //Определяем объект, который будет задавать вопросы
        AlertDialog.Builder choiceDialog = new AlertDialog.Builder(activity);
        //Пишем это диалоговое окно как предупреждение
        choiceDialog.setIcon(activity.getResources().getDrawable(android.R.drawable.ic_dialog_alert));
        //Пишем заголовок
        choiceDialog.setTitle(activity.getResources().getString(R.string.alarm_type));
        //Пишем задаваемый вопрос
        choiceDialog.setMessage(activity.getResources().getString(R.string.choice_alarm));
        //Ставим кнопку индивидуального напоминания
        choiceDialog.setPositiveButton(activity.getResources().getString(R.string.custom), new DialogInterface.OnClickListener() {
            //Устанавливаем действие по нажатию на кнопку индивидуального напоминания
            @Override
            public void onClick(DialogInterface dialog, int which) {
                addCustomAlarm();
            }
        });
        //Ставим кнопку общего напоминания
        choiceDialog.setNeutralButton(activity.getResources().getString(R.string.general), new DialogInterface.OnClickListener() {
            //Устанавливаем действие по нажатию на кнопку общего напоминания
            @Override
            public void onClick(DialogInterface dialog, int which) {
                addGeneralAlarm();
            }
        });
        //Ставим кнопку отмены
        choiceDialog.setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            //По нажатию на кнопку отмены ничего не делаем
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        //Показываем наше диалоговое окно
        choiceDialog.show();
    }

    //Метод, реализующий кастомное напоминание
    public void addCustomAlarm(){
        //Получаем экземпляр DialogFragment
        AlarmTimePickerFragment timePickerFragment = new AlarmTimePickerFragment();
        Bundle id_args = new Bundle();
        //Кладём в bundle ID растения, а также карантин
        id_args.putInt("bundle_int", plantId);
        id_args.putString("carantine",quarantine);
        //Кладём в bundle тип напоминания - 0 - общее, 1 - индивидуальное, 2 - отложенное, 3 - редактирование
        id_args.putInt("alarm_type", 1);    //Ставим тип напоминания как индивидуальное
        timePickerFragment.setArguments(id_args);
        // Request code 7 comes back inside the picker through getTargetRequestCode() and is sent
        // with its result.
        timePickerFragment.setTargetFragment(targetFragment,7);
        timePickerFragment.show(activity.getSupportFragmentManager(), "timePicker");
    }

    public void addGeneralAlarm(){
        //Инициализируем хранилище растений
        PlantDao plantDao = ServiceLocator.get(AppServices.class).getFileManager();
        ///Получаем время запланированных напоминаний
        long time = AlarmReminderService.getRememberedTime(-100);

        //Берём кол-во растений, стоящих во вкладке "Мои растения"
        int count = plantDao.countMyPlants(2);

        //Если время общего напоминания не сохранено или растений нет - создаем новое напоминание
        if (time == -100 || count == 0) {
            //Получаем экземпляр DialogFragment
            AlarmTimePickerFragment newFragment = new AlarmTimePickerFragment();
            Bundle id_args = new Bundle();
            //Кладём в bundle ID растения
            id_args.putInt("bundle_int", plantId);
            //Кладём в bundle тип напоминания - 0 - общее, 1 - индивидуальное, 2 - отложенное, 3 - редактирование
            id_args.putInt("alarm_type", 0);    //Ставим тип напоминания как общее
            newFragment.setArguments(id_args);
            newFragment.setTargetFragment(targetFragment,7);
            newFragment.show(activity.getSupportFragmentManager(), "timePicker");
            //Если общее напоминание уже есть, то добавляем данное растение в "Мои растения"
        } else {
            // The toast is shown even when plantId is -100 and nothing gets added.
            ViewUtils.showToast("Растение добавлено в общие напоминания");
            if (plantId != -100) {
                //Добавляем данное растение в список основных растений
                plantDao.updateMyPlantsStatus(plantId, 2);
                //Добавляем напоминания на все виды работ
                PlantDateUtils calculator = new PlantDateUtils();
                long today_present_day = calculator.getTodayDayCount(); ///Время на сегодняшний день
                // Indices 0 to 4 hold the next watering, spraying, cutting, fertilizing and
                // replanting days, the same order the time picker writes them. The array needs at
                // least five entries.
                long[] job_array = calculator.getIntervalDays(plantId, activity);  //Получение массива с днями, исходящими из интервалов работ
                //Записываем время на сегодняшний день
                plantDao.updateDates(plantId, job_array[0], job_array[1], job_array[2], job_array[3], job_array[4], today_present_day);
                //Возвращаем, что было создано общее напоминание и к нему была добавлена картинка
                Intent returnIntent = new Intent();
                returnIntent.putExtra("result_alarm",true);
                returnIntent.putExtra("result_gen_alarm_pic",true);
                // The result goes straight to the target fragment with request code 7 and
                // RESULT_CANCELED, so the receiver must read the extras rather than the result
                // code.
                targetFragment.onActivityResult(7, Activity.RESULT_CANCELED, returnIntent);
            }
        }
    }
}
