/*
 * Binds a list of ResultItem search results to rows inflated from number_list_item, one row per
 * item. getView fills each row's text by looking up keys on the item, and shows or hides the card
 * image depending on the item's QYMP value.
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
import com.welnelio.esearch.model.ResultItem;

import java.util.ArrayList;

public class MyListAdapter extends BaseAdapter {
	private ArrayList<ResultItem> mResultList;
	private LayoutInflater mInflater;

	public MyListAdapter(Context context, ArrayList<ResultItem> resultList) {
		mInflater = LayoutInflater.from(context);
		mResultList = resultList;
	}

	/**
	 * The row count follows the list's current size, so the list passed to the constructor must
	 * not be null.
	 */
	public int getCount() {
		return mResultList.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (position < 0) {
			throw new AssertionError("tried to get a view out of range");
		}

		// 得到当前位置的item
		ResultItem item = mResultList.get(position);

		// A recycled row is reused as it is, and a new row is inflated only when none is offered;
		// every field is set again below, so values left from an earlier item are overwritten.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.number_list_item, null);
		}

		ViewHolder holder = new ViewHolder();

		holder.name = (TextView) convertView.findViewById(R.id.name);
		holder.name.setText(item.getValue("公司名称"));
		holder.address = (TextView) convertView.findViewById(R.id.address);
		holder.address.setText(item.getValue("地址"));
		holder.call = (TextView) convertView.findViewById(R.id.call);
		holder.call.setText(item.getValue("首查电话"));
		holder.card = (ImageView) convertView.findViewById(R.id.card);
		// Only the exact string "1" shows the card image; any other value, including null, hides
		// it with GONE so it takes no space.
		if("1".equals(item.getValue("QYMP"))){
			holder.card.setVisibility(View.VISIBLE);
			holder.card.setBackgroundResource(R.drawable.ico_namecard);
		}else{
			holder.card.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView address;
		TextView call;
		ImageView card;
	}
}
