/*
 * Backs the right-hand column of the category menu: one row per ChannelModel in the caller's list,
 * showing its name, with at most one row highlighted. The page calls setSelect with a row index,
 * which stores it and calls notifyDataSetChanged so the list redraws. getView then compares each
 * position with that index, painting the match red with its mark shown and every other row grey.
 * Rows are inflated once and reused through a ViewHolder kept in the view's tag.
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
import com.welnelio.esearch.model.ChannelModel;

import java.util.List;

/**
 * 分类菜单右栏：二级频道。选中行文字变红并显示标记，与列表头“全部××”一致。
 */
public class MenuChannelSecondAdapter extends BaseAdapter {

	private Context mContext;
	private List<ChannelModel> list;
	/** 不在列表范围内的值（如 -1、1000）表示没有选中 */
	private int select = -1;

	public MenuChannelSecondAdapter(Context context, List<ChannelModel> list) {
		this.mContext = context;
		this.list = list;
	}

	/**
	 * @param select
	 *            选中的二级频道下标；1000 表示没有选中
	 */
	public MenuChannelSecondAdapter(Context context, List<ChannelModel> list,
			int select) {
		this.mContext = context;
		this.list = list;
		this.select = select;
	}

	/**
	 * Stores the index and triggers a redraw, with no bounds check, so any value that matches no
	 * position clears the highlight.
	 */
	public void setSelect(int position) {
		this.select = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView asks for no rows and never reaches getItem
		// or getView with it.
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
		// A null view means no recycled row is available; only then is the layout inflated and its
		// two children looked up.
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
		holder.name.setText(list.get(position).getName());
		// setChecked sets both colour and visibility in either branch, so a recycled row that was
		// highlighted before is reset when it shows another position.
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
