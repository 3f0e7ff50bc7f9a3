/*
 * Shared string keys and codes for the notification flow: broadcast action names that MsgShow
 * sends and NotificationService filters on, Intent extra names that MsgShow writes and
 * NotificationReceiver and Notifier read, preference keys, and three integer message levels.
 */
package net.zalvavik.service;

public class Constants {

  public static final String ACTION_SHOW_NOTIFICATION =
      "net.zalvavik.SHOW_NOTIFICATION";

  public static final String ACTION_NOTIFICATION_CLICKED =
      "net.zalvavik.NOTIFICATION_CLICKED";

  public static final String ACTION_NOTIFICATION_CLEARED =
      "net.zalvavik.NOTIFICATION_CLEARED";
 
  /**
   * Each extra name equals its own value, which is why NotificationReceiver can read these extras
   * with literal strings.
   */
  public static final String NOTIFICATION_ID = "NOTIFICATION_ID";

  public static final String NOTIFICATION_TITLE = "NOTIFICATION_TITLE";

  public static final String NOTIFICATION_MESSAGE = "NOTIFICATION_MESSAGE";
  
  public static final String NOTIFICATION_ICON = "NOTIFICATION_ICON";
  
  public static final String NOTIFICATION_URI = "NOTIFICATION_URI";

  public static final String SETTINGS_SOUND_ENABLED = "SETTINGS_SOUND_ENABLED";

  public static final String SETTINGS_VIBRATE_ENABLED = "SETTINGS_VIBRATE_ENABLED";
  
  public static final String CALLBACK_ACTIVITY_PACKAGE_NAME = "CALLBACK_ACTIVITY_PACKAGE_NAME";

  public static final String CALLBACK_ACTIVITY_CLASS_NAME = "CALLBACK_ACTIVITY_CLASS_NAME";
  
  public static final String ISREADED="isRead";
  
  public static final int MSG_NULL = 0;
  public static final int MSG_ONE = 1;
  public static final int MSG_MUST = 2;

}
