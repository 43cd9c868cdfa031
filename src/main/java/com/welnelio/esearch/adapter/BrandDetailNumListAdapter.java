/*
 * Lists a brand's phone numbers from maps keyed "name" and "number", optionally capped at max
 * rows. Only getCount applies the cap, so the ListView never asks getView for the later entries. A
 * missing key leaves its TextView empty, since setText(null) shows no text.
 */
package com.welnelio.esearch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnelio.esearch.R;

import java.util.List;
import java.util.Map;

/**
 * 品牌号码列表：每行号码的名称（键 "name"）和号码（键 "number"）。
 */
public class BrandDetailNumListAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, String>> list;
	/** 最多显示的行数，0 表示全部显示 */
	private int max;

	/**
	 * @param max
	 *            最多显示几行：详情页传 2 只显示前两个号码，全部号码页传 0
	 */
	public BrandDetailNumListAdapter(Context context,
			List<Map<String, String>> list, int max) {
		this.mContext = context;
		this.list = list;
		this.max = max;
	}

	@Override
	public int getCount() {
		if (list == null) {
			return 0;
		}
		// Examples with 5 numbers: max 2 gives 2 rows, and max 0 or a negative max gives all 5.
		// With 1 number, max 2 gives 1 row.
		if (max > 0 && list.size() > max) {
			return max;
		}
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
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
					R.layout.brand_number_list_i, null);
			holder.title = (TextView) view.findViewById(R.id.num_title);
			holder.number = (TextView) view.findViewById(R.id.num);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		Map<String, String> map = list.get(position);
		holder.title.setText(map.get("name"));
		holder.number.setText(map.get("number"));
		return view;
	}

	class ViewHolder {
		TextView title;// 号码名称
		TextView number;// 号码
	}
}
