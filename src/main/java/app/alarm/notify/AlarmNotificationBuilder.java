/*
 * Builds and posts alarm notifications through NotificationCompat. Callers set values through the
 * chained setters, which only record them in fields. buildNotification then creates the app's four
 * notification channels once, applies the recorded values to the underlying builder according to
 * the selected channel, and returns the result. showNotification posts that result under the
 * stored id. Channel creation and posting both use the context held by AlarmScheduler, not the one
 * given to the constructor.
 */
package app.alarm.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.fenlavo.alarm.core.AlarmScheduler;
import com.fenlavo.alarm.model.Channel;

/**
 * Класс для создания уведомлений от будильника
 */
public class AlarmNotificationBuilder extends NotificationCompat.Builder {

  /**
   * Used both for the channels and for builders below API 26. As an Android vibration pattern it
   * alternates wait and vibrate times in milliseconds, starting with a 500 ms wait.
   */
  private static final long[] vibrationPattern = new long[]{500, 500, 250, 250, 250, 250, 250};

  /**
   * Static, so channels are created at most once per process, and later calls with another sound
   * or vibration setting change nothing. It is only set on API 26 and up, where channels exist.
   */
  private static boolean channelsCreated;

  private int smallIcon;
  private int pinSmallIcon;
  private String title;
  private String contentText;
  private Uri soundUri;
  private Bitmap largeIcon;
  /**
   * Stays 0 unless setColor is called; only the value -1 skips applying it in buildNotification.
   */
  private int color;
  private PendingIntent contentIntent;
  private PendingIntent deleteIntent;
  private boolean ongoing;
  /**
   * Used by showNotification; it is 0 if setNotificationId is never called.
   */
  private int notificationId;
  private boolean vibrationEnabled = true;
  /**
   * Chooses the sound handling, the icon and the channel id in buildNotification; null is treated
   * as REMINDER.
   */
  private Channel channel = Channel.REMINDER;

  public AlarmNotificationBuilder(Context context) {
    // The channel id given here is replaced by setChannelId in buildNotification.
    super(context, Channel.REMINDER.getId());
  }

  public static void cancelNotification(Context context, int notificationId) {
    if (context == null) {
      // A null context makes this a no-op.
      return;
    }
    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    notificationManager.cancel(notificationId);
  }

  public static void createNotificationChannels(Uri sound, boolean isVibrationEnabled) {
    if (channelsCreated) {
      return;
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationManager notificationManager = (NotificationManager) AlarmScheduler.getInstance().getContext().getSystemService(Context.NOTIFICATION_SERVICE);
      AudioAttributes audioAttributes = new AudioAttributes.Builder()
          .setUsage(AudioAttributes.USAGE_NOTIFICATION)
          .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
          .build();
      // REMINDER and MESSAGE get high importance with this sound, plus lights and the optional
      // vibration. PIN and INFO get low importance with no sound, vibration or lights.
      if (sound == null) {
        sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
      }
      Channel channelAlarm = Channel.REMINDER;
      NotificationChannel channel1 = new NotificationChannel(channelAlarm.getId(), channelAlarm.getName(), NotificationManager.IMPORTANCE_HIGH);
      channel1.setSound(sound, audioAttributes);
      channel1.setDescription(channelAlarm.getDescription());
      channel1.enableLights(true);
      channel1.setLightColor(Color.RED);
      channel1.setVibrationPattern(vibrationPattern);
      // After the pattern, which turns vibration on by itself.
      channel1.enableVibration(isVibrationEnabled);
      channel1.setShowBadge(true);
      notificationManager.createNotificationChannel(channel1);
      Channel message = Channel.MESSAGE;
      NotificationChannel channel2 = new NotificationChannel(message.getId(), message.getName(), NotificationManager.IMPORTANCE_HIGH);
      channel2.setSound(sound, audioAttributes);
      channel2.setDescription(message.getDescription());
      channel2.enableLights(true);
      channel2.setVibrationPattern(vibrationPattern);
      channel2.enableVibration(isVibrationEnabled);
      channel2.setShowBadge(true);
      notificationManager.createNotificationChannel(channel2);
      Channel pin = Channel.PIN;
      NotificationChannel channel3 = new NotificationChannel(pin.getId(), pin.getName(), NotificationManager.IMPORTANCE_LOW);
      channel3.setSound(null, null);
      channel3.enableVibration(false);
      channel3.setDescription(pin.getDescription());
      channel3.enableLights(false);
      channel3.setShowBadge(true);
      notificationManager.createNotificationChannel(channel3);
      Channel info = Channel.INFO;
      NotificationChannel channel4 = new NotificationChannel(info.getId(), info.getName(), NotificationManager.IMPORTANCE_LOW);
      channel4.setSound(null, null);
      channel4.enableVibration(false);
      channel4.setDescription(info.getDescription());
      channel4.enableLights(false);
      channel4.setShowBadge(true);
      notificationManager.createNotificationChannel(channel4);
      channelsCreated = true;
    }
  }

