/*
 * Collects a business clue (name, address, phone and remark) and submits it together with the
 * search context passed in the intent. The network is checked when the form opens and again on
 * submit. Valid input starts UserClueTask, which posts the fields and device identifiers, parses
 * the XML reply and shows a success or failure dialog. A configuration change re-inflates the
 * layout and restores the typed text, cursors and focus.
 */
package com.welnelio.esearch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelio.esearch.http.MyHttpHelper;
import com.welnelio.esearch.model.SearchParams;
import com.welnelio.esearch.util.NetIOUtils;
import com.welnelio.esearch.util.PhoneUtil;
import com.welnelio.esearch.util.TextWatcherHelper;
import com.welnelio.esearch.util.XmlParser;
import com.welnelio.statapi.StatApi;
import com.eshore.network.stat.NetStat;

import java.util.HashMap;
import java.util.Map;

public class UserClueActivity extends Activity {
	private EditText name, address, phone, clue;
	private Button submit;
	/**
	 * Search context read from the "search" extra; its cityCode and content are sent with every
	 * submission.
	 */
	private SearchParams searchParams;
	private ProgressDialog mPd = null;
	private AlertDialog alert = null;

	@Override
	public void onCreate(Bundle saveBundle) {
		super.onCreate(saveBundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_clue);
		searchParams = (SearchParams) getIntent().getSerializableExtra(
				"search");
		// Type 1 makes the offline dialog's OK button finish the activity, because the form is
		// unusable without a network.
		isNetworkAvailable(1);
		initView();
	}

	private void initView() {
		name = (EditText) findViewById(R.id.clueName);
		address = (EditText) findViewById(R.id.clueaddress);
		phone = (EditText) findViewById(R.id.cluephone);
		clue = (EditText) findViewById(R.id.clueclue);
		submit = (Button) findViewById(R.id.cule_BtnSubmit);
		
		// Each field gets its own TextWatcherHelper with a number (50, 50, 11, 500); the phone's
		// 11 matches the length check on submit.
		TextWatcherHelper nameWatcher = new TextWatcherHelper(this, name, 50);
		name.addTextChangedListener(nameWatcher);
		name.setTextColor(getResources().getColor(R.color.font_black));
		
		TextWatcherHelper addressWatcher = new TextWatcherHelper(this, address, 50);
		address.addTextChangedListener(addressWatcher);
		address.setTextColor(getResources().getColor(R.color.font_black));
		
		TextWatcherHelper phoneWatcher = new TextWatcherHelper(this, phone, 11);
		phone.addTextChangedListener(phoneWatcher);
		phone.setTextColor(getResources().getColor(R.color.font_black));
		
		TextWatcherHelper clueWatcher = new TextWatcherHelper(this, clue, 500);
		clue.addTextChangedListener(clueWatcher);	
		clue.setTextColor(getResources().getColor(R.color.font_black));
		
		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Animation shake = AnimationUtils.loadAnimation(
						UserClueActivity.this, R.anim.shake);
				if (isNetworkAvailable(2)) {
					// The phone is optional: empty passes, but 1 to 10 characters are rejected
					// with a shake animation and a toast, so 11 is the only accepted non-empty
					// length.
					if (phone.getText().length() > 0
							&& phone.getText().length() < 11) {
						phone.requestFocus();
						phone.startAnimation(shake);
						Toast.makeText(UserClueActivity.this,
								"请输入有效的号码！", Toast.LENGTH_LONG).show();
					} else if (UserClueActivity.this.name.getText().length() <= 0) {
						Toast.makeText(UserClueActivity.this, "商家名称不可为空！",
								Toast.LENGTH_LONG).show();
					} else {
						userClueTask = new UserClueTask();
						userClueTask.execute();
					}
				}
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		StatApi.ActivityOnPause(this);
		NetStat.onPausePage("ESearch");
	}

