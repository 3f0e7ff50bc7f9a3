/*
 * Receives the show-notification broadcast, stores the isRead preference as false, and posts a
 * system notification through Notifier with sound and vibration both on. The clicked and cleared
 * actions the service also registers for are accepted here but ignored.
 */
package net.zalvavik.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.zalvavik.utils.SharePersistentUtil;

public final class NotificationReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if(Constants.ACTION_SHOW_NOTIFICATION.equals(action)) {
      // A missing ID extra reads as 0.
      int notificationId = intent.getIntExtra("NOTIFICATION_ID", 0);
      String notificationTitle = intent.getStringExtra("NOTIFICATION_TITLE");
      String notificationMessage = intent.getStringExtra("NOTIFICATION_MESSAGE");
      SharePersistentUtil.saveSharePersistent(context,Constants.ISREADED,false);
      Notifier notifier = new Notifier(context);
      notifier.setSound(true);
      notifier.setVibrate(true);
      notifier.notify(notificationId, notificationTitle, notificationMessage);
    }
  }
  
}
