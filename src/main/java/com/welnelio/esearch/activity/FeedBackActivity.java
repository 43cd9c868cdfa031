/*
 * Collects a feedback message and an 11-digit phone number, then posts them on a background task
 * and reports the result in a custom dialog. The submit listener stores the trimmed inputs in
 * msgTxt and numberTxt before starting the task, and doInBackground reads them. A text watcher
 * caps the message at 500 characters and shows how many remain. onDestroy cancels the task if it
 * hasn't finished.
 */
package com.welnelio.esearch.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnelio.esearch.R;
import com.welnelio.esearch.utils.DialogUtil;
import com.welnelio.esearch.utils.web.HttpHelper;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity {
	private ImageView submit;
	private EditText msg;
	private EditText number;
	private TextView feedbackLeftNum;
	/**
	 * Holds the latest submit task so onDestroy can cancel it.
	 */
	private AsyncTask<Void, Void, Boolean> submitTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initView();

	}

	private void initView() {
		initBackView();

		submit = (ImageView) findViewById(R.id.feedback_submit);
		msg = (EditText) findViewById(R.id.feedback_msg);
		number = (EditText) findViewById(R.id.feedback_number);
        feedbackLeftNum=(TextView) findViewById(R.id.feedback_num);
		msg.setHintTextColor(getResources().getColor(R.color.CCCCCC));
		number.setHintTextColor(getResources().getColor(R.color.CCCCCC));

		msg.addTextChangedListener(textWatcher);
		submit.setOnClickListener(new SubmitOnClickListener());
	}


	private class SubmitOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Trimmed first, so a message of only whitespace counts as empty.
			msgTxt = msg.getText().toString().trim();
			if (msgTxt.length() <= 0) {
				msgIsNullDialog("内容不能为空");
				msg.requestFocus();
			} else {
				numberTxt = number.getText().toString().trim();
				// Only the trimmed length is checked, and it must be exactly 11.
				if (numberTxt.length() != 11) {
					number.requestFocus();
					msgIsNullDialog("请输入有效的11位手机号码");
				} else {
					// The task reads msgTxt and numberTxt, which are set just above.
					submitTask = new DetailFeedbackTask().execute();
				}
			}
		}
	}

	private class DetailFeedbackTask extends AsyncTask<Void, Void, Boolean> {
        private Dialog dialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			DialogUtil dialogUtil=new DialogUtil(mContext);
			dialog=dialogUtil.getWaitingPointDialog();
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					// Cancelling the waiting dialog stops a running submit.
					if(getStatus()!=AsyncTask.Status.FINISHED){
						DetailFeedbackTask.this.cancel(true);
					}
				}
			});
			dialog.show();
			dialogUtil.starMoving();

		}

		@Override
		protected Boolean doInBackground(Void... params) {

			HashMap<String, String> hparams = new HashMap<String, String>();

			String url = getResources().getString(R.string.url_update_error);

			try {
				JSONObject obj = new JSONObject();

				obj.put("phone", numberTxt);
				obj.put("message", msgTxt);
				obj.put("type", "1");

				// The JSON with phone, message and type "1" is URL-encoded as UTF-8 and sent as
				// the form field "cJson".
				hparams.put("cJson", URLEncoder.encode(obj.toString(), "utf-8"));

				String jsonString = HttpHelper.doRequestForString(mContext, url,
						HttpHelper.METHOD_POST, hparams, true);

				if (!TextUtils.isEmpty(jsonString)) {
					// Success is reported only when the response text contains the literal
					// "success:true". An empty response, any other text or an exception all yield
					// false.
					if (jsonString.contains("success:true")) {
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
			super.onPostExecute(result);
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
			// Runs for both outcomes, so the user always sees a result dialog.
			submitDoneDialog(result);
		}

	}

	/**
	 * Reuses the confirm-dialog layout with only the title and confirm button showing. On success,
	 * confirm also finishes the activity and hides the keyboard; on failure, it only closes the
	 * dialog and leaves the input for a retry.
	 */
	private void submitDoneDialog(final boolean success) {
		LinearLayout view=(LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.make_sure_dialog, null);
		TextView title=(TextView) view.findViewById(R.id.dialog_title);
		TextView msg=(TextView) view.findViewById(R.id.dialog_msg);
		TextView confirm=(TextView) view.findViewById(R.id.dialog_confirm);
		TextView cancel=(TextView) view.findViewById(R.id.dialog_cancel);
		TextView line=(TextView) view.findViewById(R.id.dialog_line);
		if(success){
			title.setText("衷心感谢您的意见和建议，\n我们一定会尽快处理！");
		}else{
			title.setText("对不起，反馈失败，请稍后再试！");
		}
		msg.setVisibility(android.view.View.GONE);
		cancel.setVisibility(android.view.View.GONE);
		line.setVisibility(android.view.View.GONE);
		final Dialog dialog = new Dialog(mContext,R.style.dialog);
		dialog.setContentView(view);
		// Touching outside doesn't close the dialog, so it closes only through confirm.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		confirm.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(success){
					dialog.dismiss();
					finish();
					keyBoardMiss();
				}else{
					dialog.dismiss();
				}
			}
		});
	}


	/**
	 * Limits the message to NUM_LIMIT characters and keeps the remaining-count label up to date.
	 */
	private final TextWatcher textWatcher = new TextWatcher() {
		private CharSequence temp;
		private int selectionStart;
		private int selectionEnd;
		private int NUM_LIMIT = 500;
		
		@Override
		public void afterTextChanged(Editable s) {
			selectionStart = msg.getSelectionStart();
			selectionEnd = msg.getSelectionEnd();
			if(temp.length() > NUM_LIMIT){
				// The overflow before the cursor is deleted: with 503 characters and the cursor at
				// 503, this deletes positions 500 to 503.
				s.delete(selectionStart - (temp.length() - NUM_LIMIT), selectionEnd);
				int tempSelection = selectionStart;
				msg.setText(s);
				msg.setSelection(tempSelection);
				feedbackLeftNum.setText("0");
			}else {
				// Shows the characters left; for example, 120 typed gives "380".
				feedbackLeftNum.setText(""+(NUM_LIMIT-temp.length()));
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
	};
	/**
	 * Set on the UI thread by the submit listener and read on the background thread of the
	 * feedback task.
	 */
	private String msgTxt;
	private String numberTxt;

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (submitTask != null && submitTask.getStatus() != AsyncTask.Status.FINISHED) {
			submitTask.cancel(true);
		}
	}
}
