/*
 * Converts a ClientNotification into a broadcast that NotificationReceiver picks up to post a
 * system notification. setMsg packs the content, icon and URL under the Constants extra keys,
 * together with a fixed title and notification ID.
 */
package net.zalvavik.service;

import android.content.Context;
import android.content.Intent;

import net.zalvavik.model.ClientNotification;

public class MsgShow {
  
  public static final String MSG_COUNT = "msgCount";
  private static final String TAG = "MsgShow";
  Context context;
  
  public MsgShow(Context context) {
    this.context = context;
  }
  
  public void setMsg(ClientNotification clientnotification) {
    // Effectively requires a non-null notification whose content is non-empty; otherwise nothing
    // is broadcast.
    if(clientnotification != null && (clientnotification == null || !(clientnotification.getContent().length() == 0))) {
      Intent intent = new Intent(Constants.ACTION_SHOW_NOTIFICATION);
      // Always 1, which is the ID that Notifier maps to opening FragmentHomeActivity.
      int NOTIFICATION_ID = 1;
      String NOTIFICATION_TITLE = "同城缘";
      String NOTIFICATION_MESSAGE = clientnotification.getContent();
      String NOTIFICATION_ICON = clientnotification.getIcon();
      String NOTIFICATION_URL = clientnotification.getUrl();
      intent.putExtra(Constants.NOTIFICATION_ID, NOTIFICATION_ID);
      intent.putExtra(Constants.NOTIFICATION_TITLE, NOTIFICATION_TITLE);
      intent.putExtra(Constants.NOTIFICATION_MESSAGE, NOTIFICATION_MESSAGE);
      intent.putExtra(Constants.NOTIFICATION_ICON, NOTIFICATION_ICON);
      intent.putExtra(Constants.NOTIFICATION_URI, NOTIFICATION_URL);
      context.sendBroadcast(intent);
    }
  }
  
}
