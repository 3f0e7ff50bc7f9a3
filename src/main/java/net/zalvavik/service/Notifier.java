/*
 * Builds and posts one system notification whose tap opens FragmentHomeActivity with the title and
 * message as extras. Callers set the sound and vibrate switches first, because notify reads them
 * when composing the defaults bitmask. The icon comes from an int stored in shared preferences
 * under NOTIFICATION_ICON. Each call cancels every notification from this app before posting, so
 * only the newest one stays visible.
 */
package net.zalvavik.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Random;

import net.zalvavik.fragment.FragmentHomeActivity;
import net.zalvavik.utils.SharePersistentUtil;

public class Notifier {
  
  boolean soundEnabled;
  
  boolean vibrateEnabled;
  
  private Context context;
  
  private Notification notification;
  
  private NotificationManager notificationManager;
  
  /**
   * Seeded from the clock and used for the posted notification ID; notificationId only selects
   * which activity the tap opens.
   */
  private static final Random random = new Random(System.currentTimeMillis());
  
  public Notifier(Context context) {
    this.context = context;
    this.notification = new Notification();
    this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
  }
  
  public void setSound(boolean enabled) {
    soundEnabled = enabled;
  }
  
  public void setVibrate(boolean enabled) {
    vibrateEnabled = enabled;
  }
  
  public void notify(int notificationId, String title, String message) {
    // 设置图标
    notification.icon = getNotificationIcon();
    // 设置闪光
    notification.defaults = Notification.DEFAULT_LIGHTS;
    // 设置是否启用铃声
    if (soundEnabled) {
      notification.defaults |= Notification.DEFAULT_SOUND;
    }
    // 设置是否启用震动
    if (vibrateEnabled) {
      notification.defaults |= Notification.DEFAULT_VIBRATE;
    }
    // 点击自动清除
    notification.flags |= Notification.FLAG_AUTO_CANCEL;
    // 声明时间
    notification.when = System.currentTimeMillis();
    // 通知栏内容
    notification.tickerText = message;

    Intent intent = null;
    switch(notificationId){
    case 1:
      intent = new Intent(context, FragmentHomeActivity.class);
      break;
    case 2:
      intent = new Intent(context, FragmentHomeActivity.class);
      break;
    }
    intent.putExtra(Constants.NOTIFICATION_TITLE, title);
    intent.putExtra(Constants.NOTIFICATION_MESSAGE, message);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

    notificationManager.cancelAll();
    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its extras are replaced
    // by the latest title and message.
    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
    // recoverBuilder starts from the fields set above, namely icon, defaults, flags, time and
    // ticker, and then adds title, text and tap action.
    notification = Notification.Builder.recoverBuilder(context, notification).setContentTitle(title).setContentText(message).setContentIntent(contentIntent).build();

    notificationManager.notify(random.nextInt(), notification);
  }
  
  private int getNotificationIcon() {
    return SharePersistentUtil.getSharePersistentInt(context,Constants.NOTIFICATION_ICON);
  }

}
