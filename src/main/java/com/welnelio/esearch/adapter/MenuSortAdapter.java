/*
 * Shows a fixed list of labels loaded once from a string array resource, each in the same
 * check-mark row layout, with one row marked as chosen. The public constructor uses sort_items
 * with row 0 chosen. The protected one lets a subclass load another array and start with nothing
 * chosen, as NearDistanceAdapter does by passing near_items and -1. setSelect updates the index
 * and redraws, and getView paints the matching row red with its mark visible and the rest grey.
 */
package com.welnelio.esearch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnelio.esearch.R;

/**
 * 排序菜单。显示 sort_items 的文字，页面按同一下标从 sort_value_items 取发给服务器的值。
 */
public class MenuSortAdapter extends BaseAdapter {

	private Context mContext;
	private String[] items;
	private int select;

	/** 默认选中第一项（默认排序） */
	public MenuSortAdapter(Context context) {
		this(context, R.array.sort_items, 0);
	}

	/**
	 * 显示文字数组 arrayId，开始时选中 select 项（-1 表示没有选中）
	 */
	protected MenuSortAdapter(Context context, int arrayId, int select) {
		this.mContext = context;
		// Read once here; the count and every label come from this array, so the list length
		// always equals the resource's item count.
		this.items = context.getResources().getStringArray(arrayId);
		this.select = select;
	}

	public void setSelect(int position) {
		this.select = position;
		notifyDataSetChanged();
	}

	/**
	 * 各排序方式的显示文字
	 */
	public String[] getSortItems() {
		return items;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.menu_list_i_check, null);
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.select = (ImageView) view.findViewById(R.id.select);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.name.setText(items[position]);
		// Both branches of setChecked run for every row, so a reused view never keeps the
		// highlight of the position it showed before.
		setChecked(holder.name, holder.select, position == select);
		return view;
	}

	/**
	 * 选中时文字为红色并显示标记，否则灰色文字、隐藏标记
	 */
	private void setChecked(TextView name, ImageView select, boolean checked) {
		if (checked) {
			name.setTextColor(mContext.getResources().getColor(R.color.main_red));
			select.setVisibility(View.VISIBLE);
		} else {
			name.setTextColor(mContext.getResources().getColor(R.color.text_grey));
			select.setVisibility(View.INVISIBLE);
		}
	}

	class ViewHolder {
		TextView name;
		ImageView select;
	}
}
