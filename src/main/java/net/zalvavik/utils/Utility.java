/*
 * Reads the screen width and height in pixels from the resources' DisplayMetrics on each call;
 * nothing is cached here.
 */
package net.zalvavik.utils;

import android.content.Context;

/**
 * Screen size.
 */
public class Utility {

	/** Screen width in pixels. */
	public static int getDisplayWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** Screen height in pixels. */
	public static int getDisplayHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
