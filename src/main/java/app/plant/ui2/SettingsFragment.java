/*
 * Runs the settings screen: a daily reminder toggle, the notification sound choice, a hide/show
 * menu preference, a help video link and the backup screen. Reminder state lives in
 * AlarmReminderService's remembered time, where -1 means no alarm, and isAlarmSet reads it into
 * alarmTime as a side effect that the display code relies on. The time picker (target code 7),
 * ringtone picker (code 8) and backup activity (code 9) all report back through onActivityResult,
 * which updates the views and preferences.
 */
package app.plant.ui2;

import android.app.Activity;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.alarm2.AlarmReminderService;
import app.config.BackupConstants;
import app.core.ServiceLocator;
import app.dialog.AlarmTimePickerFragment;
import lifecycle.ActivityHelper;
import app.PlantDateUtils;
import app.util.ActivityLauncher;

import com.lorsalin.Dewdrop.R;
import com.lorsalin.Dewdrop.presentation.activity.BackupActivity;
import com.lorsalin.Dewdrop.presentation.activity.MainActivity;
import com.fenlavo.common.view.widget.CircleCheckBox;

import media.AppSettings;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class SettingsFragment extends SettingsHolder
    implements View.OnClickListener, CircleCheckBox.OnCheckedChangeListener {
  private TextView alarmTimeView;
  private TextView melodyView;
  private String alarmText;
  private long alarmTime;
  private Button alarmButton;
  private DateFormat timeFormat;
  private CircleCheckBox hideShowCheckbox;

  /**
   * Set from the time picker's returned extra; it only drives the display update in
   * onActivityResult.
   */
  boolean alarmSet = false;

  /**
   * Refreshes alarmTime from the service as well as answering, so callers can format alarmTime
   * right after calling it.
   */
  private boolean isAlarmSet() {
    alarmTime = AlarmReminderService.getRememberedTime(-1);
    return alarmTime != -1L;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    MainActivity activity = (MainActivity) getActivity();
    if (activity == null) {
      return;
    }
    activity.updateDrawerLockMode();

    activity.setToolbarTitle(3, "Настройки", null);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent arg) {
    // The time picker's answer is read from any non-null result before the result code is checked,
    // and the request code is not checked for it.
    if (arg != null) {
      alarmSet = arg.getBooleanExtra("result_alarm", false);

      if (alarmSet) {
        isAlarmSet();
        alarmButton.setSelected(true);
        alarmText = timeFormat.format(new Date(alarmTime));
        alarmTimeView.setText(alarmText);
      }
    }
    if (resultCode != Activity.RESULT_OK) {
      return;
    }

    // Stores the picked tone both as a URI string and as its title, so the settings view can show
    // the title without asking RingtoneManager again.
    if (requestCode == 8) {
      Uri uri = arg.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
      Ringtone r = RingtoneManager.getRingtone(ServiceLocator.getInstance().getContext(), uri);
      if (uri != null) {
        String currentTone = r.getTitle(ServiceLocator.getInstance().getContext());
        AppSettings.getInstance().getPreferences().putString(BackupConstants.NOTIFICATION_SOUND, uri.toString());
        AppSettings.getInstance().getPreferences().putString(BackupConstants.RINGTONE_TITLE_KEY, currentTone);
        melodyView.setText(currentTone);
      }
    } else if (requestCode == 9) {
      // After the backup screen returns OK, the drawer's adapter is rebuilt, but only if the
      // activity is still active.
      FragmentActivity f = getActivity();
      if (ActivityHelper.isActive(f)) {
        ((MainActivity) f).resetDrawerAdapter();
      }
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.play_video_button:
      case R.id.video_layout:
        Uri webpage = Uri.parse(getSettingsProvider().getVideoHelp());
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        startActivity(intent);
        break;
      case R.id.general_alarm_button:
      case R.id.general_alarm_layout:
        // Toggles: an existing alarm is cancelled, logged as event 1 and forgotten; otherwise the
        // time picker opens and the open is logged as event 2.
        boolean setOrCancel = isAlarmSet();
        if (setOrCancel) {
          alarmButton.setSelected(false);
          AlarmReminderService.cancelAlarm(-1);
          getPlantDao().logAlarmEvent(1);

          AlarmReminderService.clearRememberedTime();

          alarmTimeView.setText("--:--");
        } else {
          AlarmTimePickerFragment dialog = new AlarmTimePickerFragment();
          Bundle args = new Bundle();
          // -1 matches the id used with getRememberedTime and cancelAlarm here, so the picker sets
          // the same alarm this screen reads and cancels.
          args.putInt("bundle_int", -1);
          args.putInt("alarm_type", 0);
          dialog.setArguments(args);
          // Request code 7 ties the picker's answer back to this fragment's onActivityResult.
          dialog.setTargetFragment(this, 7);
          dialog.show(getActivity().getSupportFragmentManager(), "timePicker");
          getPlantDao().logAlarmEvent(2);
        }
        break;
      case R.id.hide_show_menu_layout:
        // Tapping the row flips the checkbox, which in turn reaches onCheckedChanged and saves the
        // preference.
        hideShowCheckbox.setChecked(!hideShowCheckbox.isChecked());
        break;

      case R.id.melody_button:
      case R.id.melody_layout:
        Intent alarmSound =
            new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        alarmSound.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
            RingtoneManager.TYPE_NOTIFICATION);
        alarmSound.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,
            "Select Tone");
        // No tone is preselected in the picker; the choice comes back under request code 8.
        alarmSound.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
            (Uri) null);
        startActivityForResult(alarmSound, 8);

        break;
      case R.id.backup_button:
      case R.id.backup_layout:
        ActivityLauncher.startActivityForResult(BackupActivity.class, null, true, 9);
        break;
      default:
        break;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.settings_layout, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Times are formatted in GMT, so the stored value is shown as a time of day with no local
    // offset; for example an alarmTime of 27,000,000 ms shows as "07:30 ", with the trailing space
    // from the pattern.
    timeFormat = new SimpleDateFormat("HH:mm ", Locale.getDefault());
    timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

    int colorActive = ServiceLocator.getInstance().getContext().getResources().getColor(R.color.holo_green_dark);
    alarmTimeView = view.findViewById(R.id.gen_time_info);
    hideShowCheckbox = view.findViewById(R.id.hide_show_menu_checkbox);

    // The menu preference defaults to checked when it has never been saved.
    boolean isChecked = AppSettings.getInstance().getPreferences().getBoolean("hideShowMenuCheckbox", true);
    hideShowCheckbox.configure(PlantDateUtils.iconFirst, PlantDateUtils.iconSecond, null, null, 22, 0, colorActive, -1, colorActive);

    hideShowCheckbox.setShadowEnabled(false);
    hideShowCheckbox.setCheckedState(isChecked, true, false);
    hideShowCheckbox.setOnCheckedChangeListener(this);

    alarmButton = view.findViewById(R.id.general_alarm_button);

    view.findViewById(R.id.general_alarm_layout).setOnClickListener(this);
    alarmButton.setOnClickListener(this);

    // The button's selected state and the time text start out matching the remembered alarm, and
    // "--:--" is shown when there is none.
    boolean setOrCancel = isAlarmSet();
    if (setOrCancel) {
      alarmButton.setSelected(true);
      alarmText = timeFormat.format(new Date(alarmTime));
      alarmTimeView.setText(alarmText);
    } else {
      alarmButton.setSelected(false);
      alarmTimeView.setText("--:--");
    }
    View playVideoButton = view.findViewById(R.id.play_video_button);

    View videoLayout = view.findViewById(R.id.video_layout);
    View buttonMelody = view.findViewById(R.id.melody_button);
    View layoutMelody = view.findViewById(R.id.melody_layout);
    View hideShowMenu = view.findViewById(R.id.hide_show_menu_layout);

    buttonMelody.setOnClickListener(this);
    layoutMelody.setOnClickListener(this);
    playVideoButton.setOnClickListener(this);
    videoLayout.setOnClickListener(this);
    hideShowMenu.setOnClickListener(this);
    melodyView = view.findViewById(R.id.melody_desription_textview);
    // Shows the saved tone title, or the default title before any tone has been picked.
    String prefMelody = AppSettings.getInstance().getPreferences().getString(BackupConstants.RINGTONE_TITLE_KEY, BackupConstants.DEFAULT_RINGTONE_TITLE);

    melodyView.setText(prefMelody);

    View backupLayout = view.findViewById(R.id.backup_layout);
    View backupButton = view.findViewById(R.id.backup_button);

    backupLayout.setOnClickListener(this);
    backupButton.setOnClickListener(this);
  }

  @Override
  public void onCheckedChanged(CircleCheckBox compoundButton, boolean checked) {
    switch (compoundButton.getId()) {
      case R.id.hide_show_menu_checkbox:
        // Saves the checkbox's current state, read from the field rather than from the callback's
        // argument.
        AppSettings.getInstance().getPreferences().putBoolean("hideShowMenuCheckbox", hideShowCheckbox.isChecked());

        break;
    }
  }

  /**
   * Nothing needs to happen before a check change starts.
   */
  @Override
  public void onCheckStateChangeStart(CircleCheckBox buttonView, boolean newCheckedState) {
  }
}
