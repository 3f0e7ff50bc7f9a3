/*
 * Reads and writes single typed values in a private preferences file named share_persistent, kept
 * apart from the default preferences PersistentUtils uses. Each save commits at once, and each
 * getter falls back to "", false or 0 for a missing key, so a missing value and a saved default
 * read alike.
 */
package net.zalvavik.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small flags of the app (new-message banner closed, splash picture token, notification read,
 * notification icon), kept in their own SharedPreferences file.
 */
public class SharePersistentUtil {

	private static final String FILE_NAME = "share_persistent";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static void saveSharePersistent(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	public static void saveSharePersistent(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	/**
	 * Reading a key back with another type than it was saved with, e.g. getSharePersistentInt on a
	 * string, makes SharedPreferences throw ClassCastException.
	 */
	public static void saveSharePersistent(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	/** "" when nothing is saved. */
	public static String getSharePersistent(Context context, String key) {
		return prefs(context).getString(key, "");
	}

	/** false when nothing is saved. */
	public static boolean getSharePersistentBool(Context context, String key) {
		return prefs(context).getBoolean(key, false);
	}

	/** 0 when nothing is saved. */
	public static int getSharePersistentInt(Context context, String key) {
		return prefs(context).getInt(key, 0);
	}
}
