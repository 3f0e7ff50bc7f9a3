/*
 * Read and write string values in the default SharedPreferences; each write is committed on the
 * calling thread before the method returns.
 */
package net.zalvavik.android.lib.util.commons;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * String values kept in the app's default SharedPreferences (the file whose presence
 * CommonApplication takes as "not the first run"). A missing key reads as null.
 */
public class SharePersistentUtils {

	public static void savePerference(Context context, String key, String value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString(key, value);
		// commit writes to disk before returning; its boolean result is not checked here.
		editor.commit();
	}

	public static String getPerference(Context context, String key) {
		// A null default makes a missing key return null, so callers must check it.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
	}

	/** Same store as getPerference. */
	public static String getMainPerferenceInfo(Context context, String key) {
		return getPerference(context, key);
	}
}
