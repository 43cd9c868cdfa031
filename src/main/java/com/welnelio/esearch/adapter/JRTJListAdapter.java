/*
 * Shows recommendation entries in a list, each with an icon, a title and content text. Icons are
 * loaded asynchronously from a base address joined to each entry's icon path, with a default logo
 * when there is no path.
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
import com.welnelio.esearch.model.RecommendModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class JRTJListAdapter extends BaseAdapter {

	private Context mContext;
	private List<RecommendModel> mList;

	public JRTJListAdapter(Context mContext, List<RecommendModel> mList) {
		this.mContext = mContext;
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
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
					R.layout.home_jrtj_list_item, null);
			holder.img = (ImageView) view.findViewById(R.id.jrtj_list_i_logo);
			holder.title = (TextView) view.findViewById(R.id.jrtj_list_i_title);
			holder.content = (TextView) view
					.findViewById(R.id.jrtj_list_i_content);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		RecommendModel model = mList.get(position);
		// A null entry leaves the row exactly as it was inflated or recycled.
		if (model != null) {
			try {
				// An empty title or content is not written, so the view keeps its current text.
				if (!TextUtils.isEmpty(model.getMsTitle())) {
					holder.title.setText(model.getMsTitle());
				}
				if (!TextUtils.isEmpty(model.getMsContent())) {
					holder.content.setText(model.getMsContent());
				}
				String url = model.getMsIcon();
				// A missing or whitespace-only path shows the default logo. Paths are trimmed before
				// the url_get_new_image base is prefixed, so " a.png " becomes base + "a.png".
				if (url != null && !TextUtils.isEmpty(url.trim())) {
					url = mContext.getString(R.string.url_get_new_image)
							+ url.trim();
					ImageLoader.getInstance().displayImage(url, holder.img);
				} else {
					// Cancelling first stops a pending load for a recycled row from replacing the
					// default logo.
					ImageLoader.getInstance().cancelDisplayTask(holder.img);
					holder.img.setImageResource(R.drawable.list_default_logo);
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		return view;
	}

	public class ViewHolder {
		ImageView img;
		TextView title;
		TextView content;
	}

}
