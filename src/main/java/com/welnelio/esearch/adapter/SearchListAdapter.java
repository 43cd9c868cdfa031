/*
 * Binds DetailModel search results to search_list_i rows, each showing a logo, name, first phone
 * number, space-free address, formatted distance and a dial button. Logos depend on two static
 * tables keyed by the trimmed first category. When an icon URL exists, the category picks the
 * placeholder options used while the remote image loads or if it fails. Without a URL, the
 * category picks a bundled drawable directly. A dial tap first notifies an optional CallListener,
 * then passes the number and a converted ScoreModel to PhoneUtil.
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
import com.welnelio.esearch.model.DetailModel;
import com.welnelio.esearch.model.ScoreModel;
import com.welnelio.esearch.utils.StringUtil;
import com.welnelio.esearch.utils.data.DBUtil;
import com.welnelio.esearch.utils.phone.PhoneUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索页 列表adapter
 */
public class SearchListAdapter extends BaseAdapter {

	private CallListener mCallListener;

	/**
	 * Lets the host react to a dial tap. It receives the full phone string, including any numbers
	 * after a ';'.
	 */
	public static interface CallListener {
		public void call(String phone);
	}

	/** 加载本地模式图片id
	 * 美食
	 * 酒店
	 * 休闲娱乐
	 * 购物
	 * 医疗保健
	 * 工商
	 * 生活服务
	 * 结婚
	 * 爱车
	 * 教育培训
	 */
	public static final int[] PIC_ARRAY = { R.drawable.meishi,
			R.drawable.jiudian, R.drawable.xiuxianyule, R.drawable.gouwu,
			R.drawable.yiliaobaojian, R.drawable.gongshang,
			R.drawable.shenghuofuwu, R.drawable.yinhang, R.drawable.aiche,
			R.drawable.jiaoyu };

	// 在线模式图片的option
	private static final Map<String, DisplayImageOptions> mDefaultIconOptionHashmap = new HashMap<String, DisplayImageOptions>();
	static {
		// Builds one option set per PIC_ARRAY entry, using that drawable for the loading,
		// empty-URI and failure states, with memory and disk caching. Index i here matches index i
		// in PIC_ARRAY, and the ten puts below depend on that order.
		DisplayImageOptions[] optionsArray = new DisplayImageOptions[PIC_ARRAY.length];
		for (int i = 0; i < optionsArray.length; i++) {
			optionsArray[i] = new DisplayImageOptions.Builder()
					.showImageOnLoading(PIC_ARRAY[i])
					.showImageForEmptyUri(PIC_ARRAY[i])
					.showImageOnFail(PIC_ARRAY[i]).cacheInMemory(true)
					.cacheOnDisk(true).build();
		}
		mDefaultIconOptionHashmap.put("美食", optionsArray[0]);
		mDefaultIconOptionHashmap.put("酒店", optionsArray[1]);
		mDefaultIconOptionHashmap.put("休闲娱乐", optionsArray[2]);
		mDefaultIconOptionHashmap.put("购物", optionsArray[3]);
		mDefaultIconOptionHashmap.put("医疗保健", optionsArray[4]);
		mDefaultIconOptionHashmap.put("工商", optionsArray[5]);
		mDefaultIconOptionHashmap.put("生活服务", optionsArray[6]);
		mDefaultIconOptionHashmap.put("结婚", optionsArray[7]);
		mDefaultIconOptionHashmap.put("爱车", optionsArray[8]);
		mDefaultIconOptionHashmap.put("教育培训", optionsArray[9]);
	}

	// 本地模式图片id map
	private static final Map<String, Integer> mDefaultIconHashmap = new HashMap<String, Integer>();
	static {
		// Uses the same category keys as the options map but maps them straight to drawable ids,
		// for rows with no icon URL. Both maps must keep their keys aligned with the PIC_ARRAY
		// order.
		mDefaultIconHashmap.put("美食", PIC_ARRAY[0]);
		mDefaultIconHashmap.put("酒店", PIC_ARRAY[1]);
		mDefaultIconHashmap.put("休闲娱乐", PIC_ARRAY[2]);
		mDefaultIconHashmap.put("购物", PIC_ARRAY[3]);
		mDefaultIconHashmap.put("医疗保健", PIC_ARRAY[4]);
		mDefaultIconHashmap.put("工商", PIC_ARRAY[5]);
		mDefaultIconHashmap.put("生活服务", PIC_ARRAY[6]);
		mDefaultIconHashmap.put("结婚", PIC_ARRAY[7]);
		mDefaultIconHashmap.put("爱车", PIC_ARRAY[8]);
		mDefaultIconHashmap.put("教育培训", PIC_ARRAY[9]);
	}

