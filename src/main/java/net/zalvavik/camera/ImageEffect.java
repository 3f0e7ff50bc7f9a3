/*
 * Recolours a bitmap by drawing it through a ColorMatrixColorFilter onto a new bitmap of the same
 * size, then recycles the source, so callers must drop their reference to it. The effect index
 * picks either the identity matrix or one of the thirteen 4x5 colour tables in the nested class,
 * shifted by one.
 */
package net.zalvavik.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * 图片效果算法
 * 
 */
public class ImageEffect {

	/**
	 * 以效果对应的颜色矩阵重绘图片（序号 0 为原图），并回收原图
	 * 
	 * @param index 效果序号（ImageEffectOption 的序号）
	 */
	public static Bitmap setEffect(Context mContext, int index,
			Bitmap mSourcePicBitmap, boolean isAddFrame) {
		// Index 0 keeps the identity matrix (colours unchanged); index n uses the nth colour
		// table. The output is RGB_565, which has no alpha channel.
		ColorMatrix matrix = new ColorMatrix();
		// Any index below 1 keeps the identity; index 3 loads ALL[2] (huajiu). ALL holds 13
		// tables, so usable indices run from 0 to 13.
		if (index > 0) {
			matrix.set(ColorMatrixEnum.ALL[index - 1]);
		}
		Bitmap bitmapFinal = null;
		Paint paint = new Paint();
		// Width and height are read from the source here, so it must be non-null on entry.
		bitmapFinal = Bitmap.createBitmap(mSourcePicBitmap.getWidth(),
				mSourcePicBitmap.getHeight(), Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmapFinal);
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));

		canvas.drawBitmap(mSourcePicBitmap, 0, 0, paint);
		// Recycling happens only after drawBitmap, because the canvas needs the source pixels;
		// afterwards the passed-in bitmap can't be drawn again.
		if (mSourcePicBitmap != null && !mSourcePicBitmap.isRecycled()) {
			mSourcePicBitmap.recycle();
		}
		return bitmapFinal;
	}
	/**
	 * 颜色表
	 * 
	 */
	private static class ColorMatrixEnum {

		/**
		 * Each table is a row-major 4x5 ColorMatrix: each row gives the new R, G, B or A as
		 * weights of the old R, G, B, A plus an offset. For lomo, a grey pixel of 100 gets red
		 * 1.7·100+0.1·100+0.1·100−73.1 = 116.9, and results are clamped to 0–255. Every table ends
		 * with 0,0,0,1,0, which leaves alpha unchanged.
		 */
		static float[] lomo = { 1.7f, 0.1f, 0.1f, 0f, -73.1f, 0f, 1.7f, 0.1f,
				0f, -73.1f, 0f, 0.1f, 1.6f, 0f, -73.1f, 0f, 0f, 0f, 1f, 0f };
		/**
		 * The three colour rows are identical, so R, G and B come out equal and the image turns
		 * grey; grey 100 gives 80+160+20−163.9 = 96.1.
		 */
		static float[] heibai = { 0.8f, 1.6f, 0.2f, 0f, -163.9f, 0.8f, 1.6f,
				0.2f, 0f, -163.9f, 0.8f, 1.6f, 0.2f, 0f, -163.9f, 0f, 0f, 0f,
				1f, 0f };
		static float[] huajiu = { 0.2f, 0.5f, 0.1f, 0f, 40.8f, 0.2f, 0.5f,
				0.1f, 0f, 40.8f, 0.2f, 0.5f, 0.1f, 0f, 40.8f, 0f, 0f, 0f, 1f, 0f };
		static float[] gete = { 1.9f, -0.3f, -0.2f, 0f, -87f, -0.2f, 1.7f,
				-0.1f, 0f, -87f, -0.1f, -0.6f, 2f, 0f, -87f, 0f, 0f, 0f, 1f, 0f };
		static float[] ruise = { 4.8f, -1f, -0.1f, 0, -388.4f, -0.5f, 4.4f,
				-0.1f, 0, -388.4f, -0.5f, -1f, 5.2f, 0, -388.4f, 0f, 0f, 0f,
				1f, 0f };
		static float[] danya = { 0.6f, 0.3f, 0.1f, 0f, 73.3f, 0.2f, 0.7f, 0.1f,
				0f, 73.3f, 0.2f, 0.3f, 0.4f, 0f, 73.3f, 0f, 0f, 0f, 1f, 0f };
		static float[] jiuhong = { 1.2f, 0f, 0f, 0f, 0f, 0f, 0.9f, 0f, 0f, 0f,
				0f, 0f, 0.8f, 0f, 0f, 0f, 0f, 0f, 1f, 0f };
		static float[] qingning = { 0.9f, 0f, 0f, 0f, 0f, 0f, 1.1f, 0f, 0f, 0f,
				0f, 0f, 0.9f, 0f, 0f, 0f, 0f, 0f, 1f, 0f };
		static float[] langman = { 0.9f, 0f, 0f, 0f, 63f, 0f, 0.9f, 0f, 0f,
				63f, 0f, 0f, 0.9f, 0f, 63f, 0f, 0f, 0f, 1f, 0f };
		static float[] guangyun = { 0.9f, 0f, 0f, 0f, 64.9f, 0f, 0.9f, 0f, 0f,
				64.9f, 0f, 0f, 0.9f, 0f, 64.9f, 0f, 0f, 0f, 1f, 0f };
		static float[] landiao = { 2.1f, -1.4f, 0.6f, 0.0f, -31.0f, -0.3f,
				2.0f, -0.3f, 0.0f, -31.0f, -1.1f, -0.2f, 2.6f, 0.0f, -31.0f,
				0f, 0f, 0f, 1f, 0f };
		static float[] menghuan = { 0.8f, +0.3f, +0.1f, 0.0f, 46.5f, 0.1f,
				0.9f, 0f, 0f, 46.5f, 0.1f, 0.3f, 0.7f, 0f, 46.5f, 0f, 0f, 0f, 1,
				0f };
		static float[] yese = { 1, 0, 0, 0f, -66.6f, 0, 1.1f, 0, 0f, -66.6f, 0,
				0, 1f, 0f, -66.6f, 0f, 0f, 0f, 1f, 0f };
		/** The tables in ImageEffectOption order, after the original. */
		static float[][] ALL = { lomo, heibai, huajiu, gete, ruise, danya, jiuhong, qingning,
				langman, guangyun, landiao, menghuan, yese };
	}

}
