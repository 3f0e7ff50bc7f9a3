/*
 * Decides once per gesture, at ACTION_DOWN, whether the children get it. The down time of the last
 * touch that was let through sits in mLastDownTime, and the decision in mIntercepting.
 * onInterceptTouchEvent then returns that decision for every later event of the gesture.
 * onTouchEvent swallows intercepted events so they go no further.
 */
package net.zalvavik.appcommons.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import net.zalvavik.R;

/**
 * A LinearLayout that keeps a touch from its children when it starts within interval_time
 * milliseconds (attribute of IntercepterLayout, 0 by default: nothing is kept) of the last touch
 * they were given, so a quick second tap does not reach them twice.
 */
public class IntercepterLinearLayout extends LinearLayout {
	private final int mIntervalTime;
	private long mLastDownTime;
	private boolean mIntercepting;

	public IntercepterLinearLayout(Context context) {
		this(context, null);
	}

	public IntercepterLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IntercepterLayout);
		mIntervalTime = a.getInt(R.styleable.IntercepterLayout_interval_time, 0);
		a.recycle();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			long now = SystemClock.uptimeMillis();
			// With interval 500, a down at 1000 passes and is remembered. A down at 1300 is kept
			// from the children without moving mLastDownTime, so one at 1600 passes again. With 0,
			// the difference is never below it, so nothing is kept.
			mIntercepting = now - mLastDownTime < mIntervalTime;
			if (!mIntercepting) {
				mLastDownTime = now;
			}
		}
		return mIntercepting;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning true for intercepted events consumes them, so they do not fall through to the
		// parents either.
		return mIntercepting || super.onTouchEvent(ev);
	}
}
