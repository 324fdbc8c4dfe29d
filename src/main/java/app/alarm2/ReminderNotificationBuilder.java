/*
 * Adapts the alarm library's notifier so reminder notifications use the app's icons, colour, saved
 * sound and vibration, and so tapping one opens the activity with the same "start_task_fragment"
 * extra that AlarmReminderService uses when the app is active.
 */
package app.alarm2;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import app.alarm.notify.AlarmNotificationBuilder;
import app.alarm.notify.AlarmNotifier;
import app.core.ServiceLocator;
import app.config.BackupConstants;

import com.lorsalin.Dewdrop.R;
import com.fenlavo.alarm.model.Channel;
import com.fenlavo.alarm.model.SDKAlarm;

import media.AppSettings;

public class ReminderNotificationBuilder extends AlarmNotifier {

    @Override
    protected Intent createActivityIntent(Context context, SDKAlarm sdkAlarm, Channel channel) {
        // Keeps the library's intent and only adds the extra, so whatever target the base class
        // chose is unchanged.
        Intent activityIntent = super.createActivityIntent(context, sdkAlarm, channel);
        activityIntent.putExtra("start_task_fragment", true);
        return activityIntent;
    }

    @Override
    protected void configureNotification(AlarmNotificationBuilder notificationBuilder, SDKAlarm sdkAlarm, Context context, Channel channel) {
        // Without a saved sound this is null, which is passed to setSoundFromString as is.
        String sound = AppSettings.getInstance().getPreferences().getString(BackupConstants.NOTIFICATION_SOUND, null);
        // The notification id is the alarm id, and the channel passed in by the library is reused
        // as is.
        notificationBuilder
                .setNotificationId(sdkAlarm.getId())
                .setColor(ContextCompat.getColor(ServiceLocator.getInstance().getContext(), R.color.primary))
                .setSmallIcon(R.drawable.status_bar_icon)
                .setPinSmallIcon(R.drawable.status_bar_icon)
                .setTitle(sdkAlarm.getTitle())
                .setContentText(sdkAlarm.getMessage())
                .setOngoing(sdkAlarm.isOngoing())
                .setColor(sdkAlarm.getColor())
                .setSoundFromString(sound)
                .setVibrationEnabled(true)
                .setChannel(channel);
    }

}
