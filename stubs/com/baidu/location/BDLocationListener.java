/*
 * Stand-in for the Baidu location SDK's BDLocationListener (a device service that cannot be had
 * here): LocationClient calls it on the main thread with each fix, or with a failed one.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
