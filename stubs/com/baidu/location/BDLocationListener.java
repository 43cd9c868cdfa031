/*
 * Stand-in for the Baidu location SDK's BDLocationListener, so the app's code runs without the
 * vendor jar: the stand-in LocationClient calls it on the main thread with the location found,
 * or with null when no location could be had.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
