/*
 * Shows a full-screen, swipeable pager of images for the user id passed in the "uid" extra.
 * onCreate starts GetPicList, which fetches the image list off the main thread and keeps any
 * exception for onPostExecute to report as a toast. On a good reply it installs an
 * ImagePagerAdapter that makes one ImageDetailFragment per URL. The page named by the EXTRA_IMAGE
 * extra is then shown first.
 */
package net.zalvavik.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.WindowManager;

import java.util.Arrays;
import java.util.List;

import net.zalvavik.AppApi;
import net.zalvavik.R;
import net.zalvavik.ZalvavikApplication;
import net.zalvavik.android.lib.util.network.ExceptionUtil;
import net.zalvavik.model.ImageList;

public class ImageDetailActivity extends FragmentActivity {
	private static final String TAG = "ImageDetailActivity";
	public static final String EXTRA_IMAGE = "extra_image";

	private ImagePagerAdapter mAdapter;
	private ViewPager mPager;
	private String uid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);
		// A missing extra passes null on to the request.
		uid = getIntent().getStringExtra("uid");
		mPager = (ViewPager) findViewById(R.id.pager);
		getToNet();
	}
	
	private void getToNet() {
		GetPicList getPicList = new GetPicList();
		getPicList.execute(uid);
	}
	
	private class GetPicList extends AsyncTask<String, Void, ImageList> {
		private Exception mException;
		@Override
		protected void onPreExecute() {

		}
		@Override
		protected ImageList doInBackground(String... params) {
			AppApi api = ((ZalvavikApplication) getApplication())
					.getAppApi();
			ImageList imageList = null;
			try {
				// Failures are held in mException instead of being thrown, so that onPostExecute
				// can report them on the main thread.
				imageList = api.httpsGetImageList(params[0]);
			} catch (Exception e) {
				mException = e;
			}
			return imageList;
		}
		@Override
		protected void onPostExecute(ImageList il) {
			if (isCancelled()) {
				return;
			}
			if (mException != null) {
				ExceptionUtil.ToastReasonForFailure(ImageDetailActivity.this,
						mException);
				return;
			}
			// An unreadable (e.g. empty) reply gives null without an exception.
			if (il == null || !"000000".equals(il.getInfocode())) {
				return;
			}
			Log.d(TAG+"~~~~~~~~~~~~~~", il.toString());
			if (il != null) {
				@SuppressWarnings("unchecked")
				List<String> imageUrls = Arrays.asList(il.getResult());
				mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), imageUrls);
				mPager.setAdapter(mAdapter);
				// Keeps two pages alive on each side of the current one, so nearby images are
				// already built when the user swipes to them.
				mPager.setOffscreenPageLimit(2);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				// Without the extra the pager stays on its first page; ViewPager clamps an index
				// past the last page to the last one.
				final int extraCurrentItem = getIntent().getIntExtra(EXTRA_IMAGE, -1);
				if (extraCurrentItem != -1) {
					mPager.setCurrentItem(extraCurrentItem);
				}
			}
		}
	}

	private class ImagePagerAdapter extends FragmentStatePagerAdapter {
		private final List<String> ivList;

		public ImagePagerAdapter(FragmentManager fm, List<String> ivList) {
			super(fm);
			this.ivList = ivList;
		}

		@Override
		public int getCount() {
			return ivList.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Fragments are made on demand for each position, and FragmentStatePagerAdapter may
			// destroy them and rebuild them from saved state as the user pages.
			String content = ivList.get(position);
			return ImageDetailFragment.newInstance(content);
		}
	}
}
