/*
 * A horizontal strip sizes every child to an equal share of its width and scrolls them sideways by
 * touch. Drags move the content directly, with damped overscroll of up to 150px past either edge.
 * On release the strip springs back from overscroll, flings, or snaps. computeScroll drives
 * whichever Scroller is running and turns its positions into scrollBy deltas, and scrollBy tracks
 * the offset within the current element. After a fling, AdjustScrollerCommand snaps to an element
 * boundary, and each finished scroll reports arrow visibility to the IImagePicker listener, which
 * must be set first because it is called without a null check.
 */
package net.zalvavik.appcommons.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import net.zalvavik.R;

public class ImagePicker extends LinearLayout {
	public static final int DEFAULT_SHOW_COUNT = 4;
	private static final String TAG = "ImagePicker";
	private static final int SELECTOR_MAX_FLING_VELOCITY_ADJUSTMENT = 1;
	private static final int SELECTOR_ADJUSTMENT_DURATION_MILLIS = 800;

	/**
	 * Number of children visible at once. It divides the measured width in onMeasure, so it must
	 * be positive.
	 */
	private final int mShowImageCount;
	/**
	 * Scroll distance past the last element boundary, accumulated from scrollBy deltas and kept
	 * within plus or minus mElementWidth. The snap command drives it back to a boundary.
	 */
	private int mCurrentScrollOffset = 0;
	private int mElementWidth = 0;
	/**
	 * Read only by executeArrowTip. Along with mCurrentSize and mIsAssistant, it decides whether
	 * the right arrow shows.
	 */
	private int mUsableSize;
	private int mCurrentSize;
	private boolean mIsAssistant = false;

	private Scroller mFlingScroller;
	private Scroller mAdjustScroller;
	private AdjustScrollerCommand mAdjustScrollerCommand;
	private VelocityTracker mVelocityTracker;
	/**
	 * Last scroller X already applied in computeScroll. Resetting it to 0 before a new scroll
	 * makes computeScroll re-seed from the scroller's start X.
	 */
	private int mPreviousScrollerX;

	private int mMinimumFlingVelocity;
	private int mMaximumFlingVelocity;
	private float mLastMotionEventX;
	private float mLastDownEventX;

	private IImagePicker mIImagePicker;
	private int mTouchSlop;

	public ImagePicker(Context context) {
		super(context);
		mShowImageCount = DEFAULT_SHOW_COUNT;
		init(context);
	}

