/*
 * Every call checks the static sUseAndroidLog switch and then forwards to the android.util.Log
 * method of the same level with the same arguments. initDumpcatcher sets the switch and nothing
 * else, and s goes through e, so one switch silences all output.
 */
package net.zalvavik.dumpcatcher.logging;

/**
 * The app's log facade with android.util.Log's calls. Messages go to android.util.Log while
 * use_android_log is on (the default until initDumpcatcher runs).
 * <p>
 * The crash-report (dumpcatcher) server it was made for cannot be had, so nothing is sent to it:
 * {@link #s} only writes its message to android.util.Log, and the report fields given to
 * {@link #initDumpcatcher} are not kept. Nothing in the app reads them back.
 */
public final class Log {

	/**
	 * True by default, so messages logged before initDumpcatcher still appear.
	 */
	private static boolean sUseAndroidLog = true;

	private Log() {
	}

	/**
	 * Called once by CommonApplication. useDumpcatcher (sending to the report server) has no
	 * effect here (see the class comment); useAndroidLog turns android.util.Log output on or off.
	 * The other arguments are the report's device and user fields.
	 */
	public static void initDumpcatcher(boolean useDumpcatcher, boolean useAndroidLog, String clientId,
			String productId, String url, String version, String channelId, String imei, String osVersion,
			String brand, String lat, String lon, String locationText, String cityId, String userId,
			String netType, String errorType, String testVersion) {
		// Only this flag is kept. A later call sets the switch again, since nothing limits the
		// calls.
		sUseAndroidLog = useAndroidLog;
	}

	public static void d(String tag, String msg) {
		if (sUseAndroidLog) android.util.Log.d(tag, msg);
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (sUseAndroidLog) android.util.Log.d(tag, msg, tr);
	}

	public static void i(String tag, String msg) {
		if (sUseAndroidLog) android.util.Log.i(tag, msg);
	}

	public static void i(String tag, String msg, Throwable tr) {
		if (sUseAndroidLog) android.util.Log.i(tag, msg, tr);
	}

	public static void w(String tag, String msg) {
		if (sUseAndroidLog) android.util.Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		if (sUseAndroidLog) android.util.Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (sUseAndroidLog) android.util.Log.e(tag, msg, tr);
	}

	/**
	 * A message meant for the report server; written to android.util.Log as an error instead.
	 */
	public static void s(String tag, String msg) {
		// Going through e means s is silenced by the same switch.
		e(tag, msg);
	}
}
