/*
 * A custom View that draws the letters of mLetters in equal-height cells and maps touch positions
 * back to a letter. mChoose holds the letter under the finger, which is drawn blue. Down and move
 * report a letter only when it changes, and up or cancel clear it and report the finish.
 * showSearch switches to the list with "$" at the top, which moves every letter down one cell.
 */
package net.zalvavik.activity.city;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The letter index beside the city list: "#" and A-Z from top to bottom, with "$" (search) on top
 * once showSearch is called. Touching or sliding reports each new letter under the finger; lifting
 * the finger reports the finish. A black background is set when none is given, because
 * CityHotActivity changes its alpha.
 */
public class CityLetterListView extends View {

	/**
	 * Cell index equals array index, so "#" is cell 0 here but cell 1 in LETTERS_WITH_SEARCH.
	 */
	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E",
			"F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
			"S", "T", "U", "V", "W", "X", "Y", "Z" };
	private static final String[] LETTERS_WITH_SEARCH = { "$", "#", "A", "B",
			"C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
			"P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private String[] mLetters = LETTERS;
	/**
	 * -1 means no letter is touched; valid values run from 0 to mLetters.length - 1.
	 */
	private int mChoose = -1;
	private final Paint mPaint = new Paint();
	private OnTouchingLetterChangedListener mOnTouchingLetterChangedListener;
	private onTouchingLetterFinish mOnTouchingLetterFinish;

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}

	public interface onTouchingLetterFinish {
		public void onTouchingLetterFinish();
	}

	public CityLetterListView(Context context) {
		this(context, null);
	}

	public CityLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (getBackground() == null) {
			setBackgroundColor(Color.BLACK);
		}
		mPaint.setAntiAlias(true);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** Puts "$" above "#" so the index can jump to the search box. */
	public void showSearch() {
		mLetters = LETTERS_WITH_SEARCH;
		invalidate();
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener listener) {
		mOnTouchingLetterChangedListener = listener;
	}

	public void setOnTouchingLetterFinish(onTouchingLetterFinish listener) {
		mOnTouchingLetterFinish = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each letter gets an equal share of the height, e.g. 540 px over 27 letters gives 20 px
		// cells.
		float singleHeight = (float) getHeight() / mLetters.length;
		// Text is 80% of the cell height but never more than 80% of the width, so letters fit a
		// narrow view.
		mPaint.setTextSize(Math.min(singleHeight * 0.8f, getWidth() * 0.8f));
		for (int i = 0; i < mLetters.length; i++) {
			mPaint.setColor(i == mChoose ? Color.BLUE : Color.GRAY);
			// ascent is negative, so this puts the text's vertical middle at the cell's middle.
			// For example, a 20 px cell with ascent -12 and descent 4 gives a baseline 14 px below
			// the cell's top.
			float y = singleHeight * i + (singleHeight - mPaint.ascent() - mPaint.descent()) / 2;
			canvas.drawText(mLetters[i], getWidth() / 2f, y, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Scales the touch height to a cell index, e.g. y 100 in a 540 px view with 27 letters
		// gives (int) 5.0 = 5, "E" here.
		int c = (int) (event.getY() / getHeight() * mLetters.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// A finger dragged above or below the view gives an index outside the array, which is
			// ignored. A repeat of the same index is also ignored, so listeners hear each letter
			// once.
			if (c != mChoose && c >= 0 && c < mLetters.length) {
				mChoose = c;
				if (mOnTouchingLetterChangedListener != null) {
					mOnTouchingLetterChangedListener.onTouchingLetterChanged(mLetters[c]);
				}
				invalidate();
			}
			// Returning true for down keeps the following move and up events coming to this view.
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Clearing the choice makes the next touch report its letter again, even when it is
			// the same letter.
			mChoose = -1;
			if (mOnTouchingLetterFinish != null) {
				mOnTouchingLetterFinish.onTouchingLetterFinish();
			}
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
