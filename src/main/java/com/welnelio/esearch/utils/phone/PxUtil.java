/*
 * Converts dip to pixels by screen density, rounding half up: 3 dip at density 1.5 gives 4.5 + 0.5
 * = 5 px.
 */
package com.welnelio.esearch.utils.phone;

import android.content.Context;

/**
 * 尺寸换算
 */
public class PxUtil {

	/**
	 * dip 转为像素
	 */
	public static int dip2px(Context context, int dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dip * scale + 0.5f);
	}
}
