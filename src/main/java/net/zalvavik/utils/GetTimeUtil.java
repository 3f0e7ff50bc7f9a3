/*
 * Formats a message time relative to the current clock, in the default time zone and locale.
 */
package net.zalvavik.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Message times for the chat list.
 */
public class GetTimeUtil {

	/**
	 * "HH:mm" for today, "MM-dd HH:mm" for another day of this year, else "yyyy-MM-dd HH:mm".
	 *
	 * @param millis time in milliseconds since the epoch
	 */
	public static String getTime(long millis) {
		Calendar now = Calendar.getInstance();
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(millis);
		String pattern;
		// Year is compared first because DAY_OF_YEAR alone would match the same date a year apart;
		// for example, a message from the same day last year shows with its year.
		if (now.get(Calendar.YEAR) != time.get(Calendar.YEAR)) {
			pattern = "yyyy-MM-dd HH:mm";
		} else if (now.get(Calendar.DAY_OF_YEAR) != time.get(Calendar.DAY_OF_YEAR)) {
			pattern = "MM-dd HH:mm";
		} else {
			pattern = "HH:mm";
		}
		// A new SimpleDateFormat is built on each call, so calls never share a formatter instance.
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}
}
