/*
 * Background service that keeps the notification flow running while started. Each start command
 * registers NotificationReceiver for the three notification actions and begins PullManager polling
 * every 180000 ms, which is three minutes. Destroying the service removes the pending poll and
 * then unregisters the receiver. Nothing binds to it, so onBind returns null.
 */
package net.zalvavik.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

public class NotificationService extends Service {

  public static final String SERVICE_NAME =
      "net.zalvavik.service.NotificationService";

  private Context context;
  private BroadcastReceiver notificationReceiver=new NotificationReceiver();
  /**
   * This service is the Context for every poll, so each GetNewMessageTask gets its credentials,
   * AppApi and toasts through the service.
   */
  private PullManager pullManager=new PullManager(this);
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
  
  @Override
  public void onCreate() {
    super.onCreate();
  }
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    start();
    return super.onStartCommand(intent, flags, startId);
  }
  
  @Override
  public void onDestroy() {
    stop();
  }

  public static Intent getIntent() {
    return new Intent(SERVICE_NAME);
  }

  private void registerNotificationReceiver() {
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(Constants.ACTION_SHOW_NOTIFICATION);
    intentFilter.addAction(Constants.ACTION_NOTIFICATION_CLICKED);
    intentFilter.addAction(Constants.ACTION_NOTIFICATION_CLEARED);
    registerReceiver(notificationReceiver, intentFilter);
  }

  private void unregisterNotificationReceiver() {
    unregisterReceiver(notificationReceiver);
  }

  private void start() {
    registerNotificationReceiver();
    pullManager.setMillis(180000L);
    pullManager.startGet();
  }

  private void stop() {
    pullManager.stopDelayed();
    unregisterNotificationReceiver();
  }
}
