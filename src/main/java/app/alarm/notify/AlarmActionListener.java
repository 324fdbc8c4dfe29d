package app.alarm.notify;

import com.fenlavo.alarm.model.SDKAlarm;

/**
 * Callbacks for alarm lifecycle events; all but onNotificationDismissed and onCancel receive the
 * alarm concerned.
 */
public interface AlarmActionListener {

  void onAlarmStarted(SDKAlarm alarm, boolean hasDismiss);

  void onAlarmSnoozed(SDKAlarm alarm, boolean byReceiver);

  void onAlarmDismissed(SDKAlarm alarm);

  void onNotificationDismissed();

  void onCancel();

  void onSave(SDKAlarm alarm, boolean changed);

  void onDelete(SDKAlarm alarm);

  void onPinned(SDKAlarm alarm, boolean pinned);

}
