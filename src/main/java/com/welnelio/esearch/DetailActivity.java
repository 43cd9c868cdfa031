/*
 * Shows a single business listing from the "resultitem" extra, with call, SMS-share and map
 * actions. onCreate opens a shared progress dialog. If the network is available, GetNameCardTask
 * fetches the name card by the item's "产品序列号"; its onPostExecute fills extra details, enables the
 * map button when coordinates are present, and dismisses the dialog. With no network, a handler
 * message closes the dialog and shows an alert instead. onDestroy cancels unfinished tasks and
 * closes the static dialogs.
 */
package com.welnelio.esearch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnelio.esearch.http.NumberAccessor;
import com.welnelio.esearch.model.ResultItem;
import com.welnelio.esearch.util.NetIOUtils;
import com.welnelio.esearch.util.PhoneUtil;
import com.welnelio.esearch.util.Utils;
import com.welnelio.statapi.StatApi;
import com.eshore.network.stat.NetStat;

public class DetailActivity extends Activity implements View.OnClickListener {

	private TextView mNameText, mAddressText, mDetailText, mCallText;

	private Button mCallBtn, mSmsBtn, mMapBtn;

	private ImageView mCardImage;

	/**
	 * Listing passed in by the caller; supplies name, address, first phone and the QYMP flag.
	 */
	private ResultItem mItem;

	/**
	 * Name-card details, written by GetNameCardTask in the background and read on the UI thread
	 * only after that task finishes; null until then.
	 */
	private ResultItem mCardItem;

	private GetUsrDPInfoTask dpinfoTask;
	
	private GetNameCardTask mGetNameCardTask;

	private GetMapTask mGetMapTask;

	/**
	 * Static, so these outlive a single instance; onDestroy checks isShowing before cancelling
	 * them.
	 */
	private static ProgressDialog pDialog;

	private static AlertDialog ad;

	private static int DPINFO_CODE = 0;
	
