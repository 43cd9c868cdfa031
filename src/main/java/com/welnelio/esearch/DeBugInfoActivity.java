/*
 * Lets the user submit a correction for a business listing. The form is prefilled from the
 * ResultItem in the "resultitem" extra. On submit, a DeBugInfoTask posts the listing's old values,
 * the edited form text and phone identifiers to a URL built from two string resources. While it
 * runs a progress dialog is shown; it then parses the XML reply and shows either a success dialog,
 * whose OK button finishes the activity, or a failure dialog with the server's reason.
 * onConfigurationChanged rebuilds the layout and restores text, cursors and focus, and onDestroy
 * cancels a task that has not finished.
 */
package com.welnelio.esearch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welnelio.esearch.http.MyHttpHelper;
import com.welnelio.esearch.log.DebugLog;
import com.welnelio.esearch.model.ResultItem;
import com.welnelio.esearch.util.NetIOUtils;
import com.welnelio.esearch.util.PhoneUtil;
import com.welnelio.esearch.util.TextWatcherHelper;
import com.welnelio.esearch.util.XmlParser;
import com.welnelio.statapi.StatApi;
import com.eshore.network.stat.NetStat;

import java.util.HashMap;
import java.util.Map;

public class DeBugInfoActivity extends Activity {
	/**
	 * Reassigned on every initView call, including after a configuration change, so other code
	 * must read them fresh rather than cache them.
	 */
	private EditText name, address, phone,content;

	/**
	 * Supplies the original name, address, phone and serial that DeBugInfoTask sends alongside the
	 * edited values.
	 */
	private ResultItem item;

	private Button submit;

	private static AlertDialog alert;

	private ProgressDialog mPd;

