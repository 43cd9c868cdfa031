/*
 * Collects a comment for a result item passed in as the "resultitem" extra and posts it with
 * device identifiers to a URL built from two string resources. postDP checks connectivity and then
 * starts postDpTask. The task shows a progress dialog, sends the request in the background and
 * parses the XML reply, where a result of "0" means success. On success the OK button returns the
 * comment as "dpinfo" with RESULT_OK and finishes; otherwise a dialog shows the server's reason or
 * a default message. onPause dismisses the static progress dialog and onResume dismisses the
 * static alert. onDestroy cancels an unfinished task.
 */
package com.welnelio.esearch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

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

public class DPInfoActivity extends Activity implements OnClickListener{
	private Button mDP;//确定点评按钮
	/**
	 * Static, so one dialog reference is shared by every instance of this activity.
	 */
	private static ProgressDialog progress = null;//进度条
	private static AlertDialog alert = null;//提示框
	private EditText dpContent;//评论内容
	private ResultItem item;
	private String ch_id = "";
	private postDpTask dpTask;//异步请求task

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dp_info);
		
		mDP=(Button)findViewById(R.id.BtnDP);

		dpContent = (EditText)findViewById(R.id.dp_content);
		
		TextWatcherHelper twh = new TextWatcherHelper(this, dpContent, 50, Gravity.CENTER);
		dpContent.addTextChangedListener(twh);
		
		item=(ResultItem)getIntent().getSerializableExtra("resultitem");
		// The caller must supply the extra; if it is missing, item is null and this line throws.
		ch_id = item.getValue("产品序列号");
		
		// Called here only for its dialog; the boolean result is ignored at start-up.
		NetIOUtils.showNoNetDialog(this);
	    
		mDP.setOnClickListener(this);
	}
	
	@Override 
	public void onConfigurationChanged(Configuration newCon) { 
		// Records the focused view's id and the comment before re-inflating, so both can be restored
		// on the new layout, whose button and comment field are bound again; NO_ID finds nothing, so
		// nothing is refocused.
		int id = getCurrentFocus() != null ? getCurrentFocus().getId() : View.NO_ID;
		String content = dpContent.getText().toString();
        super.onConfigurationChanged(newCon); 
            setContentView(R.layout.dp_info);
            mDP = (Button) findViewById(R.id.BtnDP);
            mDP.setOnClickListener(this);
            dpContent = (EditText) findViewById(R.id.dp_content);
            dpContent.addTextChangedListener(new TextWatcherHelper(this, dpContent, 50, Gravity.CENTER));
            dpContent.setText(content);
            View focused = findViewById(id);
            if (focused != null) {
            	focused.requestFocus();
            }
	} 

	
	@Override
	public void onResume() {
		super.onResume();
		StatApi.ActivityOnResume(this);
		NetStat.onResumePage();
		// Clears a result dialog that is still showing when the screen comes back to the
		// foreground.
		if (alert != null && alert.isShowing())
			alert.dismiss();
	}

	@Override
	public void onPause() {
		super.onPause();
		StatApi.ActivityOnPause(this);
		NetStat.onPausePage("ESearch");
		// Dismissed here so no progress dialog stays up once the activity leaves the foreground.
		if (progress != null) {
			progress.dismiss();
		}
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
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.BtnDP:
			postDP();//发送点评请求
			break;
		}
	}
	
	/**
	 * 发送点评请求
	 */
	private void postDP() {
		
		//判断是否有网络
		if(NetIOUtils.showNoNetDialog(this)){
			// A new task is created on every submit because an AsyncTask instance can be executed
			// only once.
			dpTask = new postDpTask();
			dpTask.execute();
		}
	}
	
	private class postDpTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = ProgressDialog.show(DPInfoActivity.this, "请稍后", "评论提交中...");
			// Cancelling only closes the dialog; the request keeps running and onPostExecute still
			// handles its reply.
			progress.setCancelable(true);
		}
	
		@Override
		protected String doInBackground(Void... params) {
			HashMap<String, String> hparams = new HashMap<String, String>();
            //http请求的url地址

			String url = DPInfoActivity.this.getResources().getString(R.string.url)
					+ DPInfoActivity.this.getResources().getString(R.string.dpinfo_url);
			hparams.put("CH_id", ch_id);
			hparams.put("dpcontent", dpContent.getText().toString());
			hparams.put("mobile", PhoneUtil.getMdn(DPInfoActivity.this));
			hparams.put("deviceID",PhoneUtil.getEsn(DPInfoActivity.this));
            hparams.put("imsi", PhoneUtil.getImsi(DPInfoActivity.this));
			// A null or empty reply is treated below as a failure with the default reason.
			return MyHttpHelper.doRequestForString(DPInfoActivity.this, url,
					MyHttpHelper.METHOD_POST, hparams);
		}
		
		@Override
		protected void onPostExecute(String result) {
			if (progress != null) {
				progress.dismiss();
			}
			//点评请求结果是否成功
			boolean isSuccess = false;
			//点评失败的原因
			String reason = "未知错误！";
			// For example, a reply with result "1" and no reason shows the default message, while
			// result "0" takes the success path.
			if (result != null && !"".equals(result)) {
				//解析xml文件
				Map<String,String> map = XmlParser.parseXmlForClue(DPInfoActivity.this,result);
				String ret = map.get("result");
				if ("0".equals(ret)) {
					isSuccess = true;
				} else {
					isSuccess = false;
					reason = map.get("reason");
					if (reason == null || reason.equals("")) {
						reason = "未知错误！";
					}
				}
			}
			if (isSuccess) {
				try {
					alert = new AlertDialog.Builder(DPInfoActivity.this).setTitle(
							"提示").setMessage("点评提交成功，感谢您的参与！").setPositiveButton(
							android.R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// The launching intent carries the submitted text back so the
									// caller can show the new comment.
									Intent i = getIntent();
									i.putExtra("dpinfo", dpContent.getText().toString());
									setResult(RESULT_OK, i);
									//关闭当前view
									finish();
								}
							}).create();
					alert.show();
				} catch (Exception e) {
					DebugLog.d("***", "***Exception");
				}
			} else {
				try {
					alert = new AlertDialog.Builder(DPInfoActivity.this).setTitle(
							"提示").setMessage("点评失败：" + reason).setPositiveButton(
							android.R.string.ok, null).create();
					alert.show();
				} catch (Exception e) {
					DebugLog.d("***", "***Exception");
				}
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// A task cancelled here runs onCancelled instead of onPostExecute, so no dialog is shown
		// for a destroyed activity.
		if (dpTask != null && dpTask.getStatus() != AsyncTask.Status.FINISHED) {
			dpTask.cancel(true);
		}
	}
}
