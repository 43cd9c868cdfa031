package com.welnelio.esearch.adapter;

import android.content.Context;

import com.welnelio.esearch.R;

/**
 * 附近菜单右栏：距离。显示 near_items 的文字，页面按同一下标从 near_value_items 取半径。
 * 当前距离由页面用 setSelect 设置，开始时没有选中。
 */
public class NearDistanceAdapter extends MenuSortAdapter {

	public NearDistanceAdapter(Context context) {
		super(context, R.array.near_items, -1);
	}

	/**
	 * 各距离的显示文字
	 */
	public String[] getNearItems() {
		return getSortItems();
	}
}
