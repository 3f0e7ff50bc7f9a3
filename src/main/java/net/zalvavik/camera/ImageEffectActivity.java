/*
 * Shows a picked image as a preview at most about 1280 px per side, rotated by its EXIF tag, and
 * lets the user restyle it with the effects of ImageEffect. A gallery item click or a horizontal
 * fling sets mCurPosition and starts PicEffectTask, which decodes the picture again, applies that
 * effect off the main thread and swaps the result into mPreBitmap. The activity owns mPreBitmap:
 * it recycles it on every swap and on destroy, and makeImageFile saves it to the camera storage
 * folder. For type "face" the finish button stores that saved file's URI in preferences. Otherwise
 * the upload button runs UploadImgTask, which posts the file, broadcasts ACTION_IMAGE_UPLOAD on
 * success and deletes the copy.
 */
package net.zalvavik.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

import net.zalvavik.R;
import net.zalvavik.android.lib.util.commons.UtilLibConstant;
import net.zalvavik.ZalvavikApplication;
import net.zalvavik.activity.BaseActivity;
import net.zalvavik.android.lib.util.commons.SharePersistentUtils;
import net.zalvavik.android.lib.util.file.FormFile;
import net.zalvavik.android.lib.util.network.CommonJsonString;
import net.zalvavik.android.lib.util.network.ExceptionUtil;
import net.zalvavik.android.lib.util.network.HttpRequester;
import net.zalvavik.android.lib.util.picture.PicUtils;
import net.zalvavik.dumpcatcher.logging.Log;
import net.zalvavik.model.User;
import net.zalvavik.utils.ImageEffectOption;
import net.zalvavik.utils.RequestLoadingNative;
import net.zalvavik.views.FlatGallery;

/**
 * 预览图片效果界面
 * 
 */
