/*
 * Binds ChannelModel rows with a name, a description line and an icon. A non-empty icon name
 * becomes a remote URL built from url_get_new_image and is loaded by ImageLoader; otherwise a
 * bundled drawable is set directly. The list is read at each bind, and a null list gives no rows.
 */
package com.welnelio.esearch.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnelio.esearch.R;
import com.welnelio.esearch.model.ChannelModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 频道列表：图标、名称和前几个子频道的名称。
 */
public class HomeChannelListAdapter extends BaseAdapter {

	private Context mContext;
	private List<ChannelModel> list;

	public HomeChannelListAdapter(Context context, List<ChannelModel> list) {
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
					R.layout.home_class_list_i, null);
			holder.img = (ImageView) view.findViewById(R.id.class_list_i_img);
			holder.name = (TextView) view.findViewById(R.id.class_list_i_name);
			holder.descrption = (TextView) view
					.findViewById(R.id.class_list_i_descrption);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		ChannelModel model = list.get(position);
		holder.name.setText(model.getName());
		// The sub-channel line comes straight from the model's getDecription.
		holder.descrption.setText(model.getDecription());
		// 频道图标是服务器上的图片名，没有时显示默认图标，复用的行不会留着上一行的图标
		String icon = model.getIcon();
		// TextUtils.isEmpty treats null and "" the same, so both get the bundled icon.
		if (!TextUtils.isEmpty(icon)) {
			ImageLoader.getInstance().displayImage(
					mContext.getString(R.string.url_get_new_image) + icon,
					holder.img);
		} else {
			holder.img.setImageResource(R.drawable.home_class_img);
		}
		return view;
	}

	class ViewHolder {
		ImageView img;// 频道图标
		TextView name;// 频道名
		TextView descrption;// 子频道
	}
}
