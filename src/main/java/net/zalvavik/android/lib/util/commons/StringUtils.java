/*
 * Null-safe string checks.
 */
package net.zalvavik.android.lib.util.commons;

public class StringUtils {

	/** True for null and "". */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** Maps null to "", so the result is never null. */
	public static String nvl(String str) {
		return str == null ? "" : str;
	}
}