public class ImageEffectActivity extends BaseActivity implements View.OnClickListener,View.OnTouchListener,GestureDetector.OnGestureListener,AdapterView.OnItemClickListener{
	private Uri mUri;
	private ImageView mEffectImageView;
	private FlatGallery flatGallery;
	/**
	 * Position in ImageEffectOption.values(), passed unchanged as the ImageEffect index; it starts
	 * at 0, the original picture, and is shared by fling and item-click handling.
	 */
	public int mCurPosition;
	private ImageEffectOptionAdapter mImageEffectOptionAdapter;
	/**
	 * The bitmap currently shown; it is replaced and recycled by PicEffectTask, saved by
	 * makeImageFile and recycled in onDestroy.
	 */
	private Bitmap mPreBitmap;
	private GestureDetector mGestureDetector;
	private View mButton;
	/**
	 * "face" selects the finish button and the preference flow; any other value, including null
	 * when the intent has no extras, selects upload.
	 */
	private String mType;
	/**
	 * File that makeImageFile names its copy after; thumbBitmap may point it at a scaled cached
	 * copy.
	 */
	private String mImagePath;
	/**
	 * Broadcast sent after a successful upload, just before this screen finishes.
	 */
	public final static String ACTION_IMAGE_UPLOAD = "zalvavik.net.IMAGE_UPLOAD";
	protected RequestLoadingNative mRequestLoading;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_pic_effect);
		ZalvavikApplication.getInstance().addActivity(this);
		Intent intent = getIntent();
		mUri = intent.getData();
		if (intent.getExtras() != null) {
			mType = intent.getExtras().getString("type");
		}
		// Set before thumbBitmap runs, because thumbBitmap may overwrite it with the path of a
		// scaled cached copy.
		mImagePath = PicUtils.getRealPathFromURI(this, mUri);
		mPreBitmap = thumbBitmap(mUri);
		mRequestLoading = new RequestLoadingNative(getWindow(), this, null, this);
		// initUI must come after thumbBitmap, since it shows mPreBitmap straight away.
		initUI();
	}

	/**
	 * 初始化UI
	 */
	private void initUI() {
		mEffectImageView = (ImageView) findViewById(R.id.public_pic_imageview);
		mEffectImageView.setImageBitmap(mPreBitmap);
		// Touches on the preview go to the gesture detector, whose onFling switches effects; this
		// activity is its listener.
		mEffectImageView.setOnTouchListener(this);
		mEffectImageView.setLongClickable(true);
		mGestureDetector = new GestureDetector(this);
		mGestureDetector.setIsLongpressEnabled(true);
		if("face".equals(mType)){
			mButton = findViewById(R.id.pic_effect_finish_button);
		}else{
			mButton = findViewById(R.id.pic_effect_upload_button);
		}
		mButton.setVisibility(View.VISIBLE);
		mButton.setOnClickListener(this);
		flatGallery = (FlatGallery) findViewById(R.id.public_pic_gallery);
		mImageEffectOptionAdapter = new ImageEffectOptionAdapter(this);
		flatGallery.setAdapter(mImageEffectOptionAdapter);
		flatGallery.setOnItemClickListener(this);
	}

	/**
	 * Decodes the image behind uri, halving the size until both sides fit 1280, e.g. 4000x3000 →
	 * 2000x1500 → 1000x750, which gives inSampleSize 4. A large image is first looked up under the
	 * same file name in the camera storage folder; a hit is returned as stored, already rotated,
	 * with no EXIF step. Otherwise the decode is rotated by EXIF and, if large, saved there at
	 * quality 80. On a file error it shows a toast and returns null.
	 */
	private Bitmap thumbBitmap(Uri uri) {
		String filePath = PicUtils.getRealPathFromURI(this, uri);
		int IMAGE_MAX_SIZE_WIDTH = 1280;
		int IMAGE_MAX_SIZE_HEIGHT = 1280;
		// 先取出图片边界，即定义
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int width_tmp = options.outWidth;
		int height_tmp = options.outHeight;
		// 生成的缩略图是否需要经过缩小？ true为缩小，false为不缩小。
		boolean need_thumb = false;
		// 缩小比例，影响图片质量
		int sampleSize = 1;
		while (width_tmp > IMAGE_MAX_SIZE_WIDTH || height_tmp > IMAGE_MAX_SIZE_HEIGHT) {
			width_tmp = width_tmp / 2;
			height_tmp = height_tmp / 2;
			sampleSize = sampleSize * 2;
			need_thumb = true;
		}
		if (sampleSize < 1) {
			sampleSize = 1;
		}
		// 解码完整图片
		options.inJustDecodeBounds = false;
		// 设置将图片解码为565模式
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inSampleSize = sampleSize;
		String smallPicFileName = null;
		Bitmap smallBitmap = null;
		if (need_thumb) { // 如果图片大，先看缓存中有无缩略图

			// substring(index) keeps the leading separator, so the cached copy has the source's
			// file name.
			int index = filePath.lastIndexOf(File.separator);
			smallPicFileName = Environment.getExternalStorageDirectory() + File.separator
					+ UtilLibConstant.PUBLISH_CAMERA_IMAGE_STORAGE + File.separator + filePath.substring(index);

			try {

				File smallFile = new File(smallPicFileName);

				if (smallFile.exists()) {

					FileInputStream is2 = new FileInputStream(smallFile);

					// The cache file was saved already scaled and rotated, so it is decoded
					// without options.
					smallBitmap = BitmapFactory.decodeStream(is2, null, null);
					is2.close();

					// Later saves in makeImageFile then take their name from the cached file.
					mImagePath = smallPicFileName;

					return smallBitmap;

				}

			} catch (Exception e) {

			}

		}

		try {

			File file = new File(filePath);

			FileInputStream is = new FileInputStream(file);

			smallBitmap = BitmapFactory.decodeStream(is, null, options);
			is.close();

			// 读取图片exif
			try {
				ExifInterface exif = new ExifInterface(filePath);
				if (exif != null) {
					// 读取图片中相机方向信息
					final int ori = exif.getAttributeInt(
							ExifInterface.TAG_ORIENTATION, -1);
					int degree = 0;
					switch (ori) {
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
						Bitmap bitmap = smallBitmap;
						smallBitmap = PicUtils.createBitmap(bitmap, degree, false);
						// The unrotated decode is recycled once the rotated copy has replaced it.
						bitmap.recycle();
					}
				}
			} catch (Exception e) {

			}

		} catch (Exception e) {

			// smallBitmap stays null here, so the preview gets no image.
			Toast.makeText(this, "找不到指定的文件", Toast.LENGTH_SHORT).show();

		}

		if (need_thumb) { // 如果图片大缓存到指定位置
			// mImagePath moves to the cache file only when the save succeeds.
			if (PicUtils.saveBitmap(smallPicFileName, smallBitmap, 80)) {
				mImagePath = smallPicFileName;
			}

		}

		return smallBitmap;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pic_effect_finish_button:
			// The face flow saves the current bitmap and leaves; it does not upload.
			finishWithEffect(true);
			break;
		case R.id.pic_effect_upload_button:
			new UploadImgTask().execute();	
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		int code = mRequestLoading.getStatus();
		// While the loader reports status 1 or 2, back only returns it to normal and the screen
		// stays open.
		if (code == 1) {
			mRequestLoading.statuesToNormal();
		} else if (code == 2) {
			mRequestLoading.statuesToNormal();
		}else{
			finishWithEffect(false);
		}
	}

	/**
	 * 编辑图片完成
	 * 
	 * @param isEffect
	 */
	public void finishWithEffect(boolean isEffect) {
		if (!isEffect) {// 取消设置，返回原图
			// Cancelling relaunches the intent passed as "launchintent", if the caller supplied
			// one.
			Intent intent = getIntent().getParcelableExtra("launchintent");
			if (intent != null)
				startActivity(intent);
		} else {// 已设置效果
			if("face".equals(mType)){
				// 将图片保存到缓存
				Uri uri;
				if (isEffect) {
					// This branch runs only when isEffect is true, so the displayed bitmap is
					// always saved here, and its file URI is stored under "facesaveuri".
					uri = makeImageFile();
				} else {
					uri = mUri;
				}
				SharePersistentUtils.savePerference(this, "facesaveuri", uri.toString());
			}
		}		
			// Every path closes the screen, whether cancelled or saved.
			finish();

	}
	
	/**
	 * 保存图像
	 */
	public Uri makeImageFile() {
		Uri uri = null;
		Bitmap bitmap = mPreBitmap;
		int index = mImagePath.lastIndexOf(File.separator);
		String savePath =Environment.getExternalStorageDirectory()+File.separator+UtilLibConstant.PUBLISH_CAMERA_IMAGE_STORAGE+File.separator+ mImagePath.substring(index);
		if (PicUtils.saveBitmap(savePath, bitmap, 100)) {
			uri = Uri.fromFile(new File(savePath));
		} else {
			uri = Uri.fromFile(new File(mImagePath));
		}
		return uri;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean reV = false;
        // Swipe distance is start x minus end x: from 300 to 150 gives 150 > 120 and moves to the
        // next effect, and a rightward swipe of over 120 moves back. At either end nothing
        // changes, but the fling is still consumed.
        if (e1.getX() - e2.getX() > 120) {//切换到下一个效果
        	if(mCurPosition!=ImageEffectOption.values().length-1){
            	// mCurPosition is advanced before the task starts, and onPostExecute later reads
            	// it to highlight the gallery item.
            	flatGallery.setSelection(++mCurPosition, true);
            	PicEffectTask task = new PicEffectTask();
            	task.execute(mCurPosition);
        	}
            reV = true;
        } else if (e1.getX() - e2.getX() < -120) {//切换到上一个效果
        	if(mCurPosition!=0){
            	flatGallery.setSelection(--mCurPosition, true);
            	PicEffectTask task = new PicEffectTask();
            	task.execute(mCurPosition);
        	}
            reV = true;
        } else {
            reV = false;
        }
		return reV;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Tapping the effect already shown is ignored, so no needless re-render happens.
		if(position!=mCurPosition){
			PicEffectTask task = new PicEffectTask();
			task.execute(position);
			mCurPosition = position;
		}
	}

	
	/**
	 * 异步线程设置图像效果
	 * 
	 * 
	 */
	private class PicEffectTask extends AsyncTask<Integer, Void, Bitmap> {
		

		protected void onPreExecute() {
			super.onPreExecute();
			// The loader stays up until onPostExecute resets it.
			mRequestLoading.statuesToInLoading(getResources().getString(R.string.pic_effect_ing));
		};
		@Override
		protected Bitmap doInBackground(Integer... params) {
			Bitmap bitmap = null;
			try {
				// Decoded as the preview was, so the effect keeps its size and EXIF rotation.
				Bitmap decoded = thumbBitmap(mUri);
				bitmap = ImageEffect.setEffect(ImageEffectActivity.this, params[0],
						decoded, true);
			} catch (Exception e) {
				// On failure the result is null, and onPostExecute then clears the preview and
				// stores null as mPreBitmap.
				Log.e("58", "", e);
			}
			
			return bitmap;
		}
		
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if(mPreBitmap!=null && !mPreBitmap.isRecycled()){
				// The old bitmap is recycled before the swap, so no other holder may still draw
				// it.
				mPreBitmap.recycle();
			}
			mEffectImageView.setImageBitmap(bitmap);
			mPreBitmap = bitmap;
			mRequestLoading.statuesToNormal();
			// The adapter keeps its own copy of the selection, so it is updated and redrawn here.
			mImageEffectOptionAdapter.setmCurSelectPosition(mCurPosition);
			mImageEffectOptionAdapter.notifyDataSetChanged();
		}

	}
	
	/**
	 * ontouch的回传
	 *            ,获取手机的滑动事件
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every touch on the preview is fed to the gesture detector.
		return mGestureDetector.onTouchEvent(event);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Frees the last shown bitmap.
		if (mPreBitmap != null && !mPreBitmap.isRecycled()) {
			mPreBitmap.recycle();
		}
	}
	
	/**
	 * 异步上传图片信息
	 * 
	 * 
	 */
	private class UploadImgTask extends AsyncTask<Uri, Void, String> {
		
		/**
		 * Set in the background and checked on the main thread to choose the error path.
		 */
		private Exception exception;
		/**
		 * This field hides the activity's mUri: it holds the saved copy that is uploaded, not the
		 * picked image.
		 */
		private Uri mUri;

		protected void onPreExecute() {
			super.onPreExecute();
			mRequestLoading.statuesToInLoading("图片上传中，请稍侯...");
		};
		@Override
		protected String doInBackground(Uri... params) {
			// The current bitmap is saved first, so the upload sends what the preview shows.
			mUri = makeImageFile();
			String url = UtilLibConstant.HTTP_API_DOMAIN + "uploadphoto/";
			Map<String, String> paramters = new HashMap<String, String>();
			paramters.put("userid", User.getUserId(ImageEffectActivity.this));
			try {
				FormFile[] files = new FormFile[1];
				String filePath = PicUtils.getRealPathFromURI(ImageEffectActivity.this, mUri);
				// The suffix follows the last dot: "/x/photo.jpg" gives "jpg"; with no dot after
				// position 0 it stays empty.
				int index = filePath.lastIndexOf(".");
				String sufix = "";
				if (index > 0) {
					sufix = filePath.substring(index + 1, filePath.length());
				}
				paramters.put("a1type", sufix);
				// The file goes in the multipart field "album1", and its suffix is also sent as
				// "a1type".
				files[0] = new FormFile(filePath, new File(
						filePath), "album1", "application/octet-stream",
						sufix);
				return HttpRequester.postByPostPormEntity(url,
						paramters, files, ImageEffectActivity.this);
			} catch (Exception e) {
				exception = e;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			if(exception != null){
				mRequestLoading.statuesToError(ExceptionUtil.ConvertReasonForFailure(exception, "5"));
			}else{
				try {
					CommonJsonString commonJsonString = new CommonJsonString(result);
					// Only info code "000000" counts as success; any other code shows the server's
					// info text.
					if ("000000".equals(commonJsonString.getInfoCode())) {
						mRequestLoading.statuesToNormal();
						Toast.makeText(ImageEffectActivity.this, getString(R.string.publish_success), Toast.LENGTH_SHORT)
								.show();
						Intent intent = new Intent(ACTION_IMAGE_UPLOAD);
						sendBroadcast(intent);
						finish();
					} else {
						mRequestLoading.statuesToError(commonJsonString.getInfoText());
					}
				} catch (Exception e) {
					mRequestLoading.statuesToError(ExceptionUtil.ConvertReasonForFailure(e, "5"));
				}
			}
			// The uploaded file is deleted whether or not the upload succeeded, but only when it lies
			// in the camera storage folder: a copy that could not be saved leaves mUri at the picked
			// original, which is kept.
			File uploaded = new File(PicUtils.getRealPathFromURI(ImageEffectActivity.this, mUri));
			// File equality compares normalised paths, so the doubled separator in makeImageFile's
			// path still matches the storage folder.
			if (uploaded.getParentFile().equals(new File(Environment.getExternalStorageDirectory(),
					UtilLibConstant.PUBLISH_CAMERA_IMAGE_STORAGE)))
				uploaded.delete();
		}

	}

}
