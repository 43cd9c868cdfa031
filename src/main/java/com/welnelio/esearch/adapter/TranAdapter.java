/*
 * Turns each TranModel in the list into a tran_item row, copying title, release time, price and
 * company name into four TextViews. A row is inflated only when no recycled view is offered, and
 * the holder kept in the tag avoids repeated findViewById lookups. Because the list is held by
 * reference, adding items and calling notifyDataSetChanged shows them without a new adapter.
 */
package com.welnelio.esearch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnelio.esearch.R;
import com.welnelio.esearch.model.TranModel;

import java.util.List;

/**
 * 交易信息列表：标题、发布时间、价格、发布单位。
 */
public class TranAdapter extends BaseAdapter {

	private Context mContext;
	/** 与页面共用同一个列表，翻页后页面追加数据并刷新 */
	private List<TranModel> list;

	public TranAdapter(Context context, List<TranModel> list) {
		this.mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list reads as zero rows, so nothing below is asked for.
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
			view = LayoutInflater.from(mContext).inflate(R.layout.tran_item,
					null);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.time = (TextView) view.findViewById(R.id.time);
			holder.price = (TextView) view.findViewById(R.id.price);
			holder.name = (TextView) view.findViewById(R.id.name);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// All four fields are set on every call, so a reused row never keeps text from another
		// listing.
		TranModel model = list.get(position);
		holder.title.setText(model.getTitle());
		holder.time.setText(model.getRelTime());
		holder.price.setText(model.getPrice());
		holder.name.setText(model.getComName());
		return view;
	}

	class ViewHolder {
		TextView title;// 标题
		TextView time;// 发布时间
		TextView price;// 价格
		TextView name;// 发布单位
	}
}
