/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent, so the app's code runs without the
 * vendor jar: it takes the page, event and setting calls the app makes, and records and sends
 * nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void setDebugMode(boolean debug) {
	}

	public static void openActivityDurationTrack(boolean track) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}
}
