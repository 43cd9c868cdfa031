/*
 * Lists DistrictModel names in the same check-mark row layout as the menu adapters, highlighting
 * the row whose index was last passed to setSelect. Nothing is highlighted until setSelect is
 * called, because the index starts at -1 and matches no position. The list is held by reference,
 * so getCount and getView read its current contents after each notifyDataSetChanged.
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
import com.welnelio.esearch.model.DistrictModel;

import java.util.List;

/**
 * 附近菜单：行政区列表（第一行是页面加的“全部行政区”）。
 */
public class NearDistrictAdapter extends BaseAdapter {

	private Context mContext;
	private List<DistrictModel> list;
	/** -1 表示没有选中 */
	private int select = -1;

	public NearDistrictAdapter(Context context, List<DistrictModel> list) {
		this.mContext = context;
		this.list = list;
	}

	/**
	 * Position 0 is simply the first entry of the list, whatever the page placed there.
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
		// Only when no recycled view is offered is the row inflated and its name and mark views
		// stored in the holder.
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
		// The comparison runs for every row, so setChecked resets colour and mark on reused views
		// as well as new ones.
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
