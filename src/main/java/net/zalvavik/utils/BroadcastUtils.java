/*
 * Sends the app-wide quit broadcast; receivers listen for ACTION_QUIT.
 */
package net.zalvavik.utils;

import android.content.Context;
import android.content.Intent;

/**
 * App-wide broadcasts.
 */
public class BroadcastUtils {

	/** Sent when the user quits the app. */
	public static final String ACTION_QUIT = "net.zalvavik.QUIT";

	public static void sendQuitBroadcast(Context context) {
		// The intent names no component, so every receiver registered for the action gets it.
		context.sendBroadcast(new Intent(ACTION_QUIT));
	}
}
