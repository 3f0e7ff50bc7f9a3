/*
 * Fails fast on a null Context with an IllegalArgumentException rather than a later
 * NullPointerException where the context is used.
 */
package net.zalvavik.utils;

import android.content.Context;

/**
 * Argument check for classes that keep a Context.
 */
public class ContextCheckUtil {

	/** @throws IllegalArgumentException when context is null */
	public static void checkContext(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("context is null");
		}
	}
}