	// 搜索结果列表
	private List<DetailModel> list;
	private Context mContext;
	// 默认图片加载选项
	private DisplayImageOptions mDefaultOption;

	public SearchListAdapter(Context context, List<DetailModel> list) {
		this.mContext = context;
		this.list = list;
		// Fallback options for categories missing from the options map, showing the generic detail
		// image in every placeholder state.
		mDefaultOption = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.detail_default_img)
				.showImageForEmptyUri(R.drawable.detail_default_img)
				.showImageOnFail(R.drawable.detail_default_img)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	public void setData(List<DetailModel> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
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
		final DetailModel model = list.get(position);

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.search_list_i, null);
			holder.logo = (ImageView) convertView
					.findViewById(R.id.search_list_i_logo);
			holder.name = (TextView) convertView
					.findViewById(R.id.search_list_i_name);
			holder.number = (TextView) convertView
					.findViewById(R.id.search_list_i_number);
			holder.zone = (TextView) convertView
					.findViewById(R.id.search_list_i_zone);
			holder.distance = (TextView) convertView
					.findViewById(R.id.search_list_i_distance);
			holder.call = (ImageView) convertView
					.findViewById(R.id.search_list_i_call);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 设置logo(考虑新老logo两种情况)
		String iconUrl = model.getIconUrl();
		if (!StringUtil.isEmpty(iconUrl)) {
			// The category is trimmed before lookup, so surrounding spaces still match.
			// getFirstCategory must not be null, or trim throws. The remote address is the
			// url_get_new_image string followed by the icon path.
			DisplayImageOptions options = mDefaultIconOptionHashmap.get(model
					.getFirstCategory().trim());
			if (options == null)
				options = mDefaultOption;
			ImageLoader.getInstance().displayImage(
					mContext.getString(R.string.url_get_new_image) + iconUrl,
					holder.logo, options);
		} else {
			Integer picId = mDefaultIconHashmap.get(model.getFirstCategory()
					.trim());
			// An unknown category with no icon URL gets list_default_logo.
			if (picId == null)
				holder.logo.setImageResource(R.drawable.list_default_logo);
			else
				holder.logo.setImageResource(picId);
		}
		// 设置电话
		final String number = model.getPhone();
		holder.name.setText(model.getName());
		if (!StringUtil.isEmpty(number)) {
			// Only the text before the first ';' is shown, e.g. "A;B" displays "A". The click
			// handler still dials with the whole string.
			if (number.contains(";")) {
				holder.number.setText(number.split(";")[0]);
			} else {
				holder.number.setText(number);
			}
		} else {
			// 复用的行不能显示上一条的电话
			holder.number.setText("");
		}

		// 设置地址
		holder.zone.setText(model.getAddress().replace(" ", ""));
		// 设置距离
		holder.distance.setText(StringUtil.formatShopDistance(model
				.getDistance()));
		// 设置拨打电话
		holder.call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener runs before dialing, and dialing happens whether or not a listener
				// is set.
				if (mCallListener != null)
					mCallListener.call(number);
				// The row's DetailModel is converted to a ScoreModel, with null as the first
				// argument, and passed with the number to PhoneUtil.DialUtil.
				ScoreModel sm = DBUtil.modelToScoreModel(null, model);
				PhoneUtil.DialUtil(mContext, number, sm);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView logo;// 商户logo
		TextView name;// 商户名
		TextView number;// 电话
		TextView zone;// 地址
		TextView distance;// 距离
		ImageView call;// 拨打按钮
	}

	/**
	 * Rows already on screen also use the new listener, since each click reads the field when it
	 * happens.
	 */
	public void setCallListener(CallListener callListener) {
		this.mCallListener = callListener;
	}

}
