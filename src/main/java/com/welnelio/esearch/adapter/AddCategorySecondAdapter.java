/*
 * Fills the right column of the category picker with second-level ChannelModel names. The selected
 * row is marked in red text, and every row keeps a white background. Because select starts at -1,
 * which matches no position, no row is red until setSelect is called. A null list gives zero rows.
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
 * 新增商户选择分类：右栏二级分类。选中行文字变红。
 */
public class AddCategorySecondAdapter extends BaseAdapter {

	private Context mContext;
	private List<ChannelModel> list;
	/** -1 表示还没有选中 */
	private int select = -1;

	public AddCategorySecondAdapter(Context context, List<ChannelModel> list) {
		this.mContext = context;
		this.list = list;
	}

	/**
	 * Refreshes at once, so the red mark moves to the new row. Passing -1 clears it.
	 */
	public void setSelect(int position) {
		this.select = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	/**
	 * 返回这一行的 ChannelModel
	 */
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
		// Set on every bind, whatever select is, because only the text colour marks the choice
		// here.
		view.setBackgroundResource(R.color.white);
		if (position == select) {
			holder.name.setTextColor(mContext.getResources().getColor(
					R.color.main_red));
		} else {
			holder.name.setTextColor(mContext.getResources().getColor(
					R.color.text_black));
		}
		return view;
	}

	class ViewHolder {
		TextView name;
	}
}
