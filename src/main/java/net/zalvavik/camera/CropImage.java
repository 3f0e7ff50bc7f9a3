/*
 * Shows a picked image in a crop view. On confirm, it draws the selected region into a bitmap of
 * exactly outputX by outputY on white, stores it and opens ImageEffectActivity with the stored
 * image. The image is read from the file behind the intent's data Uri, sampled until both sides
 * are at most 1280, and rotated by its EXIF orientation. The launch intent received as an extra is
 * forwarded to the effect screen on save and restarted on cancel. A missing output size or an
 * unreadable image closes the screen at once.
 */
package net.zalvavik.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import net.zalvavik.R;
import net.zalvavik.android.lib.util.picture.PicUtils;

public class CropImage extends Activity implements
		View.OnClickListener {

	private CropImageView mImageView;
	/**
	 * Sampled and rotated source; recycled after a crop or in onDestroy.
	 */
	Bitmap mBitmap;
	int mOutputX;
	int mOutputY;
	/**
	 * Stops a second tap from saving twice.
	 */
	boolean mSaving;

	private Uri mSaveUri = null;

	private String type;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.cropimage);
		((TextView) findViewById(R.id.title_text)).setText("裁剪图片");
		mImageView = (CropImageView) findViewById(R.id.crop_view);
		findViewById(R.id.cacel_cropimage).setOnClickListener(this);
		findViewById(R.id.ok_cropimage).setOnClickListener(this);
		
		Intent intent = getIntent();
		Bundle myExtras = intent.getExtras();
		// The default save path is set only inside this branch; without extras the output size
		// stays 0 and the screen finishes below.
		if (myExtras != null) {
			type = myExtras.getString("type");
			mSaveUri = myExtras.getParcelable(MediaStore.EXTRA_OUTPUT);
			if (mSaveUri == null) {
				String saveDir = Environment.getExternalStorageDirectory()
						+ "/DCIM/Camera";
				String saveName = DateFormat.format("yyyy-MM-dd kk.mm.ss",
						System.currentTimeMillis()).toString() + ".jpg";
				mSaveUri = Uri.fromFile(new File(saveDir, saveName));
			}
			mOutputX = myExtras.getInt("outputX");
			mOutputY = myExtras.getInt("outputY");

		}

		if (mBitmap == null) {
			mBitmap = thumbBitmap(intent.getData());
		}

		// Nothing can be cropped without both output sides and a decoded image, so the caller
		// receives RESULT_CANCELED.
		if (mOutputX == 0 || mOutputY == 0 || mBitmap == null) {
			setResult(RESULT_CANCELED, getIntent());
			finish();
		} else {
			mImageView.setImageBitmap(mBitmap);
		}
	}

	private Bitmap thumbBitmap(Uri uri) {
		String filePath = PicUtils.getRealPathFromURI(this, uri);

		BitmapFactory.Options options = new BitmapFactory.Options();

		options.inJustDecodeBounds = true; // 只读取原图大小
		BitmapFactory.decodeFile(filePath, options);

		int sampleSize = 1;
		int w = options.outWidth;
		int h = options.outHeight;
		System.out.println("origin dimension: w = " + w + "; h = " + h);
		// Halves until both sides fit in 1280, doubling the sample size each time. Example:
		// 4000x3000 becomes 2000x1500 and then 1000x750, giving 4.
		while (w > 1280 || h > 1280) {
			w /= 2;
			h /= 2;
			sampleSize *= 2;
		}
		if (sampleSize < 1)
			sampleSize = 1;
		options.inJustDecodeBounds = false;
		// RGB_565 takes 2 bytes per pixel, half of ARGB_8888.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = null;
		try (InputStream istr = new FileInputStream(new File(filePath))) {
			bitmap = BitmapFactory.decodeStream(istr, null, options);
		} catch (Exception ce) {
			Toast.makeText(CropImage.this, "找不到指定的文件", Toast.LENGTH_SHORT)
					.show();
			return null;
		}
		// A file that is not an image decodes to null; onCreate then finishes.
		if (bitmap == null)
			return null;
		// Rotates only when the tag is 90, 180 or 270; any other value, including a missing tag
		// (-1), keeps the decoded bitmap. EXIF failures are ignored.
		try {
			ExifInterface exif = new ExifInterface(filePath);
			if (exif != null) {
				int value = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
				int degree = 0;
				switch (value) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
				}
				if (degree > 0) {
					Bitmap unrotated = bitmap;
					bitmap = PicUtils.createBitmap(unrotated,
							degree, false);
					unrotated.recycle();
				}
			}
		} catch (Exception re) {
		}
		System.out.println("w = " + bitmap.getWidth() + "; h = "
				+ bitmap.getHeight());
		return bitmap;
	}

	private void onSaveClicked() {
		if (mSaving) {
			return;
		}
		mSaving = true;

		Bitmap croppedImage = null;
		if (mOutputX != 0 && mOutputY != 0) {
			croppedImage = Bitmap.createBitmap(mOutputX, mOutputY,
					Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(croppedImage);
			canvas.drawColor(Color.WHITE);

			Rect srcRect = mImageView.mHighlightView.getCropRect();

			Rect dstRect = new Rect(0, 0, mOutputX, mOutputY);

			// A selection larger than the output is inset evenly to the output size, so it is
			// drawn 1:1; a smaller side keeps its size and is stretched. Example: an 800x600
			// selection for 400x300 gets insets of 200 and 150.
			int dw = (srcRect.width() - dstRect.width()) / 2;
			int dh = (srcRect.height() - dstRect.height()) / 2;

			/*
			 * If the srcRect is too big, use the center part of it.
			 */
			srcRect.inset(Math.max(0, dw), Math.max(0, dh)); 

			canvas.drawBitmap(mBitmap, srcRect, dstRect, null);
			mBitmap.recycle();
		}
		saveOutput(croppedImage);
	}

	private void saveOutput(Bitmap croppedImage) {
		Uri uri = PicUtils.addImage(getContentResolver(), mSaveUri
				.getLastPathSegment(), mSaveUri.getPath(), croppedImage, null);
		croppedImage.recycle();
		System.gc();

		Intent intent = new Intent();
		intent.setClass(this, ImageEffectActivity.class);
		intent.setData(uri);

		if ("face".equals(type)) {
			intent.putExtra("type", "face");
		}
		// Passes the original launch intent on, so the effect screen can return to the capture
		// flow.
		intent.putExtra("launchintent", (Parcelable) getIntent().getParcelableExtra("launchintent"));
		startActivity(intent);
		finish();
	}


	@Override
	public void onBackPressed() {
		// Cancel restarts the screen that began the capture flow when its intent was passed along.
		Intent launchIntent = (Intent) getIntent().getParcelableExtra(
				"launchintent");
		if (launchIntent!=null)
			startActivity(launchIntent);
		setResult(RESULT_CANCELED, getIntent());
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cacel_cropimage:
			onBackPressed();
			break;
		case R.id.ok_cropimage:
			onSaveClicked();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mBitmap != null) {
			mBitmap.recycle();
		}
	}
}
