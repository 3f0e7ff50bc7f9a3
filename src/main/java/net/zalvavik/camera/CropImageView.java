/*
 * Shows a bitmap fitted and centred, with a fixed-size crop square the user drags. setImageBitmap
 * makes a new HighlightView holding the square in bitmap pixels. onDraw maps the square to view
 * pixels through the image matrix plus padding and shades everything around it. onTouchEvent turns
 * finger movement back into bitmap pixels, and HighlightView.moveBy keeps the square inside the
 * bitmap; the square is never resized.
 */
package net.zalvavik.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows the bitmap to crop, fitted and centred, with a crop rectangle over it that a drag moves.
 * CropImage reads the rectangle from mHighlightView in bitmap pixels.
 */
public class CropImageView extends ImageView {

	/**
	 * Set by setImageBitmap: a centred square of 4/5 of the bitmap's shorter side.
	 */
	HighlightView mHighlightView;

	private final Paint mOutlinePaint = new Paint();
	private final Paint mShadePaint = new Paint();
	private float mLastX;
	private float mLastY;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// FIT_CENTER scales both axes equally, which is why onTouchEvent can convert both axes
		// with the x scale alone.
		setScaleType(ScaleType.FIT_CENTER);
		mOutlinePaint.setStyle(Paint.Style.STROKE);
		mOutlinePaint.setStrokeWidth(3);
		mOutlinePaint.setColor(Color.WHITE);
		// ARGB with alpha 0x88, a half-transparent black over the area outside the crop.
		mShadePaint.setColor(0x88000000);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		mHighlightView = bm == null ? null : new HighlightView(bm.getWidth(), bm.getHeight());
		invalidate();
	}

	/** Bitmap pixels to view pixels. */
	private Matrix drawMatrix() {
		Matrix m = new Matrix(getImageMatrix());
		// The image matrix does not include padding, while ImageView draws its content shifted by
		// it; without this the outline would be off by the padding.
		m.postTranslate(getPaddingLeft(), getPaddingTop());
		return m;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mHighlightView == null) {
			return;
		}
		RectF r = new RectF(mHighlightView.mCropRect);
		drawMatrix().mapRect(r);
		// darken everything outside the crop rectangle
		canvas.drawRect(0, 0, getWidth(), r.top, mShadePaint);
		canvas.drawRect(0, r.bottom, getWidth(), getHeight(), mShadePaint);
		canvas.drawRect(0, r.top, r.left, r.bottom, mShadePaint);
		canvas.drawRect(r.right, r.top, getWidth(), r.bottom, mShadePaint);
		canvas.drawRect(r, mOutlinePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mHighlightView == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// the view-pixel move is scaled back to bitmap pixels
			float[] scale = new float[9];
			getImageMatrix().getValues(scale);
			// This guards against dividing by a zero scale.
			float s = scale[Matrix.MSCALE_X] == 0 ? 1 : scale[Matrix.MSCALE_X];
			// If a 2000-pixel-wide bitmap is shown 1000 pixels wide, the scale is 0.5, so a
			// 10-pixel finger move becomes 20 bitmap pixels.
			mHighlightView.moveBy(Math.round((event.getX() - mLastX) / s),
					Math.round((event.getY() - mLastY) / s));
			mLastX = event.getX();
			mLastY = event.getY();
			invalidate();
			break;
		default:
			break;
		}
		// Taking the DOWN event is what makes the view receive the following MOVE events.
		return true;
	}

	/**
	 * The crop rectangle in bitmap pixels, kept inside the bitmap.
	 */
	static class HighlightView {
		private final Rect mCropRect;
		private final int mWidth;
		private final int mHeight;

		HighlightView(int width, int height) {
			mWidth = width;
			mHeight = height;
			// For 1000x600 the side is 480, left 260 and top 60, giving the rect 260,60 to
			// 740,540.
			int side = Math.min(width, height) * 4 / 5;
			int left = (width - side) / 2;
			int top = (height - side) / 2;
			mCropRect = new Rect(left, top, left + side, top + side);
		}

		void moveBy(int dx, int dy) {
			// dx is clamped to the range from -left to width-right. With right at 740 in a
			// 1000-wide bitmap, a dx of 300 becomes 260, so the right edge lands on 1000.
			dx = Math.max(-mCropRect.left, Math.min(dx, mWidth - mCropRect.right));
			dy = Math.max(-mCropRect.top, Math.min(dy, mHeight - mCropRect.bottom));
			mCropRect.offset(dx, dy);
		}

		/** A copy, so the caller may change it. */
		public Rect getCropRect() {
			return new Rect(mCropRect);
		}
	}
}
