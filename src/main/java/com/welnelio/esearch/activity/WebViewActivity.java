/*
 * Displays one web page in a WebView, taking the title and address from the "title" and "url"
 * intent extras. It offers back, forward and reload buttons plus a progress bar. The web clients
 * built in setWebView receive this activity, and the public setters let other code update the
 * title, the back and forward buttons and the progress.
 */
package com.welnelio.esearch.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welnelio.esearch.R;
import com.welnelio.esearch.utils.web.MyChromeClient;
import com.welnelio.esearch.utils.web.MyWebViewClient;

public class WebViewActivity extends BaseActivity {

	private WebView mWebView;
	private TextView mTitle;
	private LinearLayout mLeft;
	private LinearLayout mRight;
	private LinearLayout mRefresh;
	private ProgressBar mProgress;

	public String mUrl, title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);
		// Views and WebView settings must be in place before loadUrl runs further down.
		initView();
		setWebView();
		title = getIntent().getStringExtra("title");
		mUrl = getIntent().getStringExtra("url");
		setWebViewTitle(title);
		mWebView.loadUrl(mUrl);
	}

	private void initView() {
		initBackView();
		mWebView = (WebView) findViewById(R.id.web_view);
		mTitle = (TextView) findViewById(R.id.top_title);
		mLeft = (LinearLayout) findViewById(R.id.option_left);
		mRight = (LinearLayout) findViewById(R.id.option_right);
		mRefresh = (LinearLayout) findViewById(R.id.option_refresh);
		mProgress = (ProgressBar) findViewById(R.id.web_progress);

		// Back and forward start disabled because a fresh page has no history; setLeft and
		// setRight enable them later.
		mLeft.setEnabled(false);
		mRight.setEnabled(false);
		mLeft.setOnClickListener(this);
		mRight.setOnClickListener(this);
		mRefresh.setOnClickListener(this);
	}

	private void setWebView() {
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setGeolocationEnabled(true);
		// Geolocation data is kept in the app's private files directory.
		mWebView.getSettings().setGeolocationDatabasePath(getFilesDir().getPath());
		mWebView.getSettings().setAppCacheEnabled(true);
		mWebView.getSettings().setDatabaseEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);

		mWebView.setWebViewClient(new MyWebViewClient(this));
		mWebView.setWebChromeClient(new MyChromeClient(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.option_left:
			mWebView.goBack();
			break;
		case R.id.option_right:
			mWebView.goForward();
			break;
		case R.id.option_refresh:
			mWebView.reload();
			break;

		default:
			break;
		}
	}

	public void setWebViewTitle(String newTitle) {
		mTitle.setText(newTitle);
	}

	public void setLeft(boolean flag) {
		mLeft.setEnabled(flag);
	}

	public void setRight(boolean flag) {
		mRight.setEnabled(flag);
	}

	public void setWebProgress(int progress) {
		// A value of 100 means loading has finished, so the bar is hidden; any other value shows
		// the bar at that progress.
		if (progress == 100) {
			mProgress.setVisibility(View.GONE);
		} else {
			mProgress.setVisibility(View.VISIBLE);
			mProgress.setProgress(progress);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// The back key first walks back through the page history and falls through to the default
		// handling only when there is nothing to go back to.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the WebView's resources after the activity is destroyed.
		mWebView.destroy();
	}
}
