/*
 * Launch screen. It asks for a location fix, writes a default city, warns when no storage is
 * available, starts InitRunnable on its own thread and asks LoadingPicUtil whether a newer launch
 * picture should be downloaded. The splash image comes from a downloaded file or a bundled
 * drawable and is stretched to the screen. When InitRunnable finishes it calls toLoginActivity,
 * which opens the login screen and closes this one. A location result is stored both in
 * preferences and as cookies, and a missing result is marked with an error type.
 */
package net.zalvavik.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.location.BDLocation;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.zalvavik.R;
import net.zalvavik.android.lib.util.commons.UtilLibConstant;
import net.zalvavik.ZalvavikApplication;
import net.zalvavik.activity.account.LoginActivity;
import net.zalvavik.android.lib.util.commons.SharePersistentUtils;
import net.zalvavik.android.lib.util.file.FileUtils;
import net.zalvavik.utils.ActivityUtils;
import net.zalvavik.utils.Constant;
import net.zalvavik.utils.DownLoadImg;
import net.zalvavik.utils.LocationFinishedListener;
import net.zalvavik.utils.LocationUtils;
import net.zalvavik.utils.PersistentUtils;
import net.zalvavik.utils.Utility;
import net.zalvavik.web.CookiesManager;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * 描述：启动页，进入应用前的欢迎页
 */
public class LaunchActivity extends BaseActivity {
	// 百度地图
	private LocationUtils mLocationUtils;
	private Thread mUpdateThread;
	private static final String TAG = "LaunchActivity";
	private ImageView loadImage;

	private LocationFinishedListener mLocCallBack = new LocationFinishedListener() {
		@Override
		public void onLocationGeted(BDLocation bdloc) {
			Log.d(TAG, "定位回调，通知LocationUtils");
			// String.valueOf of a double is never empty, so only a null location reaches the else
			// branch.
			if (bdloc != null
					&& !TextUtils.isEmpty(String.valueOf(bdloc.getLatitude()))
					&& !TextUtils.isEmpty(String.valueOf(bdloc.getLongitude()))) {
				// 保存已获取的经纬度信息
				PersistentUtils.saveLocation(LaunchActivity.this,
						String.valueOf(bdloc.getLatitude()),
						String.valueOf(bdloc.getLongitude()),
						bdloc.getAddrStr(), bdloc.getCityCode(),
						bdloc.getCity());

				List<Cookie> userinfos = new ArrayList<Cookie>();
				Cookie cookie1 = new BasicClientCookie("lat",
						String.valueOf(bdloc.getLatitude()));
				Cookie cookie2 = new BasicClientCookie("lon",
						String.valueOf(bdloc.getLongitude()));
				Cookie cookie3 = new BasicClientCookie("address",
						bdloc.getAddrStr());
				Cookie cookie4 = new BasicClientCookie("cityCode",
						bdloc.getCityCode());
				Cookie cookie5 = new BasicClientCookie("city",
						bdloc.getCity());
				userinfos.add(cookie1);
				userinfos.add(cookie2);
				userinfos.add(cookie3);
				userinfos.add(cookie4);
				userinfos.add(cookie5);
				// 保存系统获取的位置
				CookiesManager.saveCookies(LaunchActivity.this, userinfos);
			} else {
				// Marks the failed fix under the "error_type" key, and saves no coordinates.
				SharePersistentUtils.savePerference(LaunchActivity.this,
						"error_type", "1");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.splash);
		loadImage = (ImageView)findViewById(R.id.lopadImg);
		// 定位
		initLocationUtils();
		// 添加默认城市信息
		PersistentUtils.saveCity(this.getApplicationContext(),
				"1", "北京", "bj");

		// 检测存储设备可用性
		String state = Environment.getExternalStorageState();
		// The toast shows only when external storage is not mounted and FileUtils.getCapability
		// reports 500 or less for the internal files directory.
		if (!Environment.MEDIA_MOUNTED.equals(state)
				&& (FileUtils.getCapability(this.getFilesDir()) <= 500)) {
			Toast.makeText(this, "没有闪存或SD卡，可能看不到图片", Toast.LENGTH_LONG).show();
		}
		CookiesManager.saveAppInfoCookies(this);
		// InitRunnable is built here on the main thread, so its handler, and with it the later
		// call to toLoginActivity, runs on the main thread.
		init();
		//获取下载图片，判断是否需要下载新图片
		LoadingPicUtil loadingPicUtil = new LoadingPicUtil(getApplicationContext());
		loadingPicUtil.getLoadingPic();
		
		initImgView();
		ZalvavikApplication.getInstance().addActivity(this);
	}
	/**
	 * 设置需要显示的图片
	 */
	public void initImgView() {
		//从文件中读取
		File file = Environment.getExternalStorageDirectory();
		// Joining the parent and the name rebuilds the external storage directory's own path.
		String userPath= file.getParent()+"/"+file.getName();
		// Looks for the launch picture saved under DownLoadImg.LOCAL_DIR for this package;
		// decodeFile returns null when the file is missing or cannot be decoded, and the bundled
		// image is used then.
		Bitmap bitmap = BitmapFactory.decodeFile(userPath+DownLoadImg.LOCAL_DIR+"net.zalvavik"+ "/" +"cp1.png");//解析成Bitmap
		if(bitmap==null) {//若不存在，则本地读取
			InputStream is = this.getResources().openRawResource(R.drawable.testimg);
			BitmapDrawable bmpDraw = new BitmapDrawable(is);
			bitmap = bmpDraw.getBitmap();
			try {
				is.close();
			} catch (IOException e) {
			}
		}
        Matrix matrix = new Matrix();
        float iScreenWidth = Utility.getDisplayWidth(this);
        float iScreenHeight = Utility.getDisplayHeight(this);
        // Width and height are scaled separately, so the image fills the screen exactly and its
        // aspect ratio is not kept. Example: a 720x1280 picture on a 1080x1920 screen gets 1.5 and
        // 1.5, while on 1080x1800 it gets 1.5 and about 1.41.
        float scaleWidht  = (iScreenWidth / bitmap.getWidth());
        float scaleHeight =(iScreenHeight / bitmap.getHeight());	 
         // When both factors are exactly 1, no scaled copy is made.
         if(scaleWidht!=1||scaleHeight!=1) {
         	matrix.postScale(scaleWidht, scaleHeight); // 长和宽放大缩小的比例
     		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
     				bitmap.getHeight(), matrix, true);
         }
        loadImage.setImageBitmap(bitmap);
        
	}
	private void init() {
		InitRunnable initRunnable = new InitRunnable(this);
		mUpdateThread = new Thread(initRunnable);
		mUpdateThread.start();
	}


