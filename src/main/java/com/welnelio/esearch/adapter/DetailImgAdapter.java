/*
 * Shows each picture name as a remote image by passing the url_get_new_image string plus the name
 * to ImageLoader. Loading is asynchronous and the list is read at each bind, so the rows appear
 * first and the images fill in later.
 */
package com.welnelio.esearch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welnelio.esearch.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 商户详情页顶部的图片列表。图片名是相对的，加上 url_get_new_image 前缀从服务器取。
 */
public class DetailImgAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> pics;

	public DetailImgAdapter(Context context, List<String> pics) {
		this.mContext = context;
		this.pics = pics;
	}

	@Override
	public int getCount() {
		return pics == null ? 0 : pics.size();
	}

	@Override
	public Object getItem(int position) {
		return pics.get(position);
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
					R.layout.detail_img_list_i, null);
			holder.img = (ImageView) view.findViewById(R.id.detail_img);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// The recycled ImageView is handed to ImageLoader on every bind, which ties it to the new
		// URL. A slower load started for an earlier row then does not land in this one.
		ImageLoader.getInstance().displayImage(
				mContext.getString(R.string.url_get_new_image)
						+ pics.get(position), holder.img);
		return view;
	}

	class ViewHolder {
		ImageView img;
	}
}
