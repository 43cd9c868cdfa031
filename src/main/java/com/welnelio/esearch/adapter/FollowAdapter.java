/*
 * Lists the merchants the user follows inside FollowActivity, each with a logo, name, phone number
 * and address. In normal mode each row offers a call button, and setEdit switches every row to a
 * delete button instead. Deleting goes through a confirmation dialog. It then removes the follow
 * from the database and from the list and reports the new size back to the activity.
 */
package com.welnelio.esearch.adapter;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnelio.esearch.R;
import com.welnelio.esearch.activity.FollowActivity;
import com.welnelio.esearch.model.DetailModel;
import com.welnelio.esearch.model.ScoreModel;
import com.welnelio.esearch.utils.data.DBUtil;
import com.welnelio.esearch.utils.phone.PhoneUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FollowAdapter extends BaseAdapter {

	private FollowActivity mContext;
	private List<DetailModel> list;
	/**
	 * Decides whether rows show the delete button or the call button; it starts out false.
	 */
	private boolean edit;
	private CallListener mCallListener;

	public FollowAdapter(FollowActivity context, List<DetailModel> list) {
		super();
		this.mContext = context;
		this.list = list;
		edit = false;
	}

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
		final DetailModel model = list.get(position);
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.follow_list_i, null);
			holder.tittle = (TextView) view
					.findViewById(R.id.follow_list_i_title);
			holder.logo = (ImageView) view
					.findViewById(R.id.follow_list_i_logo);
			holder.name = (TextView) view.findViewById(R.id.follow_list_i_name);
			holder.number = (TextView) view
					.findViewById(R.id.follow_list_i_number);
			holder.zone = (TextView) view.findViewById(R.id.follow_list_i_zone);
			holder.call = (ImageView) view.findViewById(R.id.follow_list_i_call);
			holder.delete = (ImageView) view
					.findViewById(R.id.follow_list_i_delete);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		String img = model.getIconUrl();
		if (!TextUtils.isEmpty(img)) {
			// The url_get_old_image base string is prefixed to the stored icon path before
			// loading.
			img = mContext.getString(R.string.url_get_old_image) + img;
			ImageLoader.getInstance().displayImage(img, holder.logo);
		} else {
			// A recycled row may show, or still be loading, another merchant's logo.
			ImageLoader.getInstance().cancelDisplayTask(holder.logo);
			holder.logo.setImageResource(R.drawable.list_default_logo);
		}
		final String number = model.getPhone();
		holder.name.setText(model.getName());
		holder.number.setText(number);
		holder.zone.setText(model.getAddress());

		// Both branches set both views because a recycled row keeps the visibility from its
		// previous use.
		if (edit) {
			holder.call.setVisibility(View.INVISIBLE);
			holder.delete.setVisibility(View.VISIBLE);
		} else {
			holder.call.setVisibility(View.VISIBLE);
			holder.delete.setVisibility(View.INVISIBLE);
		}
		// Only the first row shows the section title.
		if (position == 0) {
			holder.tittle.setVisibility(View.VISIBLE);
		} else {
			holder.tittle.setVisibility(View.GONE);
		}
		// Listeners are bound again on every call, so a recycled row always dials the number of
		// the merchant it currently shows.
		holder.call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The optional listener is told first. Dialing happens whether or not a listener
				// is set, and a ScoreModel built from the merchant is passed along.
				if (mCallListener != null)
					mCallListener.call(number);
				ScoreModel sm = DBUtil.modelToScoreModel(null, model);
			    PhoneUtil.DialUtil(mContext, number,sm);
			}
		});
		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
		TextView zone;
		ImageView call;
		ImageView delete;
	}

	/**
	 * Builds a confirmation dialog from the make_sure_dialog layout with the message line hidden.
	 * Touching outside does not close it; only confirm or cancel does.
	 */
	private void deleteDialog(final int position) {
		LinearLayout view = (LinearLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.make_sure_dialog, null);
		TextView title = (TextView) view.findViewById(R.id.dialog_title);
		TextView msg = (TextView) view.findViewById(R.id.dialog_msg);
		TextView confirm = (TextView) view.findViewById(R.id.dialog_confirm);
		TextView cancel = (TextView) view.findViewById(R.id.dialog_cancel);

		title.setText("确定要删除以下商家信息么？");
		msg.setVisibility(View.GONE);

		final Dialog dialog = new Dialog(mContext, R.style.dialog);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The position used is the one captured when the row was bound.
				delete(mContext, position);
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
	 * 删除一条关注
	 * 
	 * @param context
	 * @param position
	 */
	public void delete(FollowActivity context, int position) {
		// Removes the follow from the database first, then from the in-memory list. The activity
		// then receives the new count, which is zero after the last row is deleted.
		DetailModel detail = list.get(position);
		DBUtil.deleteFollow(context, detail.getId());
		list.remove(position);
		notifyDataSetChanged();
		context.checkListIsEmptyByCate(list.size());
	}

	public void setCallListener(CallListener callListener) {
		mCallListener = callListener;
	}

	/**
	 * Lets a caller observe dial taps; it receives the phone number as shown in the row.
	 */
	public interface CallListener {
		public void call(String number);
	}
}
