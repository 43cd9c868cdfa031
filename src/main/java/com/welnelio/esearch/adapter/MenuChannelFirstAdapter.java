/*
 * Lists first-level channels in the left pane of the category menu, painting the row at select
 * white and the rest grey. One constructor starts with nothing selected and the other starts with
 * a given index. setSelect changes the index later and refreshes. Only the background marks the
 * choice, and it is set on every bind, so recycled rows are reset.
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
 * 分类菜单左栏：一级频道。选中行白底，其余灰底，与列表头“全部频道”一致。
 */
public class MenuChannelFirstAdapter extends BaseAdapter {

	private Context mContext;
	private List<ChannelModel> list;
	/** -1 表示没有选中（选的是“全部频道”） */
	private int select = -1;

	public MenuChannelFirstAdapter(Context context, List<ChannelModel> list) {
		this.mContext = context;
		this.list = list;
	}

	/**
	 * @param select
	 *            选中的一级频道下标
	 */
	public MenuChannelFirstAdapter(Context context, int select,
			List<ChannelModel> list) {
		this.mContext = context;
		// The index is stored as given. One beyond the list highlights no row.
		this.select = select;
		this.list = list;
	}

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
			view = LayoutInflater.from(mContext).inflate(R.layout.menu_list_i,
					null);
			holder.name = (TextView) view.findViewById(R.id.name);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.name.setText(list.get(position).getName());
		// Example: after setSelect(1), row 1 is white and every other row is grey. After
		// setSelect(-1), all rows are grey.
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
