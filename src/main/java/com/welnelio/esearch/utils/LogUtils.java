/*
 * Writes debug and error log lines only in debug builds, using a fixed tag unless the caller
 * passes one.
 */
package com.welnelio.esearch.utils;

import android.util.Log;

import com.welnelio.esearch.BuildConfig;

/**
 * 日志：只在调试版输出
 */
public class LogUtils {

	private static final String TAG = "esearch";

	/**
	 * Read once from the generated build flag when the class loads.
	 */
	private static boolean isDebug = BuildConfig.DEBUG;

	public static void d(String msg) {
		if (isDebug) {
			Log.d(TAG, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (isDebug) {
			Log.d(tag, msg);
		}
	}

	public static void e(String msg) {
		if (isDebug) {
			Log.e(TAG, msg);
		}
	}
}
