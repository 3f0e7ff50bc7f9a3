/*
 * Shakes a view by loading an animation resource through the given context and starting it on that
 * view at once.
 */
package net.zalvavik.android.lib.util.commons;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import net.zalvavik.R;

public class ViewUtils {

	/**
	 * 摇晃
	 * 
	 * @param context
	 * @param view
	 */
	public static void shakeView(Context context, View view) {
		Animation shake = AnimationUtils.loadAnimation(context,
				R.layout.shake);
		view.startAnimation(shake);
	}
}
