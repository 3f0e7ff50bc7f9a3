/*
 * Produces random identifiers and keeps two device-level ids in SharedPreferences under fixed
 * keys. createUniqueId generates its value once and afterwards returns the stored one. The did
 * value is only ever supplied by callers through createUniqueDid and read back by getUniqueDid.
 */
package net.zalvavik.android.lib.util.commons;

import android.content.SharedPreferences;

import java.util.UUID;

import net.zalvavik.dumpcatcher.logging.Log;

public class UUIDUtils {

	/** preference keys */
	public static final String PREFERENCE_DUMPCATCHER_CLIENT = "dumpcatcher_client";
	public static final String PREFERENCE_DEVICES_DID = "devices_did";

	private static final String TAG = LogUtil.makeLogTag(UUIDUtils.class);

	/**
	 * Create UUID without dashes
	 * 
	 * @param number unused
	 * @return String, exception return null
	 */
	public static String getUUID(int number) {

		try {
			UUID uuid = UUID.randomUUID();
			String uuidstr = uuid.toString();
			// UUID.toString places dashes at indexes 8, 13, 18 and 23, and the substrings skip
			// them. "123e4567-e89b-12d3-a456-426614174000" becomes the 32 hex digits
			// "123e4567e89b12d3a456426614174000".
			return new StringBuilder(uuidstr.substring(0, 8)).append(uuidstr.substring(9, 13))
					.append(uuidstr.substring(14, 18)).append(uuidstr.substring(19, 23)).append(uuidstr.substring(24))
					.toString();
		} catch (Exception e) {
			Log.e(TAG, "get uuid exception : ", e);
			return null;
		}

	}

	public static String createUniqueId(SharedPreferences preferences) {
		String uniqueID = preferences.getString(PREFERENCE_DUMPCATCHER_CLIENT, null);
		// Only the first call generates and commits a value, so later calls return the same id.
		// Unlike getUUID, this id keeps its dashes, and commit writes synchronously.
		if (uniqueID == null) {
			uniqueID = UUID.randomUUID().toString();
			final SharedPreferences.Editor editor = preferences.edit();
			editor.putString(PREFERENCE_DUMPCATCHER_CLIENT, uniqueID);
			editor.commit();
		}
		return uniqueID;
	}

	public static String getUniqueDid(SharedPreferences preferences) {
		// Returns null when createUniqueDid has never stored a value.
		return preferences.getString(PREFERENCE_DEVICES_DID, null);
	}

	public static String createUniqueDid(SharedPreferences preferences, String did) {
		// Overwrites any earlier did and returns the argument unchanged.
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putString(PREFERENCE_DEVICES_DID, did);
		editor.commit();
		return did;
	}

}
