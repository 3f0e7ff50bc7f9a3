/*
 * Static readers of system services and the package manager that return device facts as strings.
 * Each call asks the service again and keeps no cached result. The telephony values go through
 * getTelephonyManager.
 */
package net.zalvavik.android.lib.util.deviceinfo;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * Facts about the device and the installed app, read from the system services.
 */
public class DeviceInfoUtils {

	/** The app's versionName from PackageManager; "" if the package cannot be found. */
	public static String getVersionString(Context context) {
		try {
			// Flag 0 asks for no extra package data; only versionName is read.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** The device id (IMEI/MEID) from TelephonyManager; null when the system gives none. */
	@SuppressWarnings("deprecation")
	public static String getImei(Context context) {
		// TelephonyManager needs the READ_PHONE_STATE permission for this call, and throws
		// SecurityException without it.
		return getTelephonyManager(context).getDeviceId();
	}

	/** The Wi-Fi MAC address from WifiManager. */
	public static String getMacAddress(Context context) {
		// Asked through the application context, so an Activity passed in as context is not kept
		// by the Wi-Fi service.
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifiManager.getConnectionInfo().getMacAddress();
	}

	/** The screen size in pixels as "width*height", e.g. "480*800". */
	public static String getDisplay(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	/** TelephonyManager's phone type as a number: 0 none, 1 GSM, 2 CDMA, 3 SIP. */
	public static String getPhoneType(Context context) {
		// The int constant is turned into its decimal text, e.g. PHONE_TYPE_GSM gives "1".
		return String.valueOf(getTelephonyManager(context).getPhoneType());
	}

	/** The SIM operator's MCC+MNC (e.g. "46000"); "" when there is no SIM. */
	public static String getSimOperatorType(Context context) {
		return getTelephonyManager(context).getSimOperator();
	}

	private static TelephonyManager getTelephonyManager(Context context) {
		// The cast is needed because getSystemService returns Object.
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}
}
