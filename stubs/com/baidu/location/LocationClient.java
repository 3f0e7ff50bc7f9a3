/*
 * Stand-in for the Baidu location SDK's LocationClient (a device service that cannot be had
 * here). start() reports, once, the device's last known position from
 * android.location.LocationManager (GPS provider when the option allows it, then network; a
 * Robolectric run can set one through ShadowLocationManager), or a failed fix
 * (TypeCriteriaException). Listeners are called on the main thread.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;

	private final Runnable mFix = new Runnable() {
		@Override
		public void run() {
			if (!mStarted) {
				return;
			}
			BDLocation location = locate();
			for (BDLocationListener l : new ArrayList<BDLocationListener>(mListeners)) {
				l.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
		mContext = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option != null ? option : new LocationClientOption();
	}

	/** Starts the client; its fix follows on the main thread. */
	public void start() {
		if (!mStarted) {
			mStarted = true;
			mHandler.post(mFix);
		}
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacks(mFix);
	}

	/**
	 * Reads only the position the device already holds and asks no provider for a new one, whereas
	 * the SDK works the position out itself through its own positioning service.
	 */
	private BDLocation locate() {
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
		for (String provider : providers) {
			if (lm == null || (LocationManager.GPS_PROVIDER.equals(provider) && !mOption.openGps)) {
				continue;
			}
			Location loc;
			try {
				loc = lm.getLastKnownLocation(provider);
			} catch (SecurityException | IllegalArgumentException e) {
				loc = null;
			}
			if (loc != null) {
				BDLocation bd = new BDLocation(LocationManager.GPS_PROVIDER.equals(provider)
						? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation,
						loc.getLatitude(), loc.getLongitude());
				if ("all".equals(mOption.addrType)) {
					fillAddress(bd, loc);
				}
				return bd;
			}
		}
		return new BDLocation();
	}

	/** The address from the device's Geocoder, when it has one for the fix. */
	@SuppressWarnings("deprecation")
	private void fillAddress(BDLocation bd, Location loc) {
		try {
			if (!Geocoder.isPresent()) {
				return;
			}
			List<Address> list = new Geocoder(mContext, Locale.getDefault())
					.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
			if (list != null && !list.isEmpty()) {
				Address a = list.get(0);
				bd.setAddress(a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null, a.getLocality());
			}
		} catch (Exception e) {
			// no address: the fix stands without one
		}
	}
}
