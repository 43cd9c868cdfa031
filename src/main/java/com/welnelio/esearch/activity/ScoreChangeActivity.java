/*
 * Lets the user rate an item with one to five stars and an optional comment of at most 500
 * characters. The screen starts from the ScoreModel passed as the "model" extra. Submitting
 * requires at least one star, asks for confirmation when the comment is blank, and posts the
 * rating on a background task behind a cancellable waiting dialog. A reply whose "success" field
 * is the string "true" updates the stored rating, sets the application's score-changed flag and
 * closes the screen.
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
import android.widget.Toast;

import com.welnelio.esearch.R;
import com.welnelio.esearch.model.ScoreModel;
import com.welnelio.esearch.utils.DialogUtil;
import com.welnelio.esearch.utils.data.DBUtil;
import com.welnelio.esearch.utils.phone.PhoneUtil;
import com.welnelio.esearch.utils.web.HttpHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class ScoreChangeActivity extends BaseActivity {
	private ImageView star_1, star_2, star_3, star_4, star_5;
	private ImageView submit;
	private EditText commentTxt;
	private TextView commentLeftNum;
	private ImageView[] stars;
	private ScoreModel model;
	private int starNum;
	private String[] arrCommentHint;

	/**
	 * Keeps the comment at 500 characters and shows how many remain, for example 380 after 120
	 * characters.
	 */
	private final TextWatcher textWatcher = new TextWatcher() {
		private CharSequence temp;
		private int selectionStart;
		private int selectionEnd;
		private int NUM_LIMIT = 500;// 限制字数500

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			selectionStart = commentTxt.getSelectionStart();
			selectionEnd = commentTxt.getSelectionEnd();
			if (temp.length() > NUM_LIMIT) {
				// The overflow is cut just before the cursor: typing to 503 characters with the
				// cursor at 503 deletes positions 500 to 503. The counter then shows 0.
				s.delete(selectionStart - (temp.length() - NUM_LIMIT), selectionEnd);
				int tempSelection = selectionStart;
				commentTxt.setText(s);
				commentTxt.setSelection(tempSelection);
				commentLeftNum.setText("0");
			} else {
				commentLeftNum.setText(NUM_LIMIT - temp.length() + "");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score_change);
		model = (ScoreModel) getIntent().getSerializableExtra("model");
		initView();
		initInfo();
	}

	private void initView() {
		initBackView();
		star_1 = (ImageView) findViewById(R.id.img_star_1);
		star_2 = (ImageView) findViewById(R.id.img_star_2);
		star_3 = (ImageView) findViewById(R.id.img_star_3);
		star_4 = (ImageView) findViewById(R.id.img_star_4);
		star_5 = (ImageView) findViewById(R.id.img_star_5);
		stars = new ImageView[] { star_1, star_2, star_3, star_4, star_5 };
		submit = (ImageView) findViewById(R.id.submit_btn);
		commentTxt = (EditText) findViewById(R.id.comment_msg);
		commentLeftNum = (TextView) findViewById(R.id.score_comment_num);

		commentTxt.addTextChangedListener(textWatcher);

		star_1.setOnClickListener(this);
		star_2.setOnClickListener(this);
		star_3.setOnClickListener(this);
		star_4.setOnClickListener(this);
		star_5.setOnClickListener(this);
		submit.setOnClickListener(this);
	}

	private void initInfo() {
		// The stored star value must parse as an integer, or parseInt throws and onCreate fails. A
		// stored comment is shown as text; otherwise a hint matching the star count is shown.
		starNum = Integer.parseInt(model.getStar());
		setStar(starNum);
		if (TextUtils.isEmpty(model.getComment())) {
			setCommentHint(starNum);
		} else {
			commentTxt.setText(model.getComment());
		}
	}

	private void starOnClick(int num) {
		setStar(num);
		hintChange(num);
	}

	private void setStar(int num) {
		starNum = num;
		// Stars 1 to num are filled and the rest are empty: num 3 fills the first three and clears
		// the last two, and 0 clears all five.
		for (int i = 1; i < 6; i++) {
			if (i <= num) {
				stars[i - 1].setImageResource(R.drawable.sele_star);
			} else {
				stars[i - 1].setImageResource(R.drawable.nor_star);
			}
		}
	}

	private void hintChange(int num) {
		if (arrCommentHint == null || arrCommentHint.length == 0) {
			arrCommentHint = getResources().getStringArray(R.array.score_list_items);
		}

		// The hint is replaced only while the field is empty. Index num - 1 means the hint array
		// needs one entry for each of the five stars.
		if (TextUtils.isEmpty(commentTxt.getText().toString())) {
			commentTxt.setHint(arrCommentHint[num - 1]);
		}
	}

	private void setCommentHint(int num) {
		if (arrCommentHint == null || arrCommentHint.length == 0) {
			arrCommentHint = getResources().getStringArray(R.array.score_list_items);
		}
		// A stored rating of 0 or less falls back to a generic prompt instead of indexing the
		// array.
		if (num > 0) {
			commentTxt.setHintTextColor(getResources().getColor(R.color.CCCCCC));
			commentTxt.setHint(arrCommentHint[num - 1]);
		} else {
			commentTxt.setHint("给个评价吧！");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_star_1:
			starOnClick(1);
			break;
		case R.id.img_star_2:
			starOnClick(2);
			break;
		case R.id.img_star_3:
			starOnClick(3);
			break;
		case R.id.img_star_4:
			starOnClick(4);
			break;
		case R.id.img_star_5:
			starOnClick(5);
			break;
		case R.id.submit_btn:
			submit();
			break;
		default:
			break;
		}
		// Every click is also forwarded to BaseActivity's handler after the local switch.
		super.onClick(v);
	}

	private void submit() {
		// Zero stars blocks submission. A comment that is only whitespace counts as empty and
		// triggers the confirmation dialog.
		if (starNum < 1) {
			Toast.makeText(mContext, "请先为商户评分", Toast.LENGTH_LONG).show();
		} else {
			if (TextUtils.isEmpty(commentTxt.getText().toString().trim())) {
				submitDialog();
			} else {
				new SubmitTask().execute();
			}
		}
	}

	private void submitDialog() {
		LinearLayout view = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.make_sure_dialog, null);
		TextView title = (TextView) view.findViewById(R.id.dialog_title);
		TextView msg = (TextView) view.findViewById(R.id.dialog_msg);
		TextView confirm = (TextView) view.findViewById(R.id.dialog_confirm);
		TextView cancel = (TextView) view.findViewById(R.id.dialog_cancel);

		title.setText("评论内容为空，是否继续提交？");
		msg.setVisibility(View.GONE);
		confirm.setText("提交");
		cancel.setText("先去评价");

		final Dialog dialog = new Dialog(mContext, R.style.dialog);
		dialog.setContentView(view);
		// Only the two buttons close this dialog: confirm submits the empty comment, and cancel
		// returns focus to the comment field.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				new SubmitTask().execute();// 提交评分
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				commentTxt.requestFocus();
			}
		});
	}

	private class SubmitTask extends AsyncTask<Void, Void, Boolean> {
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			DialogUtil dialogUtil = new DialogUtil(mContext);
			dialog = dialogUtil.getWaitingPointDialog();
			// Cancelling the waiting dialog cancels the task while it is still running. A
			// cancelled task does not reach onPostExecute, so nothing is stored.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					if (getStatus() != AsyncTask.Status.FINISHED) {
						cancel(true);
					}
				}
			});
			dialog.show();
			dialogUtil.starMoving();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Posts the item's identifiers, the device identifiers, the comment text and the star
			// count as form fields.
			String url = getResources().getString(R.string.score_url);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("serialid", model.getItemID());
			map.put("phone", PhoneUtil.getPhoneNumber(mContext));
			map.put("type", model.getItemType());
			map.put("orgName", model.getName());
			map.put("orgTel", model.getNumber());
			map.put("comment", commentTxt.getText().toString());
			map.put("star", starNum + "");
			map.put("imei", PhoneUtil.getImei(mContext));
			map.put("imsi", PhoneUtil.getImsi(mContext));
			try {
				String str = HttpHelper.doRequestForString(mContext, url, HttpHelper.METHOD_POST, map, true);
				System.out.println("评分  jsonString = " + str);
				if (!TextUtils.isEmpty(str)) {
					JSONObject jout = new JSONObject(str);
					// Success requires the "success" field to be the string "true". An empty
					// reply, any other value or any exception, including invalid JSON, returns
					// false.
					if (jout.has("success") && jout.optString("success").equals("true")) {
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
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result) {
				Toast.makeText(mContext, "提交成功，谢谢。", Toast.LENGTH_SHORT).show();
				// The local record is updated only after the server confirms, and the application
				// flag lets other screens know a rating changed.
				updateScore();// 更新评分数据
				mApp.setScoreChange(true);
				finish();
				keyBoardMiss();
			} else {
				Toast.makeText(mContext, "提交失败，请重试。", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 提交成功后修改数据库中的评分数据
	 */
	private void updateScore() {
		// Writes the submitted stars and comment to the record matching the model's id.
		DBUtil.updateScore(mContext, model.getId(), starNum + "", commentTxt.getText().toString());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
