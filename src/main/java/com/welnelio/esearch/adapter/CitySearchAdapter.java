/*
 * Shows the names of CityModel search results, one per row. The list is set only in the
 * constructor. To show new results, the page must build a new adapter or change the same list and
 * refresh.
 */
package com.welnelio.esearch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnelio.esearch.R;
import com.welnelio.esearch.model.CityModel;

import java.util.List;

/**
 * 城市简拼搜索结果列表。列表可以为 null（还没有输入时），此时没有行。
 */
public class CitySearchAdapter extends BaseAdapter {

	private Context mContext;
	private List<CityModel> list;

	public CitySearchAdapter(Context context, List<CityModel> list) {
		this.mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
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
					R.layout.city_search_item, null);
			holder.name = (TextView) view
					.findViewById(R.id.city_search_item_name);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Only the name is shown. getItem returns the whole CityModel for click handlers.
		holder.name.setText(list.get(position).getName());
		return view;
	}

	class ViewHolder {
		TextView name;
	}
}