	private String cityname;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail);
		// Shown before any task starts. It is dismissed by whichever path ends loading: the
		// name-card task's onPostExecute or the no-network handler message.
		pDialog = ProgressDialog.show(this, "提示", "查询中，请稍后...");
		pDialog.setCancelable(true);
		mItem = (ResultItem) getIntent().getSerializableExtra("resultitem");
		cityname = getIntent().getStringExtra("cityname").toString();
		mDetailText = (TextView) findViewById(R.id.detail);
		// Sending what=0 to mHandler queues the alert, so it is shown only after onCreate returns.
		if (!NetIOUtils.isNetworkAvailable(this)) {
			Message msg = new Message();
			msg.what = 0;
			mHandler.sendMessage(msg);
		} else {
			mGetNameCardTask = new GetNameCardTask();
			mGetNameCardTask.execute(mItem.getValue("产品序列号"));
		}
		dpinfoTask = new GetUsrDPInfoTask();
		dpinfoTask.execute();
		// initView runs after the tasks start, but their onPostExecute calls run on the UI thread
		// only after onCreate returns, so the views they touch are bound by then.
		initView();
	}

	public void initView() {
		mNameText = (TextView) findViewById(R.id.name);
		mNameText.setText(mItem.getValue("公司名称"));

		mAddressText = (TextView) findViewById(R.id.address);
		mAddressText.setText(mItem.getValue("地址"));

		String call = mItem.getValue("首查电话");
		mCallText = (TextView) findViewById(R.id.call);
		mCallText.setText(call);

		mCallBtn = (Button) findViewById(R.id.call_btn);
		mCallBtn.setOnClickListener(this);
		// An empty first phone greys out and disables the call button; separately, Utils.isCall
		// returning false hides the whole call row.
		if (("").equals(call)) {
			mCallBtn.setBackgroundResource(R.drawable.map_disable_bg);
			mCallBtn.setEnabled(false);
		} else {
			mCallBtn.setOnClickListener(this);
		}
		if(!Utils.isCall(this)){
		    this.findViewById(R.id.detail_call_rela).setVisibility(View.GONE);
		}

		mCardImage = (ImageView) findViewById(R.id.card);

		mMapBtn = (Button) findViewById(R.id.map_btn);
		// The map button starts disabled. Only listings with QYMP "1" get its click listener, and
		// initDetailInfo enables it once name-card coordinates arrive.
		mMapBtn.setBackgroundResource(R.drawable.map_disable_bg);
		mMapBtn.setEnabled(false);
		if ("1".equals(mItem.getValue("QYMP"))) {
			mCardImage.setBackgroundResource(R.drawable.ico_namecard);
			mMapBtn.setOnClickListener(this);
		}

		mSmsBtn = (Button) findViewById(R.id.sms_btn);
		mSmsBtn.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatApi.ActivityOnResume(this);
		/** 开始统计时长并上报计费 */
		NetStat.onResumePage();
		
	}

	@Override
	public void onPause() {
		super.onPause();
		StatApi.ActivityOnPause(this);
		/** 停止统计时长并上报计费 */
		NetStat.onPausePage("ESearch");
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each task is cancelled only if it exists and has not finished; mGetMapTask stays null
		// unless it was started.
		if (mGetNameCardTask != null
				&& mGetNameCardTask.getStatus() != AsyncTask.Status.FINISHED) {
			mGetNameCardTask.cancel(true);
		}
		if (mGetMapTask != null
				&& mGetMapTask.getStatus() != AsyncTask.Status.FINISHED) {
			mGetMapTask.cancel(true);
		}
		if (dpinfoTask != null
				&& dpinfoTask.getStatus() != AsyncTask.Status.FINISHED) {
			dpinfoTask.cancel(true);
		}
		if (pDialog != null) {
			if (pDialog.isShowing()) {
				pDialog.cancel();
			}
		}
		if (ad != null) {
			if (ad.isShowing()) {
				ad.cancel();
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent mIntent;
		switch (v.getId()) {
		case R.id.map_btn:
			Intent intent = new Intent(DetailActivity.this,
					ShowMapActivity.class);
			double lat;
			double log;
			try{
				 // mCardItem is non-null here because the button only becomes clickable in
				 // initDetailInfo after the card has loaded. GPSY is sent as "lat" and GPSX as
				 // "log", each parsed as a double.
				 lat = Double.valueOf(mCardItem.getValue("GPSY"));
				 log = Double.valueOf(mCardItem.getValue("GPSX"));
			}catch(NumberFormatException e){
				 lat = Double.valueOf(mCardItem.getValue("GPSY"));
				 log = Double.valueOf(mCardItem.getValue("GPSX"));
			}
			intent.putExtra("lat", lat);
			intent.putExtra("log", log);
			intent.putExtra("name", mItem.getValue("公司名称"));
			startActivity(intent);
			break;
		case R.id.sms_btn:
			// 列表中的机型用 SENDTO 方式打开短信
			String[] phone_model = DetailActivity.this.getResources()
					.getStringArray(R.array.phone_model);
			boolean useViewIntent = true;
			for (String pn : phone_model) {
				if (PhoneUtil.getModel().equals(pn)) {
					useViewIntent = false;
					break;
				}
			}
			// Both intent forms carry the message text in the "sms_body" extra.
			if (useViewIntent) {
				mIntent = new Intent();
				mIntent.setAction(Intent.ACTION_VIEW);
				mIntent.setType("vnd.android-dir/mms-sms");
			} else {
				mIntent = new Intent(Intent.ACTION_SENDTO, Uri
						.parse("sms:"));
			}
			String shareHead="我发现在"+cityname+"有一家很不错的商家，想跟您一起分享它！\n";
			String shareTail=",地址："+mAddressText.getText().toString()+",电话："+mCallText.getText().toString()+"。\n"+
			"免费拨打118114可获得更多详细信息！号码百事通。";
			// The body is the city sentence, then the displayed name, then the address and phone
			// from the text views, so it reflects what is on screen.
			String smsBody = shareHead.concat(mNameText.getText().toString());
			smsBody = smsBody.concat(shareTail);
			mIntent.putExtra("sms_body", smsBody);
			startActivity(mIntent);
			break;
		case R.id.call_btn:
			final String call = mItem.getValue("首查电话");
			// Several numbers separated by ';' are offered in a chooser that calls through
			// PhoneUtil.callTel; for example, "a;b" lists two entries. A single number opens the
			// dialer with ACTION_DIAL, which lets the user place the call.
			if (call.contains(";")) {
				final String[] calls = call.split(";");
				ad = new AlertDialog.Builder(this).setTitle("选择电话").setItems(
						calls, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								PhoneUtil.callTel(DetailActivity.this, calls[which]);
							}
						}).create();
				ad.show();
			} else {
				Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + call));
				startActivity(callIntent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Called from GetNameCardTask.onPostExecute. Both GPSX and GPSY must be non-empty to enable
	 * the map button. The detail text comes from getBeyondString, which is passed the GPSX, GPSY
	 * and DITU keys.
	 */
	public void initDetailInfo() {
		if (mCardItem != null && "1".equals(mItem.getValue("QYMP"))) {
			if (mCardItem.getValue("GPSX") != null && mCardItem.getValue("GPSX").length()>0
					&& mCardItem.getValue("GPSY") != null && mCardItem.getValue("GPSY").length()>0) {
				mMapBtn.setEnabled(true);
				mMapBtn.setBackgroundResource(R.drawable.detail_btn_orange_selector);
			}
			String[] key = { "GPSX", "GPSY", "DITU",};
			mDetailText.setText(mCardItem.getBeyondString(key));
		}

	}

	public void initDPInfoView() {
	}
	/**
	 * Handles only what=0, the no-network case from onCreate. It replaces the progress dialog with
	 * a non-cancelable alert that is closed by its OK button.
	 */
	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (pDialog != null) {
					pDialog.dismiss();
				}
				ad = new AlertDialog.Builder(DetailActivity.this)
						.setCancelable(false).setIcon(
								R.drawable.alert_dialog_icon).setTitle(
								R.string.alert_dialog_tip).setMessage(
								R.string.unavailablenetwork).setPositiveButton(
								R.string.alert_dialog_button_ok, null).create();
				ad.show();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Fetches a bitmap from the first URL argument. If one arrives, it opens ShowMapActivity with
	 * the bitmap, mItem's coordinates as strings and the name; the shared progress dialog is
	 * dismissed either way.
	 */
	public class GetMapTask extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... urls) {
			return NumberAccessor.getBitmap(DetailActivity.this, urls[0]);
		}

		@Override
		protected void onPostExecute(Bitmap bm) {
			super.onPostExecute(bm);
			if (bm != null) {
				Intent intent = new Intent(DetailActivity.this,
						ShowMapActivity.class);

				intent.putExtra("lat", mItem.getValue("GPSY"));
				intent.putExtra("log", mItem.getValue("GPSX"));

				intent.putExtra("map", bm);
				intent.putExtra("name", mItem.getValue("公司名称"));
				startActivity(intent);
			}
			pDialog.dismiss();
		}

	}

	/**
	 * Fetches the name card for the serial passed as the first argument. The result goes into
	 * mCardItem rather than the return value; AsyncTask makes that write visible to onPostExecute
	 * on the UI thread.
	 */
	private class GetNameCardTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... urls) {
			mCardItem = NumberAccessor.getNameCardInfo(DetailActivity.this,
					urls[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			initDetailInfo();
			pDialog.dismiss();
		}
	}

	/**
	 * Returns an empty string from the background step, then calls initDPInfoView on the UI
	 * thread.
	 */
	public class GetUsrDPInfoTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
		    return "";
		}

		@Override
		protected void onPostExecute(String result) {
	            initDPInfoView();
		}

	}

}
