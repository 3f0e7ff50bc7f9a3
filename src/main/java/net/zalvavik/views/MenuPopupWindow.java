/*
 * Wraps a menu view in a PopupWindow that spans the full width and is as tall as its content; a
 * tap outside or Back dismisses it.
 */
package net.zalvavik.views;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Full-width sheet holding menuView (TakePhoto's gallery/camera/cancel menu); a tap outside it or
 * Back dismisses it.
 */
public class MenuPopupWindow extends PopupWindow {

	public MenuPopupWindow(Activity context, View menuView) {
		// The last argument makes the window focusable, so it receives key events such as Back
		// while shown.
		super(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				true);
		// a background is what lets an outside tap or Back dismiss the window
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
	}
}
