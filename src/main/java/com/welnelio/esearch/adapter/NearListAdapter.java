/*
 * Shows the labels of near_list_items as plain rows and marks the chosen one by background colour
 * instead of a check mark: white for the selected position, boarder_grey for the rest. The
 * starting choice comes from the constructor and later ones from setSelect, which redraws the
 * list.
 */
package com.welnelio.esearch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnelio.esearch.R;

/**
 * 附近菜单左栏：按距离或按行政区（near_list_items）。选中行白底，其余灰底。
 */
public class NearListAdapter extends BaseAdapter {

	private Context mContext;
	private String[] items;
	private int select;

	/**
	 * @param select
	 *            选中的一项：0 距离，1 行政区
	 */
	public NearListAdapter(Context context, int select) {
		this.mContext = context;
		this.select = select;
		items = context.getResources().getStringArray(R.array.near_list_items);
	}

	public void setSelect(int position) {
		this.select = position;
		notifyDataSetChanged();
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
			view = LayoutInflater.from(mContext).inflate(R.layout.menu_list_i,
					null);
			holder.name = (TextView) view.findViewById(R.id.name);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.name.setText(items[position]);
		// Every row gets a background in one branch or the other, so a reused view never keeps the
		// colour of the row it showed before; with select 1, row 0 ends up grey and row 1 white.
		if (position == select) {
			view.setBackgroundResource(R.color.white);
		} else {
			view.setBackgroundResource(R.color.boarder_grey);
		}
		return view;
	}

	class ViewHolder {
		TextView name;
	}
}
