package net.zalvavik.utils;

import com.baidu.location.BDLocation;

/**
 * Told once a location request of LocationUtils ends.
 */
public interface LocationFinishedListener {

	/** @param bdloc the fix, or null when no position could be had */
	void onLocationGeted(BDLocation bdloc);
}
