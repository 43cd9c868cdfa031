/*
 * Holds static helpers for reading the app's versionName, restarting its package through
 * ActivityManager, checking that a phone number is exactly eleven digits, and deciding from a
 * resource list of models whether the device may place calls. Failures in the first two are
 * printed and swallowed.
 */
package com.welnelio.esearch.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.welnelio.esearch.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 工具类
 * 
 */
public class Utils {
	/**
	 * 获得当前应用版本值versionName
	 * 
	 * @return 版本值
	 */
	public static String getCurrentVersion(Activity mActivity) {
		String mCurrentVersionName = "";

		PackageManager packageManager = mActivity.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(
					mActivity.getPackageName(), 0);
			// Appending "" turns a null versionName into the string "null". If the package is not
			// found, the empty string set above is returned.
			mCurrentVersionName = packageInfo.versionName + "";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return mCurrentVersionName;
	}

	/**
	 * 重启应用程序
	 * 
	 * @param mActivity
	 */
	public static void restartPackage(Activity mActivity) {
		ActivityManager am = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
		try {
			am.restartPackage(mActivity.getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 验证 手机号码是否有效
	 * 
	 * @param phoneNum
	 * @return
	 */
	public static boolean isValidPhoneNum(String phoneNum) {
		// matches() must cover the whole input, so "+8613800000000" or a number with spaces fails,
		// and only eleven plain digits pass.
		String phoneStr = "\\d{11}";
		Pattern pattern = Pattern.compile(phoneStr);
		Matcher matcher = pattern.matcher(phoneNum);
		return matcher.matches();
	}
	
	/**
	 * 根据手机型号判断是否使用拨打电话功能
	 * @param context
	 * boolean
	 */
	public static boolean isCall(Context context) {
		// 默认拨打电话
		boolean isCall = true;
		// Uses getModel(), so a null Build.MODEL is compared as "XT800". Any model listed in
		// call_phone_model gets false.
		String[] call_disable = context.getResources().getStringArray(R.array.call_phone_model);
		for (String model : call_disable) {
			if (PhoneUtil.getModel().equals(model)) {
				isCall = false;
				break;
			}
		}
		return isCall;
	}
}
