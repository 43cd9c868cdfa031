/*
 * Stand-in for the eShore usage statistics SDK (it timed the app's use and reported it): this
 * stand-in records nothing and sends nothing, so the app's code runs.
 */
package com.eshore.network.stat;

import android.content.Context;

public class NetStat {

	public static void init(Context context, short type, int mode) {
	}

	public static void onResumePage() {
	}

	public static void onPausePage(String page) {
	}

	public static void exit() {
	}
}
