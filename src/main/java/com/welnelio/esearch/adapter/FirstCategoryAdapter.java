/*
 * Binds FirstCategoryModel items to grid cells that show a name and an icon. ImageUtil turns the
 * icon name into a full local path, and ImageLoader loads it. The list is read at each getCount
 * and getView, and a null list gives an empty grid.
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
import com.welnelio.esearch.model.FirstCategoryModel;
import com.welnelio.esearch.utils.ImageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 首页的分类网格（附近、号码百事通）：图标和名称。
 * 图标是本地图片名（如 "nearby_bank"），从解压后的图片目录读取。
 */
public class FirstCategoryAdapter extends BaseAdapter {

	private Context mContext;
	private List<FirstCategoryModel> list;

	public FirstCategoryAdapter(Context context, List<FirstCategoryModel> list) {
		this.mContext = context;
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
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.first_category_list_item, null);
			holder.icon = (ImageView) view.findViewById(R.id.iv_icon);
			holder.name = (TextView) view.findViewById(R.id.tv_name);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		FirstCategoryModel model = list.get(position);
		holder.name.setText(model.getName());
		// Going through ImageLoader rather than decoding here reads the file off the main thread.
		ImageLoader.getInstance().displayImage(
				ImageUtil.getLocalPicFullPath(mContext, model.getIcon()),
				holder.icon);
		return view;
	}

	class ViewHolder {
		ImageView icon;
		TextView name;
	}
}
