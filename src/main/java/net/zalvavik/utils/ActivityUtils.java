/*
 * Static helpers around Activity.overridePendingTransition and the saved city id.
 */
package net.zalvavik.utils;

import android.app.Activity;
import android.content.Context;

import net.zalvavik.R;

/**
 * Activity transitions and the chosen city.
 */
public class ActivityUtils {

	/** Plays the given animations for the activity change just started or finished. */
	public static void acitvityTransition(Activity activity, int enterAnim, int exitAnim) {
		// Must run right after startActivity or finish, or the animations do not apply to that
		// change.
		activity.overridePendingTransition(enterAnim, exitAnim);
	}

	/** The closing animation of a dialog-like screen. */
	public static void closeDialogAcitvityTrans(Activity activity) {
		// An enter animation of 0 means none, so only the closing screen animates out.
		activity.overridePendingTransition(0, R.anim.dialog_activity_close_exit);
	}

	/** Id of the city the user has set. */
	public static String getSetCityId(Context context) {
		// Read from PersistentUtils on every call, so it reflects the most recently saved city.
		return PersistentUtils.getCityId(context);
	}
}
