/*
 * Shows each SecondCategoryModel as one row holding a title, an embedded ListView of its brands
 * and a "more" bar. Every bind gives the inner list a new BrandAdapter over that category's
 * brands. Tapping a brand opens BrandDetailActivity with that brand, and tapping "more" opens
 * BrandActivity with the whole category.
 */
package com.welnelio.esearch.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnelio.esearch.R;
import com.welnelio.esearch.activity.BrandActivity;
import com.welnelio.esearch.activity.BrandDetailActivity;
import com.welnelio.esearch.model.BrandModel;
import com.welnelio.esearch.model.SecondCategoryModel;

import java.util.List;

/**
 * 品牌二级界面Adapter
 */
public class SecondCategoryAdapter extends BaseAdapter {
	private Context mContext;
	private List<SecondCategoryModel> list;
	/** 列表限制大小 */
	private final int LIMIT_SIZE = 6;

	public SecondCategoryAdapter(Context mContext,
			List<SecondCategoryModel> list) {
		this.mContext = mContext;
		this.list = list;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.second_category_list_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView
					.findViewById(R.id.second_c_title);
			holder.list = (ListView) convertView
					.findViewById(R.id.second_c_list);
			holder.more = (RelativeLayout) convertView
					.findViewById(R.id.second_c_more);
			holder.moreTxt = (TextView) convertView
					.findViewById(R.id.second_c_more_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The model is read after the holder is resolved so fresh and recycled rows are filled the
		// same way; a null brand list throws on the size check below.
		final SecondCategoryModel model = list.get(position);
		final List<BrandModel> brandList = model.getList();
		// 设置更多是否显示
		if (brandList.size() <= LIMIT_SIZE) {
			holder.more.setVisibility(View.GONE);
		} else {
			holder.more.setVisibility(View.VISIBLE);
			holder.moreTxt.setText(model.getName());
		}
		// 只有一类时标题不显示
		boolean isLimit = false;
		// With a single category, the title and the "more" bar are both hidden and isLimit stays
		// false, overriding the size check above. With two or more categories, the title is shown
		// and BrandAdapter receives isLimit true. For example, one category with 7 brands still
		// hides "more", while two categories with 7 brands show it.
		if (list.size() > 1) {
			holder.title.setVisibility(View.VISIBLE);
			holder.title.setText(model.getName());
			isLimit = true;
		} else {
			holder.title.setVisibility(View.GONE);
			holder.more.setVisibility(View.GONE);
		}
		holder.list.setAdapter(new BrandAdapter(mContext, brandList, isLimit,
				holder.list));
		// This position indexes brandList in the inner list and hides the outer row position of
		// the same name.
		holder.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(mContext, BrandDetailActivity.class);
				i.putExtra("model", brandList.get(position));
				mContext.startActivity(i);
			}
		});

		holder.more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, BrandActivity.class);
				i.putExtra("model", model);
				mContext.startActivity(i);
			}
		});
		return convertView;
	}

	private class ViewHolder {
		TextView title, moreTxt;
		ListView list;
		RelativeLayout more;
	}
}
