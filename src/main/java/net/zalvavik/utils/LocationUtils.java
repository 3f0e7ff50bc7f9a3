/*
 * Wraps a LocationClient. The constructor builds the option and registers a listener,
 * requestLocation applies the option and starts the client, and each result reaches the listener
 * through onReceiveLocation. Only GPS and network fixes pass through; any other result reaches the
 * caller as null. With stopAfterFix the client stops at the first result; otherwise every further
 * result is delivered as well.
 */
package net.zalvavik.utils;

import android.app.Application;
import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * Asks the location service for the device's position and hands the result to a
 * LocationFinishedListener: the fix, or null when the service could not locate.
 */
public class LocationUtils {

	private final LocationClient mLocationClient;
	private final LocationClientOption mOption;
	private final LocationFinishedListener mListener;
	private boolean mStopAfterFix;

	/**
	 * @param context  the caller
	 * @param application the client is bound to the application, so it outlives the caller
	 * @param option   how to locate; null for GPS allowed, Baidu coordinates and the address
	 * @param listener told of every fix
	 */
	public LocationUtils(Context context, Application application, LocationClientOption option,
			LocationFinishedListener listener) {
		mListener = listener;
		if (option == null) {
			option = new LocationClientOption();
			option.setOpenGps(true);
			option.setCoorType("bd09ll");
			option.setAddrType("all");
		}
		mOption = option;
		mLocationClient = new LocationClient(application);
		// Field initializers run before the constructor body, so mLocationListener is already set
		// when it is registered here.
		mLocationClient.registerLocationListener(mLocationListener);
	}

	/**
	 * Starts locating.
	 *
	 * @param stopAfterFix stop the client once the first result has come
	 */
	public void requestLocation(boolean stopAfterFix) {
		// Saved before start, so the first callback already sees the caller's choice.
		mStopAfterFix = stopAfterFix;
		mLocationClient.setLocOption(mOption);
		mLocationClient.start();
	}

	private final BDLocationListener mLocationListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Stops before notifying, so a listener that calls requestLocation again restarts a
			// stopped client.
			if (mStopAfterFix) {
				mLocationClient.stop();
			}
			// Only the GPS and network types count as located; for example, a null result or a
			// result with any other type, such as a failure code, is passed on as null.
			boolean located = location != null
					&& (location.getLocType() == BDLocation.TypeGpsLocation
							|| location.getLocType() == BDLocation.TypeNetWorkLocation);
			mListener.onLocationGeted(located ? location : null);
		}
	};
}
