/*
 * Wraps Android telephony and intent calls: it reads subscriber, line-number and device
 * identifiers from TelephonyManager, reports the build model and display strings, and starts a
 * "tel:" intent. callTel picks the intent by comparing getModel() with one model string; getModel
 * returns "XT800" when Build.MODEL is null or "sdk", so that comparison never runs on null.
 */
package com.welnelio.esearch.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * 手机工具类
 * 
 */
public class PhoneUtil {
	/**
	 * 获得手机imsi
	 * 
	 * @param context
	 * @return
	 */
	public static String getImsi(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = telephonyManager.getSubscriberId();
		return imsi;
	}

	/**
	 * 获得手机号码
	 * 
	 * @param context
	 * @return
	 */
	public static String getMdn(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String mdn = telephonyManager.getLine1Number();
		return mdn;
	}

	/**
	 * 获得手机esn
	 * 
	 * @param context
	 * @return
	 */
	public static String getEsn(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String esn = tm.getDeviceId();
		return esn;
	}

	/**
	 * 获取手机型号
	 * 
	 * @return
	 */
	public static String getModel() {
		String model = Build.MODEL;
		if (model == null || "sdk".equals(model)) {
			model = "XT800";
		}
		return model;
	}

	/**
	 * 获取手机ROM版本
	 * 
	 * @return
	 */
	public static String getRom() {
		String rom = Build.DISPLAY;
		return rom;
	}

	/**
	 * 调起打拨号界面
	 * 
	 * @param c
	 * @param number
	 */
	public static void dialPhone(Context c, String number) {
		// ACTION_DIAL only opens the dialer with the number filled in; the user still has to press
		// call.
		Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
				+ number));
		c.startActivity(callIntent);
	}

	/**
	 * 直接拨打电话
	 * 
	 * @param c
	 * @param number
	 */
	public static void callPhone(Context c, String number) {
		// ACTION_CALL places the call at once, and Android requires the CALL_PHONE permission for
		// it.
		Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ number));
		c.startActivity(callIntent);
	}

	/**
	 * 拨打电话
	 * 
	 * @param c
	 * @param number
	 */
	public static void callTel(Context c, String number) {
		// For example, model "LNV-Lenovo_A390e" goes through CALL_PRIVILEGED; every other model,
		// including the substituted "XT800", only opens the dialer.
		if (getModel().equals("LNV-Lenovo_A390e")) {
			callPhoneForLenovoA390E(c, number);
		} else {
			dialPhone(c, number);
		}
	}

	/**
	 * 通过CALL_PRIVILEGED拨打电话
	 * 
	 * @param context
	 * @param number
	 */
	public static void callPhoneForLenovoA390E(Context context, String number) {
		Intent callIntent = new Intent(
				"android.intent.action.CALL_PRIVILEGED", Uri.parse("tel:"
						+ number));
		context.startActivity(callIntent);
	}
}