	@Override
	public void onCreate(Bundle saveBundle) {
		super.onCreate(saveBundle);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.debuginfo);
		NetIOUtils.showNoNetDialog(this);
		initView();
	}

	/**
	 * Binds the views, attaches a TextWatcherHelper to each field, prefills from the intent and
	 * wires the submit button. It runs again on rotation, so its prefill is later overwritten by
	 * the saved text.
	 */
	private void initView() {
		name = (EditText) this.findViewById(R.id.debug_EditName);
		address = (EditText) this.findViewById(R.id.debugEditAddress);
		phone = (EditText) this.findViewById(R.id.debugEditPhone);
		content = (EditText)this.findViewById(R.id.debug_EditContent);
		TextWatcherHelper contentWatcher = new TextWatcherHelper(DeBugInfoActivity.this,
				content, 50, Gravity.CENTER);
		content.addTextChangedListener(contentWatcher);

		TextWatcherHelper nameWatcher = new TextWatcherHelper(DeBugInfoActivity.this,
				name, 30, Gravity.CENTER);
		name.addTextChangedListener(nameWatcher);

		TextWatcherHelper addressWatcher = new TextWatcherHelper(DeBugInfoActivity.this,
				address, 50, Gravity.CENTER);
		address.addTextChangedListener(addressWatcher);

		TextWatcherHelper phoneWatcher = new TextWatcherHelper(DeBugInfoActivity.this,
				phone, 50, Gravity.CENTER);
		phone.addTextChangedListener(phoneWatcher);

		this.submit = (Button) this.findViewById(R.id.debug_BtnSubmit);

		item = (ResultItem) this.getIntent()
				.getSerializableExtra("resultitem");
		// Only name, address and phone are prefilled; the remark field always starts empty.
		if (item != null) {
			name.setText(item.getValue("公司名称"));
			address.setText(item.getValue("地址"));
			phone.setText(item.getValue("首查电话"));
		}
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnimationUtils.loadAnimation(
						DeBugInfoActivity.this, R.anim.shake);
				// If showNoNetDialogAndStay returns false, the submit is aborted. Otherwise at least one
				// of phone, address or name must be non-empty; the remark alone is not enough, so
				// a form with only a remark shows the empty-content toast.
				if (!NetIOUtils.showNoNetDialogAndStay(DeBugInfoActivity.this)) {
					return;
				} else if (phone.getText().length() > 0
						|| address.getText().length() > 0
						|| name.getText().length() > 0) {
					// A new task is created per click because an AsyncTask can execute only once;
					// the field keeps the latest so onDestroy can cancel it.
					debugTask = new DeBugInfoTask();
					debugTask.execute();
				} else {
					Toast.makeText(DeBugInfoActivity.this,
							"提交内容不可为空！",
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Latest submit task, or null until the first valid submit.
	 */
	DeBugInfoTask debugTask;
	
	@Override
	public void onPause() {
		super.onPause();
		StatApi.ActivityOnPause(this);
		/** 停止统计时长并上报计费 */
		NetStat.onPausePage("ESearch");
		
	}

	@Override
	public void onResume() {
		super.onResume();
		StatApi.ActivityOnResume(this);
		/** 开始统计时长并上报计费 */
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
		// Cancelling with interruption means onPostExecute is not called, so no result dialog is
		// shown for a destroyed activity.
		if (debugTask != null
				&& debugTask.getStatus() != AsyncTask.Status.FINISHED) {
			debugTask.cancel(true);
		}
	}

	/*
	 * 当屏幕转动后，能够保存控件的值
	 */
	@Override
	public void onConfigurationChanged(Configuration newCon) {
		
		// Text, cursor positions and the focused view id are captured before setContentView
		// replaces the views, because the new EditTexts start from the layout's defaults.
		int id = getCurrentFocus() != null ? getCurrentFocus().getId() : View.NO_ID;
		String oname = name.getText().toString();
		String oaddress = address.getText().toString();
		String ophone = phone.getText().toString();
		String ocontent = content.getText().toString();
		int nlen = name.getSelectionStart();
		int alen = address.getSelectionStart();
		int plen = phone.getSelectionStart();
		int clen = content.getSelectionStart();
		super.onConfigurationChanged(newCon);

		// Reloading the layout picks up resources for the new configuration; initView rebinds the
		// fields, and the saved values are then written over its prefill.
		setContentView(R.layout.debuginfo);
		initView();

		// Focus is restored by view id, which is the same in the reloaded layout.
		View focused = findViewById(id);
		if (focused != null) {
			focused.requestFocus();
		}

		name.setText(oname);
		address.setText(oaddress);
		phone.setText(ophone);
		content.setText(ocontent);
		// Selections are set after setText, so each saved cursor index falls within text of the
		// same length it was taken from.
		name.setSelection(nlen);
		address.setSelection(alen);
		phone.setSelection(plen);
		content.setSelection(clen);
	}

	/**
	 * Runs the correction request off the UI thread and reports the outcome in a dialog on the UI
	 * thread.
	 */
	private class DeBugInfoTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mPd = ProgressDialog.show(DeBugInfoActivity.this, "请稍后",
					"纠错反馈中...");
			// Cancelable lets the user dismiss the spinner while the request keeps running;
			// onPostExecute still dismisses it if it is showing.
			mPd.setCancelable(true);
		}

		@Override
		protected String doInBackground(Void... params) {
			// Keys with an "old" prefix carry item's original values, the org* keys and "address"
			// carry the current form text, and the last three carry PhoneUtil's device
			// identifiers.
			HashMap<String, String> hparams = new HashMap<String, String>();
			String url = getResources().getString(R.string.url)
					+ getResources().getString(R.string.debuginfo_url);
			hparams.put("CH_id", item.getValue("产品序列号"));
			hparams.put("oldName", item.getValue("公司名称"));
			hparams.put("oldTel", item.getValue("首查电话"));
			hparams.put("oldaddress", item.getValue("地址"));
			hparams.put("orgName", name.getText().toString());
			hparams.put("orgTel", phone.getText().toString());
			hparams.put("address", address.getText().toString());
			hparams.put("reMark", content.getText().toString());
			hparams.put("mobile", PhoneUtil.getMdn(DeBugInfoActivity.this));
			hparams.put("deviceID", PhoneUtil.getEsn(DeBugInfoActivity.this));
			hparams.put("imsi",PhoneUtil.getImsi(DeBugInfoActivity.this));
			// The raw response string is returned unparsed and handled in onPostExecute.
			return MyHttpHelper.doRequestForString(
					DeBugInfoActivity.this, url, MyHttpHelper.METHOD_POST,
					hparams);
		}

		@Override
		protected void onPostExecute(String result) {
			if (mPd != null) {
				mPd.dismiss();
			}
			// isSuccess starts true only when a reply came, so a null or empty reply fails. A parsed
			// reply whose result is not "0" fails too; for example, result "1" with no reason shows
			// "纠错失败：未知错误".
			String reason = "未知错误";
			boolean isSuccess = result != null && !result.equals("");
			if (result != null && !result.equals("")) {
				Map<String, String> map = XmlParser.parseXmlForClue(
						DeBugInfoActivity.this, result);
				String res = map.get("result");
				// A missing result key gives null, which also fails this check and is reported as
				// an error.
				if (!"0".equals(res)) {
					reason = map.get("reason");
					if (reason == null || "".equals(reason)) {
						reason = "未知错误";
					}
					isSuccess = false;
				}
			}
			if (isSuccess) {
				// Any exception while building or showing the dialog is only logged, so the user
				// then sees nothing after the spinner closes.
				try {
					alert = new AlertDialog.Builder(DeBugInfoActivity.this)
							.setTitle("提示")
							.setMessage("纠错提交成功，感谢您的参与！")
							.setPositiveButton(android.R.string.ok,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int id) {
											// The activity finishes only after the user
											// acknowledges success.
											finish();
										}
									}).create();
					alert.show();
				} catch (Exception e) {
					DebugLog.d("***", "***Exception");
				}
			} else {
				try {
					alert = new AlertDialog.Builder(DeBugInfoActivity.this)
							.setTitle("提示")
							.setMessage("纠错失败：" + reason)
							.setPositiveButton(android.R.string.ok, null)
							.create();
					alert.show();
				} catch (Exception e) {
					DebugLog.d("***", "***Exception");
				}
			}
		}
	}

}
