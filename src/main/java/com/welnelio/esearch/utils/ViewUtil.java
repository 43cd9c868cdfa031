/*
 * Tests whether a touch's raw screen coordinates fall inside a view's on-screen bounds, edges
 * included.
 */
package com.welnelio.esearch.utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * 视图工具
 */
public class ViewUtil {

	/**
	 * 触点是否落在视图的屏幕范围内
	 */
	public static boolean inRangeOfView(View view, MotionEvent ev) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		int x = location[0];
		int y = location[1];
		// Raw coordinates are screen-relative, like getLocationOnScreen; for example, a view at
		// (10,20) sized 100x50 accepts x from 10 to 110.
		return ev.getRawX() >= x && ev.getRawX() <= x + view.getWidth()
				&& ev.getRawY() >= y && ev.getRawY() <= y + view.getHeight();
	}
}
