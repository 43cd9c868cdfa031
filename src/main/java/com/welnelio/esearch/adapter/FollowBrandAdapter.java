/*
 * Lists followed brands with logo, name and first number, and swaps each row's call button for a
 * delete button while edit is on. Deleting goes through a confirmation dialog. delete then removes
 * the follow from the database, drops the row from the list and reports the remaining count to
 * FollowActivity. Both click listeners are bound again on every getView, so a recycled row acts on
 * its current position and model.
 */
package com.welnelio.esearch.adapter;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnelio.esearch.R;
import com.welnelio.esearch.activity.FollowActivity;
import com.welnelio.esearch.model.BrandModel;
import com.welnelio.esearch.model.ScoreModel;
import com.welnelio.esearch.utils.ImageUtil;
import com.welnelio.esearch.utils.data.DBUtil;
import com.welnelio.esearch.utils.phone.PhoneUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 关注的品牌列表。编辑状态下每行的拨打按钮换成删除按钮。
 */
public class FollowBrandAdapter extends BaseAdapter {

	private FollowActivity mContext;
	private List<BrandModel> list;
	/**
	 * False until setEdit(true) is called. It is read on every bind.
	 */
	private boolean edit;

	public FollowBrandAdapter(FollowActivity context, List<BrandModel> list) {
		this.mContext = context;
		this.list = list;
		edit = false;
	}

	/**
	 * 刷新后可见的行立即换上对应的按钮
	 */
	public void setEdit(boolean edit) {
		this.edit = edit;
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
	public View getView(final int position, View view, ViewGroup parent) {
		final BrandModel model = list.get(position);
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.follow_brand_list_i, null);
			holder.tittle = (TextView) view
					.findViewById(R.id.follow_list_i_title);
			holder.logo = (ImageView) view
					.findViewById(R.id.follow_list_i_logo);
			holder.name = (TextView) view.findViewById(R.id.follow_list_i_name);
			holder.number = (TextView) view
					.findViewById(R.id.follow_list_i_number);
			holder.call = (ImageView) view.findViewById(R.id.follow_list_i_call);
			holder.delete = (ImageView) view
					.findViewById(R.id.follow_list_i_delete);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		ImageLoader.getInstance().displayImage(
				ImageUtil.getLocalPicFullPath(mContext, model.getLogo()), holder.logo);
		final String number = model.getFirstNum();
		holder.name.setText(model.getName());
		holder.number.setText(number);

		// INVISIBLE rather than GONE keeps the row the same size in both modes.
		if (edit) {
			holder.call.setVisibility(View.INVISIBLE);
			holder.delete.setVisibility(View.VISIBLE);
		} else {
			holder.call.setVisibility(View.VISIBLE);
			holder.delete.setVisibility(View.INVISIBLE);
		}
		// 只有第一行显示分组标题
		if (position == 0) {
			holder.tittle.setVisibility(View.VISIBLE);
		} else {
			holder.tittle.setVisibility(View.GONE);
		}
		holder.call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ScoreModel sm = DBUtil.modelToScoreModel(model, null);
				PhoneUtil.Dial(mContext, number, sm);
			}
		});
		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// position is captured at bind time. After a removal, notifyDataSetChanged binds
				// the rows again, so the captured positions are brought up to date.
				deleteDialog(position);
			}
		});
		return view;
	}

	class ViewHolder {
		TextView tittle;
		ImageView logo;
		TextView name;
		TextView number;
		ImageView call;
		ImageView delete;
	}

	private void deleteDialog(final int position) {
		LinearLayout view = (LinearLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.make_sure_dialog, null);
		TextView title = (TextView) view.findViewById(R.id.dialog_title);
		TextView msg = (TextView) view.findViewById(R.id.dialog_msg);
		TextView confirm = (TextView) view.findViewById(R.id.dialog_confirm);
		TextView cancel = (TextView) view.findViewById(R.id.dialog_cancel);

		title.setText("确定要删除以下品牌信息么？");
		msg.setVisibility(View.GONE);

		final Dialog dialog = new Dialog(mContext, R.style.dialog);
		dialog.setContentView(view);
		// Touches outside the dialog are ignored. It closes through its two buttons, and the back
		// key also cancels it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deletes first and dismisses after. The position used is the one bound when the
				// row was last drawn.
				delete(position);
				dialog.dismiss();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 取消关注一个品牌：先改数据库，再从列表移除并刷新，最后把剩下的品牌数交给页面判断是否显示空状态
	 */
	private void delete(int position) {
		BrandModel brand = list.get(position);
		DBUtil.deleteBrandFollow(mContext, brand.getId());
		// remove(int) shifts later rows up. Example: deleting index 1 from [A, B, C] leaves [A,
		// C], with C now at index 1.
		list.remove(position);
		notifyDataSetChanged();
		// Passes the new size, which is 0 once the last brand is removed.
		mContext.checkListIsEmptyByBrand(list.size());
	}
}
