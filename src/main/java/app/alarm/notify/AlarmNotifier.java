/*
 * Template for posting an alarm notification. notifyAlarm creates a builder and lets the subclass
 * fill it in configureNotification. It then attaches a tap intent that opens the scheduler's
 * activity and a delete intent that broadcasts the alarm to SDKAlarmDismissedReceiver, and posts
 * the result. The tap and delete intents are set after configureNotification, so they replace any
 * the subclass set. The notification id comes from the builder, so the subclass should set it
 * there; otherwise 0 is used.
 */
package app.alarm.notify;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.util2.AlarmLogger;
import app.util2.ParcelUtils;

import com.fenlavo.alarm.core.AlarmScheduler;
import com.fenlavo.alarm.core.SDKAlarmDismissedReceiver;
import com.fenlavo.alarm.model.Channel;
import com.fenlavo.alarm.model.SDKAlarm;
import com.fenlavo.alarm.model.SDKAlarmWrapper;

public abstract class AlarmNotifier {

  public static final String logTag = "d";

  protected Intent createActivityIntent(Context context, SDKAlarm alarm, Channel channel) {
    // The alarm and channel are ignored here; subclasses can override this to add extras.
    Intent intent = new Intent(context, AlarmScheduler.getInstance().getActivityClass());
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    return intent;
  }

  protected PendingIntent createActivityPendingIntent(Context context, SDKAlarm alarm, Channel channel) {
    Intent intent = createActivityIntent(context, alarm, channel);
    int flags = PendingIntent.FLAG_UPDATE_CURRENT;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      flags |= PendingIntent.FLAG_IMMUTABLE;
    }
    // The alarm id is the request code, so each alarm gets its own pending intent.
    // FLAG_UPDATE_CURRENT refreshes the extras when the same alarm is notified again, and
    // FLAG_IMMUTABLE is required from API 31.
    return PendingIntent.getActivity(context, alarm.getId(), intent, flags);
  }

  protected Intent createDismissIntent(Context context, SDKAlarm alarm, Channel channel) {
    return new Intent(context, SDKAlarmDismissedReceiver.class);
  }

  protected PendingIntent createDismissPendingIntent(Context context, SDKAlarm alarm, Channel channel) {
    Intent intent = createDismissIntent(context, alarm, channel);
    SDKAlarmWrapper alarmWrapper = new SDKAlarmWrapper(alarm, channel);
    // The alarm and its channel travel as marshalled bytes under the key SDKAlarmWrapper.
    intent.putExtra("SDKAlarmWrapper", ParcelUtils.marshall(alarmWrapper));
    int flags = PendingIntent.FLAG_UPDATE_CURRENT;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      flags |= PendingIntent.FLAG_IMMUTABLE;
    }
    return PendingIntent.getBroadcast(context, alarm.getId(), intent, flags);
  }

  protected abstract void configureNotification(AlarmNotificationBuilder builder,
                                                SDKAlarm alarm,
                                                Context context,
                                                Channel channel);

  public void notifyAlarm(Context context, SDKAlarm alarm, Channel channel) {
    AlarmLogger.log(logTag, "onNotify() alarm: " + alarm.toDebugString(channel));

    AlarmNotificationBuilder notificationBuilder = new AlarmNotificationBuilder(context);

    configureNotification(notificationBuilder, alarm, context, channel);

    // Set after configureNotification, so these two intents always win over the subclass's own.
    notificationBuilder.setContentIntent(
        createActivityPendingIntent(context, alarm, channel)
    );
    notificationBuilder.setDeleteIntent(
        createDismissPendingIntent(context, alarm, channel)
    );

    notificationBuilder.showNotification(notificationBuilder.buildNotification());
  }

}
