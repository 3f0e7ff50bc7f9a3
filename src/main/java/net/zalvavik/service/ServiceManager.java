/*
 * Wraps a Context to save the notification icon id and to start NotificationService. The icon is
 * saved to storage rather than passed to the service, so setNotificationIcon can be called before
 * or after startService.
 */
package net.zalvavik.service;

import android.content.Context;
import android.content.Intent;

import net.zalvavik.utils.SharePersistentUtil;

/**
 * Starts the NotificationService and keeps the icon its notifications use.
 */
public class ServiceManager {

	private Context context;

	public ServiceManager(Context context) {
		this.context = context;
	}

	/** The drawable Notifier shows; kept in SharePersistentUtil under NOTIFICATION_ICON. */
	public void setNotificationIcon(int iconId) {
		SharePersistentUtil.saveSharePersistent(context, Constants.NOTIFICATION_ICON, iconId);
	}

	public void startService() {
		context.startService(new Intent(context, NotificationService.class));
	}
}
