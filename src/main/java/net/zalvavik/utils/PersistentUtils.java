/*
 * Keeps the app's account, saved-account list, chosen city and last located position as key/value
 * pairs in the package's default SharedPreferences. Every getter and setter goes through prefs(),
 * so all of them share one store. String reads fall back to "" and boolean reads to false when a
 * key is absent. Each write calls commit(), so the value is stored when the call returns, and the
 * grouped savers (saveUser, saveCity, saveLocation) put their keys in one edit so they land
 * together. isFirstStartPush and getContainsBool test whether a key is present, not its value.
 */
package net.zalvavik.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's saved state (account, chosen city, located position, login switches), kept in the
 * default SharedPreferences of the package (the file CommonApplication's first-run check looks
 * for). Missing strings read as "".
 */
public class PersistentUtils {

	private static final String USERNAME = "USERNAME";
	private static final String PASSWORD = "PASSWORD";
	private static final String USERID = "USERID";
	private static final String SEEMEID = "SEEMEID";
	private static final String SEEMENAME = "SEEMENAME";
	private static final String REMBERPWD = "REMBERPWD";
	private static final String AUTOLOGIN = "AUTOLOGIN";
	private static final String ISLOGIN = "ISLOGIN";
	/** Saved accounts, "name/password/remember" joined by "," (see GetUserInfoListUtil). */
	private static final String MEMBERS = "MEMBERS";

	private static final String CITY_ID = "city_id";
	private static final String CITY_NAME = "city_name";
	private static final String CITY_DIR = "city_dir";
	private static final String CITY_VER = "city_ver";

	private static final String LAT = "lat";
	private static final String LON = "lon";
	private static final String LOCATION_TEXT = "location_text";
	private static final String LOCATION_CITY_CODE = "location_city_code";
	private static final String LOCATION_CITY_NAME = "location_city_name";

	/**
	 * Looked up on every call rather than kept in a field; the default preferences belong to the
	 * package, so any Context of the app reaches the same store.
	 */
	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * An absent key reads as "", so a caller cannot tell a never-saved value from one saved as
	 * empty; getContainsBool is the way to tell them apart.
	 */
	private static String get(Context context, String key) {
		return prefs(context).getString(key, "");
	}

	/**
	 * commit() writes synchronously on the calling thread before returning, unlike apply();
	 * calling this from the main thread blocks it for the write.
	 */
	private static void put(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	private static void put(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	/** Whether anything is saved under the key. */
	public static boolean getContainsBool(Context context, String key) {
		return prefs(context).contains(key);
	}

	// ---- account

	public static void saveUser(Context context, String username, String password, String userId) {
		// Username, password and user id go through one editor and one commit, so they are stored
		// together rather than one key at a time.
		prefs(context).edit().putString(USERNAME, username).putString(PASSWORD, password)
				.putString(USERID, userId).commit();
	}

	public static void saveSeeme(Context context, String seemeid, String seemename) {
		prefs(context).edit().putString(SEEMEID, seemeid).putString(SEEMENAME, seemename).commit();
	}

	public static void saveUserPassWord(Context context, String password) {
		put(context, PASSWORD, password);
	}

	public static String getUsername(Context context) {
		return get(context, USERNAME);
	}

	public static String getPwd(Context context) {
		return get(context, PASSWORD);
	}

	public static String getUserId(Context context) {
		return get(context, USERID);
	}

	public static String getSeemeid(Context context) {
		return get(context, SEEMEID);
	}

	public static String getSeemename(Context context) {
		return get(context, SEEMENAME);
	}

	public static void saveremberPwd(Context context, boolean rember) {
		put(context, REMBERPWD, rember);
	}

	public static boolean remberPwd(Context context) {
		return prefs(context).getBoolean(REMBERPWD, false);
	}

	public static void saveAutoLogin(Context context, boolean auto) {
		put(context, AUTOLOGIN, auto);
	}

	public static boolean getAutoLogin(Context context) {
		return prefs(context).getBoolean(AUTOLOGIN, false);
	}

	public static void saveIsLogin(Context context, boolean isLogin) {
		put(context, ISLOGIN, isLogin);
	}

	public static void saveUserListInfo(Context context, String userinfos) {
		put(context, MEMBERS, userinfos);
	}

	public static String getUserListInfo(Context context) {
		return get(context, MEMBERS);
	}

	// ---- chosen city

	public static void saveCity(Context context, String cityId, String cityName, String cityDir) {
		// Id, name and dir are written in one commit. isFirstStartPush looks only at CITY_ID, so
		// after this call it returns false; passing null for cityId removes that key instead of
		// storing it.
		prefs(context).edit().putString(CITY_ID, cityId).putString(CITY_NAME, cityName)
				.putString(CITY_DIR, cityDir).commit();
	}

	public static String getCityId(Context context) {
		return get(context, CITY_ID);
	}

	public static String getCityName(Context context) {
		return get(context, CITY_NAME);
	}

	public static String getCityDir(Context context) {
		return get(context, CITY_DIR);
	}

	/** True while no city has been saved yet. */
	public static boolean isFirstStartPush(Context context) {
		// Tests presence, not value: a CITY_ID saved as "" still counts as a chosen city.
		return !prefs(context).contains(CITY_ID);
	}

	/** Version of the city data last written to the city table. */
	public static void saveCityVer(Context context, String ver) {
		put(context, CITY_VER, ver);
	}

	// ---- located position

	public static void saveLocation(Context context, String lat, String lon, String address,
			String cityCode, String cityName) {
		// Coordinates are stored as the strings given; nothing here parses or range-checks them.
		prefs(context).edit().putString(LAT, lat).putString(LON, lon)
				.putString(LOCATION_TEXT, address).putString(LOCATION_CITY_CODE, cityCode)
				.putString(LOCATION_CITY_NAME, cityName).commit();
	}

	public static String getLocationLat(Context context) {
		return get(context, LAT);
	}

	public static String getLocationLon(Context context) {
		return get(context, LON);
	}

	public static String getLocationCityName(Context context) {
		return get(context, LOCATION_CITY_NAME);
	}

	/** The located latitude (same value as getLocationLat). */
	public static String getLat(Context context) {
		// Delegates, so both names read the one LAT key and cannot drift apart.
		return getLocationLat(context);
	}

	/** The located longitude (same value as getLocationLon). */
	public static String getLon(Context context) {
		return getLocationLon(context);
	}
}
