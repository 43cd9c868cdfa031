/*
 * Connects a WebView's Chrome events to WebViewActivity. Load progress and page titles are
 * forwarded for display, and location requests are granted.
 */
package com.welnelio.esearch.utils.web;

import android.text.TextUtils;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.welnelio.esearch.activity.WebViewActivity;

/**
 * 把网页的加载进度和标题交给 WebViewActivity 显示，并允许网页定位（页面设置里已打开定位）
 */
public class MyChromeClient extends WebChromeClient {

	private WebViewActivity mActivity;

	public MyChromeClient(WebViewActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		// The activity receives every progress step, 0 to 100.
		mActivity.setWebProgress(newProgress);
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		// 网页没有标题时保留传入的标题
		if (!TextUtils.isEmpty(title)) {
			mActivity.setWebViewTitle(title);
		}
	}

	@Override
	public void onGeolocationPermissionsShowPrompt(String origin,
			GeolocationPermissions.Callback callback) {
		// The grant is given for this origin only, and the final false means it is not remembered,
		// so each new request is granted again here.
		callback.invoke(origin, true, false);
		super.onGeolocationPermissionsShowPrompt(origin, callback);
	}
}