	private void initLocationUtils() {
		mLocationUtils = new LocationUtils(getApplicationContext(),
				getApplication(), null, mLocCallBack);
		mLocationUtils.requestLocation(true);
	}

	/**
	 * 启动摄像应用
	 * 
	 * @param context
	 */
	public static Intent getCameraIntent(Context context) {
		Intent i = null;
		// Returns null after a toast when storage is "removed" or "shared"; every other state,
		// mounted or not, builds the intent.
		if (Environment.getExternalStorageState().equals("removed")) {
			Toast.makeText(
					context,
					context.getResources().getText(
							R.string.publish_info_error_camera_nonSDcard), Toast.LENGTH_LONG)
					.show();
		} else if (Environment.getExternalStorageState().equals("shared")) {
			Toast.makeText(
					context,
					context.getResources().getText(
							R.string.publish_info_error_camera_sdcardshared), Toast.LENGTH_LONG)
					.show();
		} else {
			Date data = new Date();
			// The timestamp from Constant.simpleDateFormat gives each capture its own file name.
			String mFaceFileName = "58Android_"
					+ Constant.simpleDateFormat.format(data) + ".jpg";
			i = new Intent();
			// Opens this app's own CaptureActivity by explicit class name instead of a system
			// camera action.
			i.setClassName("net.zalvavik",
					"net.zalvavik.camera.CaptureActivity");
			// 创建要拍照的图片存储地址
			// 照相图片存储路径
			File path = new File(Environment.getExternalStorageDirectory()
					+ "/" + UtilLibConstant.PUBLISH_CAMERA_IMAGE_STORAGE);
			// The storage folder is created on first use, so that the output file has a parent
			// directory.
			if (!path.exists()) {
				// 创建该路径
				path.mkdirs();
			}
			File out = new File(path, mFaceFileName);
			Uri uri = Uri.fromFile(out); // 图片存储路径名称
			// EXTRA_OUTPUT names the file the capture should be written to.
			i.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		}
		return i;
	}

	// 启动登录界面
	public void toLoginActivity() {
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		startActivity(intent);
		// Finishing after login starts takes the launch screen off the back stack, so pressing
		// back from login does not return here.
		finish();
		ActivityUtils.acitvityTransition(this, R.anim.slide_in_right,
				R.anim.slide_out_right);
	}
}
