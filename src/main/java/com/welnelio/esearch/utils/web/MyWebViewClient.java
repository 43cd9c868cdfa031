/*
 * After each page finishes loading, sets WebViewActivity's back and forward buttons to match the
 * WebView's history.
 */
package com.welnelio.esearch.utils.web;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welnelio.esearch.activity.WebViewActivity;

/**
 * 网页加载完成后按网页历史开关 WebViewActivity 的后退、前进按钮
 */
public class MyWebViewClient extends WebViewClient {

	private WebViewActivity mActivity;

	public MyWebViewClient(WebViewActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// This runs on every finished page, including history moves, so the buttons track the
		// current position in the history.
		mActivity.setLeft(view.canGoBack());
		mActivity.setRight(view.canGoForward());
	}
}
