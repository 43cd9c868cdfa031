/*
 * Binds BrandModel rows that show the name, the first number's label and the number, with a dial
 * button that builds a ScoreModel and calls PhoneUtil.Dial. The constructor stores the list and
 * the limit first, then for a nested ListView sets its height to fit every row. With isLimit set,
 * getCount stops at LIMIT_SIZE, and setListViewHeight measures only those rows.
 */
package com.welnelio.esearch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welnelio.esearch.R;
import com.welnelio.esearch.model.BrandModel;
import com.welnelio.esearch.model.ScoreModel;
import com.welnelio.esearch.utils.data.DBUtil;
import com.welnelio.esearch.utils.phone.PhoneUtil;

import java.util.List;

/**
 * 品牌列表adapter：名称、第一个号码的名称和号码、拨打按钮。
 * 用在品牌列表页，也嵌在二级分类每一组的列表里。
 */
public class BrandAdapter extends BaseAdapter {

	private Context mContext;
	private List<BrandModel> list;
	/** 是否限制行数 */
	private boolean isLimit;
	/** 列表限制大小 */
	private final int LIMIT_SIZE = 6;

	/**
	 * @param isLimit
	 *            true 时最多显示 LIMIT_SIZE 行
	 * @param listView
	 *            使用本adapter的列表。它嵌在另一个列表里时自己量不出全部行的高度，所以按全部行设置
	 *            它的高度；占满页面的列表（match_parent 或按权重分配高度）自己滚动，不设置
	 */
	public BrandAdapter(Context context, List<BrandModel> list,
			boolean isLimit, ListView listView) {
		this.mContext = context;
		this.list = list;
		this.isLimit = isLimit;
		// Must stay after the field assignments, because setListViewHeight calls getCount and
		// getView, which read list and isLimit.
		if (isNested(listView)) {
			setListViewHeight(listView);
		}
	}

	/**
	 * 列表不占满页面时视为嵌在另一个列表里。复用的行换上新adapter时高度已是上次设的值，
	 * 同样要重新设置，所以只排除 match_parent 和按权重分配高度这两种
	 */
	private boolean isNested(ListView listView) {
		// Null params mean the list is not yet in a layout, so no height is forced.
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		if (params == null
				|| params.height == ViewGroup.LayoutParams.MATCH_PARENT) {
			return false;
		}
		if (params instanceof LinearLayout.LayoutParams
				&& ((LinearLayout.LayoutParams) params).weight > 0) {
			return false;
		}
		return true;
	}

	/**
	 * 把列表的高度设为全部行高与分隔线之和
	 */
	private void setListViewHeight(ListView listView) {
		int count = getCount();
		int height = 0;
		for (int i = 0; i < count; i++) {
			// Inflates a fresh row for each position, without recycling, just to measure it. The
			// row is thrown away afterwards.
			View item = getView(i, null, listView);
			item.measure(View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
					.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height += item.getMeasuredHeight();
		}
		// Dividers sit only between rows. Example: 3 rows of 100 px with a 2 px divider give 300 +
		// 2 × 2 = 304, before the top and bottom padding is added.
		if (count > 1) {
			height += listView.getDividerHeight() * (count - 1);
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = height + listView.getPaddingTop()
				+ listView.getPaddingBottom();
		listView.setLayoutParams(params);
	}

	@Override
	public int getCount() {
		if (list == null) {
			return 0;
		}
		// Example: 10 brands with isLimit give 6 rows, while 4 brands give 4 rows either way.
		if (isLimit && list.size() > LIMIT_SIZE) {
			return LIMIT_SIZE;
		}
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
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		final BrandModel model = list.get(position);
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.brand_list_i,
					null);
			holder.name = (TextView) view.findViewById(R.id.brand_list_i_title);
			holder.numTitle = (TextView) view
					.findViewById(R.id.brand_list_i_num_title);
			holder.number = (TextView) view
					.findViewById(R.id.brand_list_i_number);
			holder.dial = (ImageView) view.findViewById(R.id.brand_list_i_dial);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.name.setText(model.getName());
		// getFirstTel 是号码的名称（如“客服电话”），getFirstNum 才是号码
		holder.numTitle.setText(model.getFirstTel());
		holder.number.setText(model.getFirstNum());
		// 每次绑定都重设监听，复用的行拨打的是本行的号码
		holder.dial.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The ScoreModel is built only when the button is tapped, from this row's model.
				// It goes to PhoneUtil with the number.
				ScoreModel sm = DBUtil.modelToScoreModel(model, null);
				PhoneUtil.Dial(mContext, model.getFirstNum(), sm);
			}
		});
		return view;
	}

	class ViewHolder {
		TextView name;// 品牌名
		TextView numTitle;// 号码名称
		TextView number;// 号码
		ImageView dial;// 拨打按钮
	}
}
