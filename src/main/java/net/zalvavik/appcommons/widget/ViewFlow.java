/*
 * FrameLayout with the two usual view constructors, adding only the ViewSwitchListener callback
 * type for views that follow the current page. No switching logic is in it.
 */
package net.zalvavik.appcommons.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A horizontally switching view container; only the listener contract FlowIndicator builds on.
 */
public class ViewFlow extends FrameLayout {

	/**
	 * Told which view, at which adapter position, has become the current one.
	 */
	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	public ViewFlow(Context context) {
		super(context);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