	@Override
	public void onResume() {
		super.onResume();
		StatApi.ActivityOnResume(this);
		NetStat.onResumePage();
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
	public void onDestroy() {
		super.onDestroy();
		// Cancels a task that has not finished and closes its progress dialog so neither outlives
		// the activity.
		if (userClueTask != null
				&& userClueTask.getStatus() != AsyncTask.Status.FINISHED) {
			userClueTask.cancel(true);
		}
		if (mPd != null) {
			if (mPd.isShowing()) {
				mPd.cancel();
			}
		}
	}

	/**
	 * Returns true at once when online; otherwise shows a non-cancelable alert and returns false.
	 * Type 2 leaves the form open after OK.
	 */
	public boolean isNetworkAvailable(final int type) {
		boolean isAvailable = true;
		if (NetIOUtils.isNetworkAvailable(this)) {
			return isAvailable;
		} else {
			isAvailable = false;
			alert = new AlertDialog.Builder(this)
					.setCancelable(false)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(R.string.alert_dialog_tip)
					.setMessage(R.string.unavailablenetwork)
					.setPositiveButton(R.string.alert_dialog_button_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									if (type == 1) {
										finish();
									}
									if (type == 2) {
									}
								}
							}).create();
			alert.show();
		}
		return isAvailable;
	}

	@Override
	public void onConfigurationChanged(Configuration newCon) {
		// Text, cursor positions and the focused view id are saved before setContentView replaces
		// every view and initView rebinds the fields.
		int id = getCurrentFocus() != null ? getCurrentFocus().getId() : View.NO_ID;
		String oname = name.getText().toString();
		String oaddress = address.getText().toString();
		String ophone = phone.getText().toString();
		String oclue = clue.getText().toString();
		int name_len = name.getSelectionStart();
		int phone_len = phone.getSelectionStart();
		int clue_len = clue.getSelectionStart();
		super.onConfigurationChanged(newCon);
		setContentView(R.layout.user_clue);
		initView();
		View focused = findViewById(id);
		if (focused != null) {
			focused.requestFocus();
		}
		// The text is restored before setSelection so the saved cursor positions fall within the
		// restored strings.
		name.setText(oname);
		address.setText(oaddress);
		phone.setText(ophone);
		clue.setText(oclue);
		name.setSelection(name_len);
		phone.setSelection(phone_len);
		clue.setSelection(clue_len);
	}

	UserClueTask userClueTask;

	private class UserClueTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog can be dismissed by the user, but the request keeps running in
			// the background.
			mPd = ProgressDialog.show(UserClueActivity.this, "请稍后", "意见反馈中...");
			mPd.setCancelable(true);
		}

		@Override
		protected String doInBackground(Void... params) {
			HashMap<String, String> hparams = new HashMap<String, String>();
			// The endpoint is the base url resource followed by the clue path resource, sent as a
			// POST.
			String url = UserClueActivity.this.getResources().getString(
					R.string.url)
					+ UserClueActivity.this.getResources().getString(
							R.string.clue_url);
			hparams.put("region", searchParams.cityCode);
			hparams.put("content", searchParams.content);
			hparams.put("orgName", UserClueActivity.this.name.getText()
					.toString());
			hparams.put("orgTel", UserClueActivity.this.phone.getText()
					.toString());
			hparams.put("address", UserClueActivity.this.address.getText()
					.toString());
			hparams.put("reMark", UserClueActivity.this.clue.getText()
					.toString());
			hparams.put("mobile", PhoneUtil.getMdn(UserClueActivity.this));
			hparams.put("deviceID", PhoneUtil.getEsn(UserClueActivity.this));
			hparams.put("imsi", PhoneUtil.getImsi(UserClueActivity.this));
			return MyHttpHelper.doRequestForString(UserClueActivity.this,
					url, MyHttpHelper.METHOD_POST, hparams);
		}

		@Override
		protected void onPostExecute(String result) {
			if (mPd != null) {
				mPd.dismiss();
			}
			String reason = "未知错误";
			// Success needs a non-empty reply whose parsed "result" is exactly "0"; any other
			// result, for example "1", takes the server "reason" or falls back to the default
			// text.
			boolean isSuccess = result != null && !"".equals(result);
			if(result != null && !"".equals(result)) {
				Map<String, String> map = XmlParser.parseXmlForClue(UserClueActivity.this, result);
				String res = map.get("result");
				if (!"0".equals(res)) {
					reason = map.get("reason");
					if(reason == null || "".equals(reason)) {
						reason = "未知错误";
					}
					isSuccess = false;
				}
			}
			
			View view = UserClueActivity.this.getLayoutInflater().inflate(R.layout.clue_dialog_custom, null);
			TextView tv = (TextView)view.findViewById(R.id.clue_dialog_custom_tv);
			// On success the OK button closes the form; on failure the dialog only closes, so the
			// user can edit and resubmit.
			if (isSuccess) {
				try {
					tv.setText("提交线索成功！");
					tv.setTextSize(22);
					alert = new AlertDialog.Builder(UserClueActivity.this).setView(view)
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									finish();
								}
							}).create();
					alert.show();
				} catch (Exception e) {
				}
			} else {
				try {
					tv.setText("提交失败: " + reason);
					tv.setTextSize(22);
					alert = new AlertDialog.Builder(UserClueActivity.this).setView(view)
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
								}
							}).create();
					alert.show();
				} catch (Exception e) {
				}
			}

		}
	}
}
