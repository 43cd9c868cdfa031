/*
 * Fills the left column of a two-level category picker with first-level ChannelModel names and
 * highlights the row at select. setSelect stores the index and refreshes, so the page calls it
 * when a row is tapped. A null list gives zero rows.
 */
package com.welnelio.esearch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnelio.esearch.R;
import com.welnelio.esearch.model.ChannelModel;

import java.util.List;

/**
 * 新增商户选择分类：左栏一级分类。选中行白底，其余灰底。
 */
public class AddCategoryFirstAdapter extends BaseAdapter {

	private Context mContext;
	private List<ChannelModel> list;
	/** 开始时右栏显示第一个分类的子分类，所以默认选中第一行 */
	private int select = 0;

	public AddCategoryFirstAdapter(Context context, List<ChannelModel> list) {
		this.mContext = context;
		this.list = list;
	}

	/**
	 * Any int is accepted. An index outside the list highlights no row.
	 */
	public void setSelect(int position) {
		this.select = position;
		notifyDataSetChanged();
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
					R.layout.list_item_category, null);
			holder.name = (TextView) view.findViewById(R.id.tv_name);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.name.setText(list.get(position).getName());
		// Both branches set both the background and the text colour, so a recycled view never
		// keeps the previous row's highlight. Example: with select 2, row 2 is white with red
		// text, and rows 0, 1 and 3 are grey with black text.
		if (position == select) {
			view.setBackgroundResource(R.color.white);
			holder.name.setTextColor(mContext.getResources().getColor(
					R.color.main_red));
		} else {
			view.setBackgroundResource(R.color.boarder_grey);
			holder.name.setTextColor(mContext.getResources().getColor(
					R.color.text_black));
		}
		return view;
	}

	class ViewHolder {
		TextView name;
	}
}
