/*
 * Turns each RecruitModel in the list into a recruit_item row, copying job, release time, pay and
 * company name into four TextViews. Views are inflated only when none is recycled, and the holder
 * in the tag saves repeated findViewById lookups. Since the list is held by reference, appending
 * to it and calling notifyDataSetChanged is enough to show new rows.
 */
package com.welnelio.esearch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnelio.esearch.R;
import com.welnelio.esearch.model.RecruitModel;

import java.util.List;

/**
 * 招聘信息列表：职位、发布时间、薪资、招聘单位。
 */
public class RecruitAdapter extends BaseAdapter {

	private Context mContext;
	/** 与页面共用同一个列表，翻页后页面追加数据并刷新 */
	private List<RecruitModel> list;

	public RecruitAdapter(Context context, List<RecruitModel> list) {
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
			view = LayoutInflater.from(mContext).inflate(R.layout.recruit_item,
					null);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.time = (TextView) view.findViewById(R.id.time);
			holder.money = (TextView) view.findViewById(R.id.money);
			holder.name = (TextView) view.findViewById(R.id.name);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// All four fields are set on every call, so a reused row never keeps text from another
		// posting.
		RecruitModel model = list.get(position);
		holder.title.setText(model.getJob());
		holder.time.setText(model.getReleaseTime());
		holder.money.setText(model.getPay());
		holder.name.setText(model.getCompanyName());
		return view;
	}

	class ViewHolder {
		TextView title;// 职位
		TextView time;// 发布时间
		TextView money;// 薪资
		TextView name;// 招聘单位
	}
}
