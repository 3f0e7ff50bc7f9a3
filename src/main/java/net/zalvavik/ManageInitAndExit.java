/*
 * Holds start-up work as one lazily created instance. executeAfterNetSet notes the current time on
 * the caller's thread and then calls AppApi.sendInfo on a new thread, so the caller's thread never
 * waits for the network.
 */
package net.zalvavik;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

/**
 * Start-up work of the home screen that needs the network.
 */
public class ManageInitAndExit {

	private static final String TAG = "ManageInitAndExit";

	private static ManageInitAndExit instance;

	private ManageInitAndExit() {
	}

	/**
	 * Synchronized so that two threads calling at the same time cannot create two instances.
	 */
	public static synchronized ManageInitAndExit getInstance() {
		if (instance == null) {
			instance = new ManageInitAndExit();
		}
		return instance;
	}

	/**
	 * Called once a network is present: reports the start (device, version, channel and the time
	 * home was reached) to the server in a background thread.
	 */
	public void executeAfterNetSet(Activity activity, final Application application) {
		// Taken before the thread starts, so the time sent is when this method was called, not
		// when the thread ran.
		final String homeTime = String.valueOf(System.currentTimeMillis());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Every exception is caught and logged, including a ClassCastException when
				// application is not a ZalvavikApplication, so a failed report never ends the app.
				try {
					((ZalvavikApplication) application).getAppApi().sendInfo(true, homeTime, "");
				} catch (Exception e) {
					Log.e(TAG, "sendInfo", e);
				}
			}
		}).start();
	}
}