	public ImagePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImagePicker);
		mShowImageCount = a.getInt(R.styleable.ImagePicker_showimagecount, DEFAULT_SHOW_COUNT);
		a.recycle();
		init(context);
	}

	public void setIImagePicker(IImagePicker iImagePicker) {
		mIImagePicker = iImagePicker;
	}

	public void setUsableSize(int usableSize) {
		mUsableSize = usableSize;
	}

	public void setCurrentSize(int currentSize) {
		mCurrentSize = currentSize;
	}

	public void setIsAssistant(boolean isAssistant) {
		mIsAssistant = isAssistant;
	}

	public int getShowImageCount() {
		return mShowImageCount;
	}

	private void init(Context context) {
		setOrientation(LinearLayout.HORIZONTAL);
		mTouchSlop = ViewConfiguration.getTapTimeout();
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		// The divisor is 1, so the cap equals the system maximum fling velocity.
		mMaximumFlingVelocity = configuration.getScaledMaximumFlingVelocity()
				/ SELECTOR_MAX_FLING_VELOCITY_ADJUSTMENT;
		mFlingScroller = new Scroller(getContext());
		// The snap animation eases out with a 2.5 deceleration factor.
		mAdjustScroller = new Scroller(getContext(), new DecelerateInterpolator(2.5f));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int myWidth = this.getMeasuredWidth();
		// each child takes an equal share of the width, mShowImageCount visible at once
		int usableWidth = myWidth / mShowImageCount;
		// Integer division drops leftover pixels, so 1083px across 4 children gives 270px each.
		// Scroll bounds and snapping all rely on this width.
		mElementWidth = usableWidth;
		int childNum = this.getChildCount();
		for (int i = 0; i < childNum; i++) {
			View view = this.getChildAt(i);
			int widthMeasureSpecc = MeasureSpec.makeMeasureSpec(usableWidth,
					MeasureSpec.EXACTLY);
			view.measure(widthMeasureSpecc, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	public void scrollBy(int x, int y) {
		super.scrollBy(x, y);
		// Each time a whole element is crossed, it is removed from the running offset. With width
		// 270, an offset of 250 plus x=40 gives 290, which wraps to 20.
		mCurrentScrollOffset += x;
		while (mCurrentScrollOffset > mElementWidth) {
			mCurrentScrollOffset -= mElementWidth;
		}
		while (mCurrentScrollOffset < -mElementWidth) {
			mCurrentScrollOffset += mElementWidth;
		}
	}

	@Override
	public void computeScroll() {
		// The fling scroller takes precedence, and the adjust scroller runs only once the fling
		// has finished.
		Scroller scroller = mFlingScroller;
		if (scroller.isFinished()) {
			scroller = mAdjustScroller;
			if (scroller.isFinished()) {
				return;
			}
		}
		scroller.computeScrollOffset();
		int currentScrollerX = scroller.getCurrX();
		if (mPreviousScrollerX == 0) {
			mPreviousScrollerX = scroller.getStartX();
		}
		// Scrollers are started at 0 while the view's real scroll X is elsewhere, so only the
		// change since the last frame is applied.
		scrollBy(currentScrollerX - mPreviousScrollerX, 0);
		mPreviousScrollerX = currentScrollerX;
		int currentScrollX = getScrollX();
		if (scroller.isFinished()) {
			executeArrowTip(currentScrollX);
			Log.d(TAG, "scroller.isFinished(), mElementWidth = " + mElementWidth
					+ ", getScrollX() = " + getScrollX());
			onScrollerFinished(scroller);
		} else if (scroller.getCurrX() == scroller.getFinalX()) {
			Log.d(TAG, "scroller.getCurrX() == scroller.getFinalX(), mElementWidth = "
					+ mElementWidth + ", getScrollX() = " + getScrollX());
			executeArrowTip(currentScrollX);
			scroller.forceFinished(true);
			onScrollerFinished(scroller);
		} else {
			// Redrawing calls computeScroll again, which continues the animation frame by frame.
			invalidate();
		}
	}

	/**
	 * s is the scroll position measured in elements, so scrollX 540 with width 270 gives s = 2.0.
	 * Any positive scroll shows the left arrow. The right arrow hides once s reaches mCurrentSize
	 * - mShowImageCount. With 6 items and 4 shown, s = 2 hides it and s = 1.5 shows it.
	 */
	void executeArrowTip(int currentScrollX) {
		if (currentScrollX > 0) {
			double s = (currentScrollX) / ((double) mElementWidth);
			if (s > 1 && s < mShowImageCount) {
				if (mIsAssistant == false && this.mCurrentSize > mShowImageCount) {
					if (s >= mCurrentSize - mShowImageCount) {
						mIImagePicker.OnScrollerFinished(true, false);
					} else {
						mIImagePicker.OnScrollerFinished(true, true);
					}
				} else if (!mIsAssistant) {
					mIImagePicker.OnScrollerFinished(true, false);
				} else {
					mIImagePicker.OnScrollerFinished(true, true);
				}
			} else if (s < mCurrentSize - mShowImageCount) {
				mIImagePicker.OnScrollerFinished(true, true);
			} else {
				if (!mIsAssistant) {
					mIImagePicker.OnScrollerFinished(true, false);
				} else if (s == mUsableSize - mShowImageCount) {
					mIImagePicker.OnScrollerFinished(true, false);
				} else {
					mIImagePicker.OnScrollerFinished(true, true);
				}
			}
		} else if ((getScrollX() == 0) && (this.mCurrentSize > mShowImageCount)) {
			mIImagePicker.OnScrollerFinished(false, true);
		} else if (!mIsAssistant) {
			mIImagePicker.OnScrollerFinished(false, false);
		} else if (mUsableSize <= mShowImageCount) {
			mIImagePicker.OnScrollerFinished(false, false);
		} else {
			mIImagePicker.OnScrollerFinished(false, true);
		}
	}

	private void onScrollerFinished(Scroller scroller) {
		// Only a finished fling triggers a snap, so the end of a snap does not schedule another
		// snap.
		if (scroller == mFlingScroller) {
			postAdjustScrollerCommand(0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			mLastMotionEventX = mLastDownEventX = event.getX();
			// A new touch stops running animations so the finger catches the content, and it
			// cancels any pending snap.
			boolean flingScrollerStopped = mFlingScroller.isFinished() && mAdjustScroller.isFinished();
			if (!flingScrollerStopped) {
				mFlingScroller.forceFinished(true);
				mAdjustScroller.forceFinished(true);
			}
			removeAllCallbacks();
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			float x = event.getX();
			// The gesture is taken from children only after horizontal drift from the down point
			// exceeds the touch slop, so taps still reach the children.
			if (Math.abs((int) (x - mLastDownEventX)) > mTouchSlop) {
				return true;
			}
			break;
		}
		default:
			break;
		}

		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Any move, up or cancel drops a queued snap before the event is dispatched.
			removeAllCallbacks();
			break;

		case MotionEvent.ACTION_MOVE:
			removeAllCallbacks();
			break;

		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled()) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		int action = ev.getAction();

		switch (action) {
		case MotionEvent.ACTION_MOVE: {
			float x = ev.getX();
			// Positive when the finger moves left, which increases scroll X.
			int deltaMoveX = (int) (mLastMotionEventX - x);
			mLastMotionEventX = x;
			// beyond either edge, allow up to 150px of damped overscroll
			if (deltaMoveX < 0) {
				if (getScrollX() > 0) {
					scrollBy(deltaMoveX, 0);
				} else if (getScrollX() > -150) {
					// Resistance grows toward -150. At scrollX -60 with delta -20, (90 * -20) /
					// 150 gives a move of -12.
					scrollBy(((getScrollX() + 150) * deltaMoveX) / 150, 0);
				}
			} else if (deltaMoveX > 0) {
				int rightBound = getWidth() - getPaddingRight();

				// Furthest in-bounds scroll: 6 children of 270px against a bound of 1080 gives
				// 540.
				int maxOffsetX = mElementWidth * getChildCount() - rightBound;

				if (maxOffsetX < 0) {
					maxOffsetX = 0;
				}
				int remainingRightScrollOffset = maxOffsetX - getScrollX();
				if (remainingRightScrollOffset > 0) {
					scrollBy(Math.min(remainingRightScrollOffset, deltaMoveX), 0);
				} else if (remainingRightScrollOffset + 150 > 0) {
					// The same damping applies past the right edge. With 30px remaining overscroll
					// room used, that is remaining = -30 and delta 20, giving min(120, 20) * 120 /
					// 150 = 16.
					scrollBy((Math.min(remainingRightScrollOffset + 150, deltaMoveX)
							* (remainingRightScrollOffset + 150)) / 150, 0);
				}
			}
			break;
		}
		case MotionEvent.ACTION_UP: {
			// A release inside overscroll springs back instead of flinging or snapping.
			boolean hasDealedOutSide = dealOutsideScroll();
			if (!hasDealedOutSide) {
				VelocityTracker velocityTracker = mVelocityTracker;
				// Velocity is in pixels per second, capped at mMaximumFlingVelocity.
				velocityTracker.computeCurrentVelocity(1000, mMaximumFlingVelocity);
				int initialVelocity = (int) velocityTracker.getXVelocity();
				if (Math.abs(initialVelocity) > mMinimumFlingVelocity) {
					// Negated because a finger moving right should decrease scroll X.
					fling(-initialVelocity);
				} else {
					if (mFlingScroller.isFinished() && mAdjustScroller.isFinished()) {
						// A slow release snaps right away, but only if no animation is already
						// running.
						postAdjustScrollerCommand(0);
					}
				}

				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			break;
		}
		default:
			break;
		}
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}

	private boolean dealOutsideScroll() {
		boolean hasDealedOutSide = false;
		int currentScrollX = getScrollX();
		if (currentScrollX < 0) {
			mPreviousScrollerX = 0;
			// Springs back over 400ms. At scrollX -80 the scroller runs from 0 to 80, and
			// computeScroll applies this as deltas. Its finish then posts a snap.
			mFlingScroller.startScroll(0, 0, -currentScrollX, 0, 400);
			invalidate();
			hasDealedOutSide = true;
		} else {
			int width = getMeasuredWidth();
			int maxScrollOffset = mElementWidth * getChildCount() - width;
			if (maxScrollOffset < 0) {
				maxScrollOffset = 0;
			}
			if (currentScrollX > maxScrollOffset) {
				mPreviousScrollerX = 0;
				mFlingScroller.startScroll(0, 0, maxScrollOffset - currentScrollX, 0,
						400);
				invalidate();
				hasDealedOutSide = true;
			}
		}
		return hasDealedOutSide;
	}

	/**
	 * Scrolls the least distance that makes the indexed child fully visible. With the child's
	 * right edge at 1350, scrollX 0 and width 1080, it scrolls by 270. The index must be in range,
	 * because getChildAt returns null otherwise.
	 */
	public void smoothScrollToIndexChild(int index) {
		mPreviousScrollerX = 0;
		int currentScrollX = getScrollX();
		int width = getMeasuredWidth();
		int currentLeft = getChildAt(index).getLeft();
		int currentRight = getChildAt(index).getRight();
		if (currentScrollX + width < currentRight) {
			mFlingScroller.forceFinished(true);
			mAdjustScroller.forceFinished(true);
			mFlingScroller.startScroll(0, 0, currentRight - currentScrollX - width,
					0, 300);
		} else if (currentScrollX > currentLeft) {
			mFlingScroller.forceFinished(true);
			mAdjustScroller.forceFinished(true);
			mFlingScroller.startScroll(0, 0, -(currentScrollX - currentLeft), 0, 300);
		}
		invalidate();
	}

	private void fling(int velocityX) {

		mPreviousScrollerX = 0;

		Scroller scroller = mFlingScroller;

		int width = getWidth();
		int maxScrollOffset = mElementWidth * getChildCount() - width;

		// The fling starts from the real scroll X and is bounded between 0 and the last full page.
		scroller.fling(getScrollX(), getScrollY(), velocityX, 0, 0, maxScrollOffset,
				0, 0);

		invalidate();
	}

	private void postAdjustScrollerCommand(int delayMillis) {
		// One reusable command. Removing the pending copy before reposting keeps at most one snap
		// queued.
		if (mAdjustScrollerCommand == null) {
			mAdjustScrollerCommand = new AdjustScrollerCommand();
		} else {
			removeCallbacks(mAdjustScrollerCommand);
		}
		postDelayed(mAdjustScrollerCommand, delayMillis);
	}

	private void removeAllCallbacks() {
		if (mAdjustScrollerCommand != null) {
			removeCallbacks(mAdjustScrollerCommand);
		}
	}

	/**
	 * Snaps to the nearest boundary. With width 270, offset 100 scrolls back by 100, while offset
	 * 200 becomes deltaX -70 and scrolls forward 70 to the next boundary.
	 */
	class AdjustScrollerCommand implements Runnable {
		public void run() {
			mPreviousScrollerX = 0;
			if (mCurrentScrollOffset != 0) {
				int deltaX = mCurrentScrollOffset;
				if (Math.abs(deltaX) > mElementWidth / 2) {
					deltaX += (deltaX > 0) ? -mElementWidth : mElementWidth;
				}
				mAdjustScroller.startScroll(0, 0, -deltaX, 0,
						SELECTOR_ADJUSTMENT_DURATION_MILLIS);
				invalidate();
			}
		}
	}

	/**
	 * Receives whether the left and right arrows should show after each scroll settles.
	 */
	public interface IImagePicker {
		void OnScrollerFinished(Boolean showLeftArrow, Boolean showRightArrow);
	}
}
