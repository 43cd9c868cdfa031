/*
 * Builds plain-text ACTION_SEND intents and starts them either through the system chooser or
 * directly in one target package. The per-app methods all send the same title and recommendation
 * text and differ only in package. shareToWXFriend and shareToWXCircle pass the same package, so
 * they behave the same. If the target package is not usable, the package restriction is cleared
 * and the chooser is shown instead. A separate method shows a dialog with a download QR code.
 */
package com.welnelio.esearch.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.welnelio.esearch.R;

/**
 * 分享：用系统的发送（ACTION_SEND）分享文字；分享到某个应用时，装了该应用就直接交给它，否则弹出系统选择
 */
public class ShareUtil {

	private static final String PKG_WEIXIN = "com.tencent.mm";
	private static final String PKG_SINA = "com.sina.weibo";
	private static final String PKG_QQ = "com.tencent.mobileqq";
	private static final String PKG_QZONE = "com.qzone";

	/**
	 * 系统分享选择
	 */
	public static void shareNormal(Context context, String title, String msg) {
		Intent intent = getSendIntent(title, msg);
		context.startActivity(Intent.createChooser(intent, "分享到"));
	}

	/** 分享给微信好友 */
	public static void shareToWXFriend(Activity activity) {
		shareAppTo(activity, PKG_WEIXIN);
	}

	/** 分享到微信朋友圈 */
	public static void shareToWXCircle(Activity activity) {
		shareAppTo(activity, PKG_WEIXIN);
	}

	/** 分享到新浪微博 */
	public static void shareToSina(Activity activity) {
		shareAppTo(activity, PKG_SINA);
	}

	/** 分享给QQ好友 */
	public static void shareToQQ(Activity activity) {
		shareAppTo(activity, PKG_QQ);
	}

	/** 分享到QQ空间 */
	public static void shareToQQZone(Activity activity) {
		shareAppTo(activity, PKG_QZONE);
	}

	/**
	 * 显示下载应用的二维码对话框
	 */
	public static void shareAppByQRCode(Context context) {
		final Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.share_eqcode_dialog);
		// Besides the close button, a touch outside the dialog also dismisses it.
		dialog.setCanceledOnTouchOutside(true);
		dialog.findViewById(R.id.share_eqcode_dialog_close_btn)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	private static void shareAppTo(Activity activity, String pkg) {
		String title = activity.getString(R.string.app_name);
		Intent intent = getSendIntent(title, getAppShareText(activity));
		// Limiting the intent to one package makes startActivity go straight to that app without a
		// chooser.
		intent.setPackage(pkg);
		// When IntentUtil.hasIntent reports false, the intent falls back to the chooser below
		// instead of being started in the missing package.
		if (IntentUtil.hasIntent(activity, intent)) {
			activity.startActivity(intent);
		} else {
			// The package must be cleared first; otherwise the chooser would only be offered the
			// one missing package.
			intent.setPackage(null);
			activity.startActivity(Intent.createChooser(intent, "分享到"));
		}
	}

	private static Intent getSendIntent(String title, String msg) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, msg);
		return intent;
	}

	/** 推荐本应用的文字 */
	private static String getAppShareText(Context context) {
		// Joins the app name and download address resources into a fixed recommendation sentence.
		return "我在用“" + context.getString(R.string.app_name)
				+ "”查号码、找商家，很方便，推荐给你！下载地址："
				+ context.getString(R.string.app_download_url);
	}
}
