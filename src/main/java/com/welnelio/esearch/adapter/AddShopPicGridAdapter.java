/*
 * Shows one decoded local image per grid cell for the add-business form. The list of paths is held
 * by the page, and getCount and getView read it each time. No bitmap is kept, so a cell that
 * scrolls back into view decodes its file again.
 */
package com.welnelio.esearch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welnelio.esearch.R;
import com.welnelio.esearch.utils.ImageUtil;

import java.util.List;

/**
 * 新增商户的图片网格：每格一张本地图片（拍照或相册选取的文件路径）。
 */
public class AddShopPicGridAdapter extends BaseAdapter {

	private Context mContext;
	/** 与页面共用同一个列表，页面增删后调用 notifyDataSetChanged 即可 */
	private List<String> list;

	public AddShopPicGridAdapter(Context context, List<String> list) {
		this.mContext = context;
		this.list = list;
	}

	/**
	 * 清空全部图片（提交成功后重置表单时调用）
	 */
	public void clearDatas() {
		// A null list is skipped, but the refresh still runs. Because the list is shared, clearing
		// it also empties the page's own list.
		if (list != null) {
			list.clear();
		}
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
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.add_shop_pic_grid_item, null);
			holder.pic = (ImageView) view
					.findViewById(R.id.add_shop_pic_grid_i_pic);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// 按缩小后的尺寸解码，避免大照片占用太多内存
		holder.pic.setImageBitmap(ImageUtil.decodeBitmap(list.get(position)));
		return view;
	}

	class ViewHolder {
		ImageView pic;
	}
}
