/*
 * Small string helpers: blank checks, null-to-empty conversion, shop distance formatting, the
 * app's version name, and turning a picked image Uri into a file path through the media store.
 */
package com.welnelio.esearch.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.Locale;

/**
 * 字符串工具
 */
public class StringUtil {

	/**
	 * null、空串或只有空白时为 true
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * null 转为空串
	 */
	public static String checkNullString(String str) {
		return str == null ? "" : str;
	}

	/**
	 * 商家距离（米）的显示：不足 1000 米如 "350m"，否则保留一位小数如 "1.2km"
	 */
	public static String formatShopDistance(double distance) {
		if (distance < 1000) {
			// The cast truncates, so 999.9 becomes "999m" rather than being rounded up.
			return (int) distance + "m";
		}
		// Locale.US keeps a dot as the decimal separator; for example 1234 becomes 1.234 and
		// prints as "1.2km".
		return String.format(Locale.US, "%.1fkm", distance / 1000);
	}

	/**
	 * 应用的版本名
	 */
	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Gives an empty string instead of null if the package lookup fails.
			return "";
		}
	}

	/**
	 * 相册选图返回的 Uri 转为文件路径：content:// 读取媒体库的 DATA 列，file:// 取其路径；提供方没有路径时为 null
	 */
	public static String getPathOfUri(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		// A file Uri already holds the path, so no query is needed.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, proj, null,
				null, null);
		if (cursor != null) {
			int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			// The index >= 0 check covers providers that have no DATA column; path then stays
			// null.
			if (cursor.moveToFirst() && index >= 0) {
				path = cursor.getString(index);
			}
			cursor.close();
		}
		return path;
	}
}
