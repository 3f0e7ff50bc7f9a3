/*
 * Static string helpers with no state: nvl normalises possibly-empty values, getAlpha picks a
 * one-character index heading, and unicodeToString expands backslash escapes in a char range into
 * a new String.
 */
package net.zalvavik.utils;

import android.text.TextUtils;

/**
 * String helpers for request parameters, the city letter index and page titles.
 */
public class StringUtil {

	/**
	 * null or empty gives "", anything else is trimmed.
	 */
	public static String nvl(String value) {
		if (TextUtils.isEmpty(value)) {
			return "";
		}
		return value.trim();
	}

	/**
	 * The index letter of a pinyin: its first letter in upper case, or "#" when it does not start
	 * with a latin letter (or is empty).
	 */
	public static String getAlpha(String str) {
		// Trimming first means "  " and "" both give "#", and leading spaces are skipped, so " bj"
		// gives "B".
		if (str == null || str.trim().length() == 0) {
			return "#";
		}
		char c = str.trim().charAt(0);
		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
			return String.valueOf(Character.toUpperCase(c));
		}
		return "#";
	}

	/**
	 * Decodes the escapes in in[off, off + len): \\uXXXX gives that character, \\t \\n \\r \\f
	 * their control characters, a backslash before anything else is dropped. convtBuf is used as
	 * the work buffer when it is large enough, otherwise a new one is made.
	 */
	public static String unicodeToString(char[] in, int off, int len, char[] convtBuf) {
		// Output is never longer than len, because each escape consumes at least as many input
		// characters as it emits, so a buffer of len chars always fits.
		if (convtBuf.length < len) {
			convtBuf = new char[len];
		}
		int outLen = 0;
		int end = off + len;
		while (off < end) {
			char aChar = in[off++];
			// A backslash that is the last character of the range has nothing after it and is
			// copied as is.
			if (aChar == '\\' && off < end) {
				aChar = in[off++];
				if (aChar == 'u') {
					if (off + 4 > end) {
						throw new IllegalArgumentException("Malformed \\uxxxx encoding.");
					}
					int value = 0;
					for (int i = 0; i < 4; i++) {
						int digit = Character.digit(in[off++], 16);
						if (digit < 0) {
							throw new IllegalArgumentException("Malformed \\uxxxx encoding.");
						}
						value = (value << 4) + digit;
					}
					convtBuf[outLen++] = (char) value;
				} else {
					if (aChar == 't') {
						aChar = '\t';
					} else if (aChar == 'r') {
						aChar = '\r';
					} else if (aChar == 'n') {
						aChar = '\n';
					} else if (aChar == 'f') {
						aChar = '\f';
					}
					// Any other escaped character, such as a backslash or quote, is kept as the
					// bare character without its backslash.
					convtBuf[outLen++] = aChar;
				}
			} else {
				convtBuf[outLen++] = aChar;
			}
		}
		return new String(convtBuf, 0, outLen);
	}
}
