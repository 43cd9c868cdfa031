/*
 * Checks whether a connected network is active and, when none is, shows an alert that cannot be
 * cancelled. Its OK button either finishes the calling activity or leaves it open. Both public
 * dialog methods return true right away when a network is connected, so callers can use the result
 * as a guard before network work.
 */
package com.welnelio.esearch.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welnelio.esearch.R;

/**
 * 网络状态工具
 */
public class NetIOUtils {

	/**
	 * 当前是否有已连接的网络
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conMan.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, so null counts as offline.
		return info != null && info.isConnected();
	}

	/**
	 * 无网络时提示，确定后关闭当前页面
	 */
	public static boolean showNoNetDialog(Activity activity) {
		return showNoNetDialog(activity, true);
	}

	/**
	 * 无网络时提示，确定后留在当前页面
	 */
	public static boolean showNoNetDialogAndStay(Activity activity) {
		return showNoNetDialog(activity, false);
	}

	private static boolean showNoNetDialog(final Activity activity, final boolean finish) {
		if (isNetworkAvailable(activity)) {
			return true;
		}
		new AlertDialog.Builder(activity)
				.setCancelable(false)
				.setIcon(R.drawable.alert_dialog_icon)
				.setTitle(R.string.alert_dialog_tip)
				.setMessage(R.string.unavailablenetwork)
				.setPositiveButton(R.string.alert_dialog_button_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if (finish) {
									activity.finish();
								}
							}
						}).show();
		// show does not block, so false comes back at once; the activity is finished later, and
		// only if OK is tapped while finish is true.
		return false;
	}
}
