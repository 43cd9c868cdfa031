/*
 * Checks a server for a newer app version and, when the check was started by hand, reports the
 * outcome to the hosting BaseActivity. startUpdate reads the installed versionCode and starts
 * GetNewVersionTask. The task's doInBackground posts that code with device details and parses the
 * JSON reply into a VersionInfo. onPostExecute then decides whether the update is forced and calls
 * updateDialog. mUpdateType and currentVersionCode are fields shared with the inner task, so
 * startUpdate must set them before the task runs; in automatic mode no dialog and no callback
 * happen.
 */
package com.welnelio.esearch.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.welnelio.esearch.R;
import com.welnelio.esearch.activity.BaseActivity;
import com.welnelio.esearch.model.VersionInfo;
import com.welnelio.esearch.utils.phone.PhoneUtil;
import com.welnelio.esearch.utils.web.HttpHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class CheckUpdate {
	private final BaseActivity mContext;
	private GetNewVersionTask mGetNewVersionTask;
	private int currentVersionCode;
	private int mUpdateType = UPDATE_AUTO;
	public static final int UPDATE_AUTO = 0;
	public static final int UPDATE_MANUAL = 1;

	public CheckUpdate(Context context) {
		// The cast makes the constructor throw ClassCastException unless the context is a
		// BaseActivity, whose updateDialog the task calls later.
		mContext = (BaseActivity) context;
	}

	/**
	 * Stores the flag under "icon_flag" in the default shared preferences; commit writes
	 * synchronously on the calling thread.
	 */
	public static void setAppIconFlag(Context context, String iconFlag) {
		SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString("icon_flag", iconFlag);
		editor.commit();
	}

	public void startUpdate(int updateType) {
		mUpdateType = updateType;
		PackageManager packageManager = mContext.getPackageManager(); // 获取包管理器
		try {
			// 通过包管理器获取指定包名的包信息
			PackageInfo packageInfo = packageManager.getPackageInfo(
					mContext.getPackageName(), 0);
			// 记录当前版本号
			currentVersionCode = packageInfo.versionCode;
			// A versionCode of 0 skips the check entirely.
			if (currentVersionCode != 0) {
				// Only one check runs at a time: a previous task that is still pending or running
				// is cancelled before the new one starts.
				if (mGetNewVersionTask != null
						&& mGetNewVersionTask.getStatus() != AsyncTask.Status.FINISHED) {
					mGetNewVersionTask.cancel(true);
				}
				mGetNewVersionTask = new GetNewVersionTask();
				mGetNewVersionTask.execute();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	class GetNewVersionTask extends AsyncTask<Void, Void, Boolean> {
		private Dialog dialog;
		private VersionInfo info = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Manual checks show a waiting dialog with the animated points; starMoving relies on
			// the views that getWaitingDialog has just inflated.
			if (mUpdateType == UPDATE_MANUAL) {
				DialogUtil dialogUtil = new DialogUtil(mContext);
				dialog = dialogUtil.getWaitingDialog();
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				// Because the dialog cannot be cancelled by back or by an outside touch, this
				// listener runs only if the dialog is cancelled from code; it then stops the task.
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						if (getStatus() != AsyncTask.Status.FINISHED) {
							cancel(true);
						}
					}
				});
				dialog.show();
				dialogUtil.starMoving();
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			String upgrade_url = mContext.getResources().getString(
					R.string.upgrade_url);
			try {

				// Form parameters sent by POST are the current versionCode, the app name as
				// classid, a fixed category "1", the values of PhoneUtil.getImei and getImsi as
				// esn and imsi, and the model with spaces removed, so "Pixel 7" becomes "Pixel7";
				// phone is left out when the model is null.
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("vcode", "" + currentVersionCode);
				hashMap.put("classid", mContext.getResources().getString(
						R.string.app_name));
				hashMap.put("category", "1");
				hashMap.put("esn", PhoneUtil.getImei(mContext));
				hashMap.put("imsi", PhoneUtil.getImsi(mContext));
				String model = PhoneUtil.getModel();
				if (model != null) {
					hashMap.put("phone", model.replace(" ", ""));
				}

				String buffer = HttpHelper.doRequestForString(mContext,
						upgrade_url, HttpHelper.METHOD_POST, hashMap, true);// 获取服务器返回的json数据
				Log.i("test", buffer);
				// Returns true only for a non-empty reply whose "success" is true; an empty reply,
				// success false, malformed JSON or any exception all yield false.
				if (!TextUtils.isEmpty(buffer)) {
					info = new VersionInfo();
					JSONObject jsObj = new JSONObject(buffer);
					Boolean success = jsObj.optBoolean("success");
					if (success) {
						info.isoptional = jsObj.optString("isoptional");
						info.path = jsObj.optString("path");
						info.version = jsObj.optString("version");
						info.desc = jsObj.optString("desc");
						// A missing upGrade key reads as false through optBoolean.
						info.result = jsObj.optBoolean("upGrade");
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
			if (dialog != null) {
				dialog.dismiss();
			}
			// info is non-null here, since doInBackground returns true only after filling it.
			if (result) {
				boolean isForced = false;
				// Only the exact string "0" (not optional) makes the update forced.
				if (!TextUtils.isEmpty(info.isoptional)
						&& info.isoptional.equals("0")) {
					isForced = true;
				}
				// updateDialog receives success, whether an upgrade is offered, the forced flag
				// and the download path; on failure it receives false, false, false and null.
				if (mUpdateType == UPDATE_MANUAL) {
					mContext.updateDialog(true, (Boolean) info.result, isForced,
							info.path);
				}

			} else {
				if (mUpdateType == UPDATE_MANUAL) {
					mContext.updateDialog(false, false, false, null);
				}
			}
		}

	}
}
