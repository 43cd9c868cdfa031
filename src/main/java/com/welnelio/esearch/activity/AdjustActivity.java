/*
 * Lets the user report wrong details about a shop or a brand and sends that report to a server.
 * The screen limits the message to 500 characters and shows how many remain as the user types. On
 * submit, the message and an 11-character phone number are checked, then the "type" intent extra
 * picks a shop task or a brand task; each task posts the report in the background behind a waiting
 * dialog. A result dialog then closes the screen on success or stays open so the user can try
 * again.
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
import com.welnelio.esearch.model.BrandModel;
import com.welnelio.esearch.model.DetailModel;
import com.welnelio.esearch.utils.DialogUtil;
import com.welnelio.esearch.utils.web.HttpHelper;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 信息舛误
 */
public class AdjustActivity extends BaseActivity {

	private ImageView submit;
	private EditText msg;
	private EditText number;
	private TextView adjustNum;
	/**
	 * Set from the "type" extra: 1 sends a shop report, 2 sends a brand report, and any other
	 * value (including the default 0) makes submit do nothing after validation.
	 */
	private int type;
	private BrandModel brandModel ;
	private DetailModel shopModel ; 
	/**
	 * Created lazily by whichever task runs first, then reused by later submissions.
	 */
	private DialogUtil dialogUtil;
	/**
	 * Holds the most recently started task so onDestroy can cancel it if it is still running.
	 */
	private AsyncTask<Void, Void, Boolean> submitTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adjust);
		this.type = getIntent().getIntExtra("type", 0);
		initView();
	}

	private void initView() {
		initBackView();
		submit = (ImageView) findViewById(R.id.adjust_submit);
		msg = (EditText) findViewById(R.id.adjust_msg);
		number = (EditText) findViewById(R.id.adjust_number);
		adjustNum = (TextView) findViewById(R.id.adjust_txt_num);
		msg.setHintTextColor(getResources().getColor(R.color.CCCCCC));
		number.setHintTextColor(getResources().getColor(R.color.CCCCCC));
		msg.addTextChangedListener(textWatcher);
		submit.setOnClickListener(new SubmitOnClickListener());
	}

	/** 输入时剩余字数显示的监听 */
	private final TextWatcher textWatcher = new TextWatcher() {

		private int selectionStart;
		private int selectionEnd;
		// Maximum message length. The counter shows NUM_LIMIT minus the current length, clamped at
		// 0, so 120 characters shows 380.
		private int NUM_LIMIT = 500;
		private CharSequence temp;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Keeps the text seen before the edit; afterTextChanged reads its length to decide
			// whether to trim.
			temp = s;
		}

		/** 当编辑框中有文字时字数的显示 */
		@Override
		public void afterTextChanged(Editable s) {
			selectionStart = msg.getSelectionStart();
			selectionEnd = msg.getSelectionEnd();
			int msgSize = temp.length();
			// Over the limit, the excess is cut from just before the cursor. For example, 503
			// characters with the cursor at 503 deletes the range 500 to 503, so the most recently
			// typed characters are removed.
			if (msgSize > NUM_LIMIT) {
				s.delete(selectionStart - (msgSize - NUM_LIMIT), selectionEnd);
				int tempSelection = selectionStart;
				// Writes the trimmed text back and restores the cursor to the position it had
				// before trimming.
				msg.setText(s);
				msg.setSelection(tempSelection);
			}
			int remaining = NUM_LIMIT - msgSize;
			adjustNum.setText((remaining < 0 ? 0 : remaining) + "");
		}
	};

	/** 点击提交按钮的监听 */
	private class SubmitOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Both inputs are trimmed, so a message of only spaces counts as empty, and the phone
			// check applies to the length alone.
			String msgTxt = msg.getText().toString().trim();
			if (msgTxt.length() <= 0) {
				msgIsNullDialog("内容不能为空");
				msg.requestFocus();
				return;
			}
			String numberTxt = number.getText().toString().trim();
			if (numberTxt.length() != 11) {
				number.requestFocus();
				msgIsNullDialog("请输入有效的11位手机号码");
				return;
			}
			System.out.println("type : " + type);
			// The model is read from the "model" extra only at submit time, cast to the type that
			// matches the report kind.
			if (type == 1) {
				System.out.println("商户");
				shopModel = (DetailModel) getIntent().getSerializableExtra("model") ; 
				submitTask = new ShopAdjustTask(msgTxt, numberTxt, shopModel).execute();
			} else if (type == 2) {
				System.out.println("品牌");
				brandModel = (BrandModel) getIntent().getSerializableExtra("model") ; 
				submitTask = new BrandAdjustTask(msgTxt, numberTxt, brandModel).execute();
			}
		}
	}

	
	/**
	 * 品牌信息舛误
	 */
	private class BrandAdjustTask extends AsyncTask<Void, Void, Boolean> {
		private Dialog dialog;
		private String msg ; 
		private String number ; 
		private BrandModel brandModel ;

		public BrandAdjustTask(String msg , String number , BrandModel brandModel) {
			super();
			this.msg = msg ; 
			this.number = number ; 
			this.brandModel = brandModel ; 
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Both tasks share one DialogUtil and build the waiting dialog from it before the
			// request starts.
			if (dialogUtil == null) {
				dialogUtil = new DialogUtil(mContext);
			}
			dialog = dialogUtil.getWaitingPointDialog();
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					// Cancelling the waiting dialog, for example with the back key, also cancels
					// the task; AsyncTask then skips onPostExecute, so no result dialog appears.
					if (getStatus() != Status.FINISHED) {
						cancel(true);
					}
				}
			});
			dialog.show();
			dialogUtil.starMoving();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			HashMap<String, String> hparams = new HashMap<String, String>();
			String url = getResources().getString(R.string.url_update_error) ; 
			try {
				JSONObject obj = new JSONObject();
				obj.put("phone", number);
				// The report text joins the user's message, the brand name and the brand's
				// getFirstNum value with hyphens; the JSON is URL-encoded and sent as the single
				// POST field "cJson".
				obj.put("message", msg +"-"+brandModel.getName()+"-"+brandModel.getFirstNum());
				obj.put("type", "2");
				obj.put("orgid", brandModel.getId());
				System.out.println("obj : " + obj.toString());
				hparams.put("cJson", URLEncoder.encode(obj.toString(), "utf-8"));
				String jsonString = HttpHelper.doRequestForString(mContext, url, HttpHelper.METHOD_POST, hparams, true);
				// Success means the response text contains "success:true". Any other response
				// returns false, as does an empty response or any exception.
				if (!TextUtils.isEmpty(jsonString)) {
					if (jsonString.contains("success:true")) {
						return true;
					} else {
						return false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return false ; 
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			submitDoneDialog(result);
		}
	}
	/**
	 * 商户信息舛误
	 */
	private class ShopAdjustTask extends AsyncTask<Void, Void, Boolean> {
		private Dialog dialog;
		private String msg ; 
		private String number ; 
		private DetailModel shopModel ; 

		public ShopAdjustTask(String msg , String number , DetailModel shopModel) {
			super();
			this.msg = msg ; 
			this.number = number ; 
			this.shopModel = shopModel; 
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (dialogUtil == null) {
				dialogUtil = new DialogUtil(mContext);
			}
			dialog = dialogUtil.getWaitingPointDialog();
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					if (getStatus() != Status.FINISHED) {
						cancel(true);
					}
				}
			});
			dialog.show();
			dialogUtil.starMoving();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			HashMap<String, String> hparams = new HashMap<String, String>();
			try {
				JSONObject obj = new JSONObject();
				obj.put("phone", number);
				// The shop report joins the message, shop name, phone and address with hyphens,
				// and, like the brand report, sends "type" as "2".
				obj.put("message", msg +"-"+shopModel.getName()+"-"+shopModel.getPhone()+"-"+shopModel.getAddress());
				obj.put("type", "2");
				obj.put("orgid", shopModel.getId());
				hparams.put("cJson", URLEncoder.encode(obj.toString(), "utf-8"));
				String jsonString = HttpHelper.doRequestForString(mContext, getString(R.string.url_update_error), HttpHelper.METHOD_POST, hparams, true);
				if (!TextUtils.isEmpty(jsonString)) {
					if (jsonString.contains("success:true")) {
						return true;
					} else {
						return false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return false ; 
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The waiting dialog is closed before the result dialog opens, so the two never show
			// at the same time.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			submitDoneDialog(result);
		}
	}

	/** 提交完成后弹出的对话框 */
	private void submitDoneDialog(final boolean success) {
		final LinearLayout view = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.make_sure_dialog, null);
		TextView title = (TextView) view.findViewById(R.id.dialog_title);
		TextView msg = (TextView) view.findViewById(R.id.dialog_msg);
		TextView confirm = (TextView) view.findViewById(R.id.dialog_confirm);
		TextView cancel = (TextView) view.findViewById(R.id.dialog_cancel);
		TextView line = (TextView) view.findViewById(R.id.dialog_line);
		// The same layout serves both outcomes; only the title text changes, and the message,
		// cancel button and divider are hidden to leave one confirm button.
		if (success) {
			title.setText("衷心感谢您的意见和建议，\n我们一定会尽快处理！");
		} else {
			title.setText("对不起，反馈失败，请稍后再试！");
		}
		msg.setVisibility(View.GONE);
		cancel.setVisibility(View.GONE);
		line.setVisibility(View.GONE);
		final Dialog dialog = new Dialog(mContext, R.style.dialog);
		dialog.setContentView(view);
		// Touching outside cannot close the dialog, so the confirm button is the way out.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On success, confirm closes this screen and hides the keyboard. On failure it
				// only closes the dialog, so the typed text stays for another try.
				if (success) {
					dialog.dismiss();
					AdjustActivity.this.finish();
					AdjustActivity.this.keyBoardMiss();
				} else {
					dialog.dismiss();
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels a still-running request when the screen is destroyed, so no result dialog opens
		// for a screen that is already gone.
		if (submitTask != null && submitTask.getStatus() != AsyncTask.Status.FINISHED) {
			submitTask.cancel(true);
		}
	}
}
