/*
 * Fetches the home-page recommendations for the stored city code and splits them into a left and a
 * right list of RecommendModel. onPreExecute shows a loading dialog; doInBackground posts the city
 * code to the URL from the home_tj_url resource and parses the reply; onPostExecute closes the
 * dialog and calls the RequestGetRecommend listener. Any exception, empty reply or non-"true"
 * success flag makes doInBackground return false and leads to the fail callback.
 */
package com.welnelio.esearch.request;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.welnelio.esearch.R;
import com.welnelio.esearch.model.RecommendModel;
import com.welnelio.esearch.utils.DialogUtil;
import com.welnelio.esearch.utils.data.SharedUtil;
import com.welnelio.esearch.utils.web.HttpHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The lists are filled in the background and handed over in onPostExecute. The right list stays
 * null when its JSON array is missing or empty, so the success callback can receive null for it;
 * the left list is always made.
 */
public class GetRecommendTask extends AsyncTask<Void, Void, Boolean> {
	private Context mContext;

	/**
	 * Written in doInBackground and read in onPostExecute; AsyncTask runs the second only after
	 * the first returns.
	 */
	private List<RecommendModel> mLeftList;
	private List<RecommendModel> mRightList;

	private Dialog mDialog;

	private DialogUtil mDialogUtil;
	private RequestGetRecommend mRequestGetRecommend;

	public GetRecommendTask(Context context, DialogUtil dialogUtil) {
		mContext = context;
		mDialogUtil = dialogUtil;
	}

	@Override
	protected void onPreExecute() {
		mDialog = mDialogUtil.startLoadingDialog(this);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		String url = mContext.getResources().getString(R.string.home_tj_url);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("cityCode", SharedUtil.getCityCode(mContext));
		String jsonString;
		try {
			jsonString = HttpHelper.doRequestForString(mContext, url, HttpHelper.METHOD_POST, map,
					true);
			if (!TextUtils.isEmpty(jsonString)) {
				JSONObject json = new JSONObject(jsonString);
				// optString turns a boolean true into "true" and a missing key into "", so both a
				// string and a boolean flag pass and an absent flag fails.
				if (json.optString("success").equals("true")) {
					// A reply without "models" gives null here, the next line throws, and the
					// catch turns that into failure.
					JSONObject models = json.optJSONObject("models");
					JSONArray leftJsonArr = models.optJSONArray("leftList");
					// The banner list is always given, so a city without banners shows none.
					mLeftList = new ArrayList<RecommendModel>();
					if (leftJsonArr != null && leftJsonArr.length() > 0) {
						for (int i = 0; i < leftJsonArr.length(); i++) {
							// An element that is not a JSON object gives null, the optString calls
							// then throw, and the whole task fails rather than skipping that
							// entry.
							JSONObject item = leftJsonArr.optJSONObject(i);
							RecommendModel model = new RecommendModel();
							model.setId(item.optString("id"));
							model.setMsContent(item.optString("msContent"));
							model.setMsIcon(item.optString("msIcon"));
							model.setMsSort(item.optString("msSort"));
							model.setMsTitle(item.optString("msTitle"));
							model.setMsType(item.optString("msType"));
							model.setMsUrl(item.optString("msUrl"));
							mLeftList.add(model);
						}
					}

					JSONArray rightJsonArr = models.optJSONArray("rightList");
					if (rightJsonArr != null && rightJsonArr.length() > 0) {
						mRightList = new ArrayList<RecommendModel>();
						for (int i = 0; i < rightJsonArr.length(); i++) {
							// Parsed the same way as the left list, with the same failure on a
							// non-object element.
							JSONObject item = rightJsonArr.optJSONObject(i);
							RecommendModel model = new RecommendModel();
							model.setId(item.optString("id"));
							model.setMsContent(item.optString("msContent"));
							model.setMsIcon(item.optString("msIcon"));
							model.setMsSort(item.optString("msSort"));
							model.setMsTitle(item.optString("msTitle"));
							model.setMsType(item.optString("msType"));
							model.setMsUrl(item.optString("msUrl"));
							mRightList.add(model);
						}
					}

					// Success is reported even when both arrays are empty.
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		if (result) {
			if (mRequestGetRecommend != null)
				mRequestGetRecommend.getRecommendSuccess(mLeftList, mRightList);
		} else {
			if (mRequestGetRecommend != null)
				mRequestGetRecommend.getRecommendFail();
		}
	}

	public void setRequestGetRecommend(RequestGetRecommend requestGetRecommend) {
		this.mRequestGetRecommend = requestGetRecommend;
	}

	public interface RequestGetRecommend {
		public void getRecommendSuccess(List<RecommendModel> mLeftList,
				List<RecommendModel> mRightList);

		public void getRecommendFail();
	}

}
