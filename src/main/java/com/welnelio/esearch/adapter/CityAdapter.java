/*
 * Backs an alphabetical city list in which a letter header appears wherever the first letter of a
 * city's jianpin value changes. Hot cities are grouped under one label, and the first row is set
 * apart as the GPS row. The jianpin values are also copied into a static array, which
 * getPositionForSection scans to jump to a letter.
 */
package com.welnelio.esearch.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.welnelio.esearch.R;
import com.welnelio.esearch.model.CityModel;

import java.util.List;

public class CityAdapter extends BaseAdapter implements SectionIndexer {

	private Context mContext;
	private List<CityModel> list;
	/**
	 * Static, so all instances share it and it holds the values of the most recently constructed
	 * adapter.
	 */
	public static String[] mJianPins;
	private final String hotTag="热门城市";

	public CityAdapter(Context mContext, List<CityModel> list) {
		this.mContext = mContext;
		this.list = list;
		mJianPins = new String[list == null ? 0 : list.size()];
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				mJianPins[i] = list.get(i).getJP();
			}
		}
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

	@SuppressLint("DefaultLocale")
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		CityModel m = list.get(position);
		String jianPin = m.getJP();
		String tag=m.getTag();
		ViewHolder holder;
		if (view == null) {  
			view = LayoutInflater.from(mContext).inflate(
					R.layout.city_list_item,null);
			holder = new ViewHolder();
			holder.title = (TextView) view
					.findViewById(R.id.city_list_item_title);
			holder.name = (TextView) view
					.findViewById(R.id.city_list_item_name);
			holder.gps = (TextView) view.findViewById(R.id.gps);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.name.setText(m.getName());

		// Row 0 shows the gps view and never a header. Other rows keep the gps view's space by
		// making it INVISIBLE.
		if(position==0){
			holder.title.setVisibility(View.GONE);
			holder.gps.setVisibility(View.VISIBLE);
		}else{

			holder.gps.setVisibility(View.INVISIBLE);
			// Comparing with the previous row's first letter shows a header only on the first row
			// of each letter. For example, "bj" after "az" gets header "B", while "bd" after "bj"
			// gets none.
			String head = jianPin.substring(0, 1);
			String preHead = list.get(position - 1).getJP().substring(0, 1);
			if (!head.equals(preHead)) {
				holder.title.setVisibility(View.VISIBLE);
				// Rows tagged as hot cities show the tag text in place of the letter.
				if(tag.equals(hotTag)){
					holder.title.setText(tag);
				}else{
					holder.title.setText(head.toUpperCase());
				}
			} else {
				holder.title.setVisibility(View.GONE);
			}
		}

		return view;
	}

	public class ViewHolder {
		TextView title;
		TextView name;
		TextView gps;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public int getPositionForSection(int section) {
		// Returns the index of the first city whose upper-cased first jianpin character equals the
		// section code, so section 'B' matches "bj". Returns -1 when no city matches.
		for (int i = 0; i < mJianPins.length; i++) {
			String jianPin = mJianPins[i];
			char firstChar = jianPin.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}
}
