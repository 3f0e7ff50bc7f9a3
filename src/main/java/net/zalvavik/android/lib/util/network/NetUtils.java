/*
 * Static readers of the active network; each call asks ConnectivityManager again. isConnect passes
 * to NetworkProxy.
 */
package net.zalvavik.android.lib.util.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The state of the active network, read from ConnectivityManager.
 */
public class NetUtils {

	/**
	 * "wifi" on Wi-Fi; on a mobile network the APN name (e.g. "cmwap"), which
	 * NetworkProxy.setApn matches. Null when no network is active or no APN is known.
	 */
	public static String getNetType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// No active network, e.g. airplane mode, gives null, not "".
		if (info == null) {
			return null;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		// On mobile networks the extra info is the APN name, and it may be null.
		return info.getExtraInfo();
	}

	/**
	 * The active network's type name ("WIFI", "MOBILE", ...), or null when none is active.
	 */
	public static String getConnectionType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info == null ? null : info.getTypeName();
	}

	/** True when a network is active and connected. */
	public static boolean isConnect(Context context) {
		// Passes the call to NetworkProxy so both classes use one rule for "connected".
		return NetworkProxy.judgeNetworkIsConnected(context);
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Needs the ACCESS_NETWORK_STATE permission.
		return cm.getActiveNetworkInfo();
	}
}
