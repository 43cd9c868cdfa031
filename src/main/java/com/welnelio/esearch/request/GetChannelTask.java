/*
 * Loads the city's channel list off the main thread through ChannelUtils.getCityChannel, with a
 * loading dialog shown from onPreExecute until onPostExecute. The result goes to the
 * RequestGetChannel listener, which must be set before the task finishes; without it the result is
 * dropped.
 */
package com.welnelio.esearch.request;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.welnelio.esearch.model.ChannelModel;
import com.welnelio.esearch.utils.DialogUtil;
import com.welnelio.esearch.utils.data.ChannelUtils;

import java.util.List;

public class GetChannelTask extends AsyncTask<Void, Void, List<ChannelModel>> {
	private Context mContext;
	private Dialog mDialog;
	private RequestGetChannel mRequestGetChannel;

	private DialogUtil mDialogUtil;

	public GetChannelTask(Context context, DialogUtil dialogUtil) {
		mContext = context;
		mDialogUtil = dialogUtil;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mDialog = mDialogUtil.startLoadingDialog(this);
	}

	@Override
	protected List<ChannelModel> doInBackground(Void... params) {
		return ChannelUtils.getCityChannel(mContext);
	}

	@Override
	protected void onPostExecute(List<ChannelModel> result) {
		super.onPostExecute(result);
		// The dialog is closed before either callback runs; the checks cover a missing or already
		// closed dialog.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		// A null and an empty list are both reported as failure, so the success callback only
		// receives at least one channel.
		if (result != null && result.size() > 0) {
			if (mRequestGetChannel != null)
				mRequestGetChannel.getGetChannelSuccess(result);
		} else {
			if (mRequestGetChannel != null)
				mRequestGetChannel.getGetChannelFail();
		}
	}

	public void setRequestGetChannel(RequestGetChannel requestGetChannel) {
		this.mRequestGetChannel = requestGetChannel;
	}

	public interface RequestGetChannel {
		public void getGetChannelSuccess(List<ChannelModel> mList);

		public void getGetChannelFail();
	}
}