  public Notification buildNotification() {
    // Called first so the target channel exists before posting. This builder's sound and vibration
    // take effect only on the first call in the process.
    createNotificationChannels(soundUri, vibrationEnabled);

    Channel channel = this.channel != null ? this.channel : Channel.REMINDER;
    // Sound, lights and vibration are set on the builder itself only for REMINDER. On API 26 and
    // up, the channel's settings decide these instead.
    if (channel == Channel.REMINDER) {
      if (soundUri == null) {
        // Written back to the field, so a later build with this builder keeps the default URI.
        soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
      }
      setSound(soundUri);
      setLights(Color.WHITE, 1000, 3000);
      if (vibrationEnabled) {
        setVibrate(vibrationPattern);
      }
    }
    if (largeIcon != null) {
      setLargeIcon(largeIcon);
    }
    int icon = smallIcon;
    // PIN notifications use the separate pin icon; every other channel uses smallIcon.
    if (channel == Channel.PIN) {
      icon = pinSmallIcon;
    }
    // The superclass setters are called directly, because this class's setters of the same name
    // only store their values.
    super.setSmallIcon(icon);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // -1 keeps the default notification color
      if (color != -1) {
        super.setColor(color);
      }
    }
    setChannelId(channel.getId());
    setWhen(System.currentTimeMillis());
    // High priority is set for every channel, including the low-importance PIN and INFO ones, and
    // matters on devices below API 26.
    setPriority(Notification.PRIORITY_HIGH);
    setContentTitle(title);
    super.setContentText(contentText);
    super.setContentIntent(contentIntent);
    super.setDeleteIntent(deleteIntent);
    super.setOngoing(ongoing);
    // Ongoing notifications stay after a tap; all others are removed when tapped.
    setAutoCancel(!ongoing);
    return build();
  }

  public AlarmNotificationBuilder setChannel(Channel channel) {
    this.channel = channel;
    return this;
  }

  public AlarmNotificationBuilder setColor(int color) {
    this.color = color;
    return this;
  }

  @Override
  public AlarmNotificationBuilder setContentIntent(PendingIntent intent) {
    this.contentIntent = intent;
    return this;
  }

  @Override
  public AlarmNotificationBuilder setDeleteIntent(PendingIntent intent) {
    this.deleteIntent = intent;
    return this;
  }

  public AlarmNotificationBuilder setSmallIcon(int smallIcon) {
    this.smallIcon = smallIcon;
    return this;
  }

  public AlarmNotificationBuilder setContentText(String contentText) {
    this.contentText = contentText;
    return this;
  }

  public AlarmNotificationBuilder setNotificationId(int notificationId) {
    this.notificationId = notificationId;
    return this;
  }

  public AlarmNotificationBuilder setOngoing(boolean ongoing) {
    this.ongoing = ongoing;
    return this;
  }

  public AlarmNotificationBuilder setPinSmallIcon(int smallIcon) {
    this.pinSmallIcon = smallIcon;
    return this;
  }

  public AlarmNotificationBuilder setSoundUri(Uri uri) {
    soundUri = uri;
    return this;
  }

  public AlarmNotificationBuilder setSoundFromString(String music) {
    // A null or empty string leaves the current sound URI unchanged.
    if (music != null && !music.isEmpty()) {
      setSoundUri(Uri.parse(music));
    }
    return this;
  }

  public AlarmNotificationBuilder setTitle(String title) {
    this.title = title;
    return this;
  }

  public AlarmNotificationBuilder setVibrationEnabled(boolean vibrationEnabled) {
    this.vibrationEnabled = vibrationEnabled;
    return this;
  }

  public void showNotificationWithId(int notificationId, Notification notification) {
    NotificationManager notificationManager = (NotificationManager) AlarmScheduler.getInstance().getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    // Posting with an id that is already shown replaces that notification.
    notificationManager.notify(notificationId, notification);
  }

  public void showNotification(Notification notification) {
    showNotificationWithId(notificationId, notification);
  }

}
