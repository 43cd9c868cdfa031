/*
 * Produces one dot image per page for a count fixed at construction, drawing point_select at the
 * current index and point_nor elsewhere. setSelect moves the highlight and redraws. The items
 * carry no data, so getItem and getItemId both return the position itself.
 */
package com.welnelio.esearch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welnelio.esearch.R;

/**
 * 翻页指示点：每页一个点，当前页的点高亮。
 */
public class PointAdapter extends BaseAdapter {

	private Context mContext;
	private int size;
	/** 当前页，开始是第一页 */
	private int select = 0;

	/**
	 * @param size
	 *            页数
	 */
	public PointAdapter(Context context, int size) {
		this.mContext = context;
		this.size = size;
	}

	public void setSelect(int position) {
		this.select = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Fixed at construction; showing a different page count needs a new adapter.
		return size;
	}

	@Override
	public Object getItem(int position) {
		return position;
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
			view = LayoutInflater.from(mContext).inflate(R.layout.point_i, null);
			holder.img = (ImageView) view.findViewById(R.id.point_i_img);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Both images are set explicitly, so a recycled dot never keeps the highlighted image from
		// an earlier position.
		if (position == select) {
			holder.img.setImageResource(R.drawable.point_select);
		} else {
			holder.img.setImageResource(R.drawable.point_nor);
		}
		return view;
	}

	class ViewHolder {
		ImageView img;
	}
}
