/*
 * The Application subclass. onCreate stores the instance for the static getters and sets up the
 * image loader before any screen can display an image. AppApi is built once, on first use, from an
 * HTTP API and a local API. Activities added with addActivity stay in a list until exit finishes
 * them all.
 */
package net.zalvavik;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

import net.zalvavik.DBProvider.DataHelper;
import net.zalvavik.android.lib.util.commons.CommonApplication;
import net.zalvavik.appcommons.loader.ImageLoaderUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The app's Application: keeps the open activities, builds the one AppApi the screens use and
 * gives access to the city data and the image loader.
 */
public class ZalvavikApplication extends CommonApplication {

	private static ZalvavikApplication instance;

	private final List<Activity> activityList = new LinkedList<Activity>();

	private AppApi mAppApi;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set only in onCreate, so getInstance and getDataHelper give null, or pass null on, if
		// they are called before the application is created.
		instance = this;
		ImageLoaderUtils.setInstance(this);
		// ImageLoader must be initialised before displayImage is called, as ImageDetailFragment
		// does.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static ZalvavikApplication getInstance() {
		return instance;
	}

	public static DataHelper getDataHelper() {
		return DataHelper.getInstance(instance);
	}

	public static ImageLoader getImageLoader() {
		return ImageLoader.getInstance();
	}

	/** Built on first use. */
	public synchronized AppApi getAppApi() {
		if (mAppApi == null) {
			// The false flag and both APIs are fixed here, so every caller of getAppApi shares
			// this one AppApi.
			mAppApi = new AppApi(AppApi.createHttpApi(false, this), AppApi.createLocalApi(this));
		}
		return mAppApi;
	}

	public void addActivity(Activity activity) {
		// Activities stay in the list until exit; finishing one on its own does not remove it.
		activityList.add(activity);
	}

	/** Finishes every activity added so far. */
	public void exit() {
		// Finishes in the order the activities were added, then empties the list so a later exit
		// does not finish them again.
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
