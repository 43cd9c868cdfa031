/*
 * Keeps all settings in one private preferences file: the chosen city, the last location, whether
 * the guide was seen and whether the app placed a call. It also offers generic string and integer
 * access by key. Every setter uses commit, so the value is written before the method returns,
 * blocking the calling thread while it writes.
 */
package com.welnelio.esearch.utils.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 偏好设置：所有值保存在同一个文件中，每个值一个键。
 */
public class SharedUtil {
	private static final String PREF_NAME = "esearch";

	private static final String CITY_NAME = "CITY_NAME";// 选择的城市名
	private static final String CITY_CODE = "CITY_CODE";// 选择的城市编码
	private static final String HAS_HELP = "HAS_HELP";// 是否看过新手引导
	private static final String LATITUDE = "LATITUDE";// 定位纬度
	private static final String LONGITUDE = "LONGITUDE";// 定位经度
	private static final String IS_114_DIAL = "IS_114_DIAL";// 是否由本应用拨出电话

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 取字符串，没有保存过时为 ""
	 */
	public static String getString(Context context, String key) {
		return getPreferences(context).getString(key, "");
	}

	/**
	 * Other classes also call this with their own keys, such as the remembered map package, so
	 * their keys must not clash with the constants here.
	 */
	public static void setString(Context context, String key, String value) {
		// commit returns a success flag, which is ignored here.
		getPreferences(context).edit().putString(key, value).commit();
	}

	/**
	 * The caller chooses the value returned when the key is absent.
	 */
	public static int getInteger(Context context, String key, int defValue) {
		return getPreferences(context).getInt(key, defValue);
	}

	public static void setInteger(Context context, String key, int value) {
		getPreferences(context).edit().putInt(key, value).commit();
	}

	public static boolean getHasHelp(Context context) {
		return getPreferences(context).getBoolean(HAS_HELP, false);
	}

	public static void setHasHelp(Context context, boolean hasHelp) {
		getPreferences(context).edit().putBoolean(HAS_HELP, hasHelp).commit();
	}

	/**
	 * Latitude and longitude are stored as strings, and this class has only setters for them.
	 */
	public static void setLatitude(Context context, String latitude) {
		setString(context, LATITUDE, latitude);
	}

	public static void setLongitude(Context context, String longitude) {
		setString(context, LONGITUDE, longitude);
	}

	public static void setCityName(Context context, String cityName) {
		setString(context, CITY_NAME, cityName);
	}

	public static void setCityCode(Context context, String cityCode) {
		setString(context, CITY_CODE, cityCode);
	}

	/**
	 * Returns "" when no city has been chosen, and ChannelUtils sends that value as it is.
	 */
	public static String getCityCode(Context context) {
		return getString(context, CITY_CODE);
	}

	public static boolean getIS_114_DIAL(Context context) {
		return getPreferences(context).getBoolean(IS_114_DIAL, false);
	}

	public static void setIS_114_DIAL(Context context, boolean is114Dial) {
		getPreferences(context).edit().putBoolean(IS_114_DIAL, is114Dial)
				.commit();
	}
}
