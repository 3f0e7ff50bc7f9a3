/*
 * Image helpers for camera and gallery pictures. They turn a uri into a file path, rotate or
 * mirror a bitmap into a new one, and write JPEGs, optionally listing them in the media store.
 * They also decode files sampled down to size limits, optionally centre-cropped to a square.
 * addImage builds on saveBitmap, and makeRectangleBitmap builds on makeNormalBitmap, which does a
 * bounds-only decode, picks a sample size with computeSampleSize, then decodes for real.
 * Everything is static and nothing is shared between calls.
 */
package net.zalvavik.android.lib.util.picture;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片工具类：路径解析、旋转、保存、按尺寸解码
 */
public class PicUtils {

	/**
	 * File path of an image uri: the path itself for a file uri, else the DATA column the content
	 * provider holds for it (null when it has none).
	 */
	public static String getRealPathFromURI(Context context, Uri uri) {
		// A uri with no scheme is read as a plain path, the same way as a file uri.
		if (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		// The query can return null, and then the result stays null; the cursor is closed whether
		// or not it had a row.
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * A new bitmap: source rotated clockwise by degree, mirrored left to right first when mirror is
	 * set (front camera). The caller still owns, and recycles, source. Null on failure.
	 */
	public static Bitmap createBitmap(Bitmap source, int degree, boolean mirror) {
		if (source == null) {
			return null;
		}
		try {
			// Any multiple of 360 counts here, including 0 and -360. getConfig can be null for
			// some bitmaps, so ARGB_8888 is used then; either way the caller always gets a
			// separate bitmap it may recycle.
			if (degree % 360 == 0 && !mirror) {
				// createBitmap would hand back source itself here
				return source.copy(source.getConfig() != null ? source.getConfig()
						: Bitmap.Config.ARGB_8888, false);
			}
			Matrix m = new Matrix();
			if (mirror) {
				// The scale goes in before the rotation, so the picture is flipped while still
				// upright. With mirror and 90, the left-right flip happens first and the flipped
				// image is then turned clockwise.
				m.postScale(-1, 1);
			}
			m.postRotate(degree);
			// filter true gives smoothed sampling, which matters for angles that are not multiples
			// of 90.
			return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m, true);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * Writes the bitmap as JPEG at quality (0-100) to path, creating its folder. True on success.
	 */
	public static boolean saveBitmap(String path, Bitmap bitmap, int quality) {
		if (path == null || bitmap == null) {
			return false;
		}
		File file = new File(path);
		file.getParentFile().mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// compress reports false when it cannot encode, and that becomes the result; the
			// finally block closes the stream on every path and ignores a failing close.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} catch (Exception e) {
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Saves source as a JPEG at path and records it in the media store (with the place it was taken
	 * at, when given) so the gallery lists it. Returns the file uri of the saved image, null when
	 * it could not be written.
	 */
	public static Uri addImage(ContentResolver cr, String title, String path, Bitmap source,
			Location location) {
		// Saved at full quality 100; a failed write returns before any media store row exists.
		if (!saveBitmap(path, source, 100)) {
			return null;
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, title);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, title);
		// DATE_TAKEN is the moment of saving, in milliseconds, not when the bitmap was made.
		values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.Media.DATA, path);
		if (location != null) {
			values.put(MediaStore.Images.Media.LATITUDE, location.getLatitude());
			values.put(MediaStore.Images.Media.LONGITUDE, location.getLongitude());
		}
		try {
			cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} catch (Exception e) {
			// the file is saved; only the gallery listing is missing
		}
		// The file uri is returned rather than the content uri insert gives back, so the result is
		// the same whether or not the insert worked.
		return Uri.fromFile(new File(path));
	}

	/**
	 * Decodes the image centre-cropped to a square, sampled down to the limits (see
	 * computeSampleSize). Null when the file cannot be decoded.
	 */
	public static Bitmap makeRectangleBitmap(String path, int minSideLength, int maxNumOfPixels) {
		Bitmap b = makeNormalBitmap(path, minSideLength, maxNumOfPixels);
		// A square or null bitmap is returned as it is, with nothing cropped or recycled.
		if (b == null || b.getWidth() == b.getHeight()) {
			return b;
		}
		int side = Math.min(b.getWidth(), b.getHeight());
		// The offsets split the excess evenly. For 400x300 the side is 300, x starts at 50 and y
		// at 0.
		Bitmap square = Bitmap.createBitmap(b, (b.getWidth() - side) / 2,
				(b.getHeight() - side) / 2, side, side);
		// createBitmap may return the same object for a full-size region, so b is recycled only
		// when a distinct square was made.
		if (square != b) {
			b.recycle();
		}
		return square;
	}

	/**
	 * Decodes the image whole, sampled down to the limits (see computeSampleSize). Null when the
	 * file cannot be decoded.
	 */
	public static Bitmap makeNormalBitmap(String path, int minSideLength, int maxNumOfPixels) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only pass fills outWidth and outHeight without allocating pixels, so a huge
		// file costs nothing here.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// A missing or non-image file leaves the sizes unset (not above 0), and the method returns
		// null.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		// The decoder divides each side by inSampleSize, which computeSampleSize keeps a power of
		// two.
		options.inSampleSize = computeSampleSize(options.outWidth, options.outHeight,
				minSideLength, maxNumOfPixels);
		options.inJustDecodeBounds = false;
		try {
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * Smallest power of two that brings w x h within maxNumOfPixels pixels and its shorter side
	 * down towards minSideLength; -1 leaves either limit off. E.g. 2000x1500 with -1 and 51200
	 * gives 8 (250x187).
	 */
	private static int computeSampleSize(int w, int h, int minSideLength, int maxNumOfPixels) {
		int sampleSize = 1;
		// This keeps doubling while either limit still asks for it. The pixel test stops once
		// halving again would shrink a side to zero, and the long casts keep large products from
		// overflowing int. For example, 2000x1500 with minSideLength 400 and no pixel limit gives
		// 1500/2=750≥400, so 2, then 1500/4=375<400, so it stops at 2.
		while ((maxNumOfPixels != -1
				&& (long) (w / (sampleSize * 2)) * (h / (sampleSize * 2)) >= 1
				&& (long) (w / sampleSize) * (h / sampleSize) > maxNumOfPixels)
				|| (minSideLength != -1
						&& Math.min(w, h) / (sampleSize * 2) >= minSideLength)) {
			sampleSize *= 2;
		}
		return sampleSize;
	}
}
