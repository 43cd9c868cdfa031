/*
 * Rating dialog for a number dialed from the app. show(number) finds the number's row in the score
 * database, and the dialog opens only when one exists. A star tap saves the rating locally, closes
 * the dialog and posts it to the server from a background task, whose result is shown as a toast.
 * model and starNum are set by show and setStar, and the submit path reads them, so submit depends
 * on show having found a row.
 */
package com.welnelio.esearch.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.welnelio.esearch.R;
import com.welnelio.esearch.model.ScoreModel;
import com.welnelio.esearch.utils.data.DBUtil;
import com.welnelio.esearch.utils.phone.PhoneUtil;
import com.welnelio.esearch.utils.web.HttpHelper;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 在应用里拨号返回后弹出的评分框：点第几颗星就评几星，存入评分库并提交到服务器。
 */
public class ScoreSubmitDialog extends Dialog {

	private Context mContext;
	private ImageView[] imgs;
	private ScoreModel model;
	private int starNum;

	public ScoreSubmitDialog(Activity activity) {
		super(activity, R.style.dialog);
		// 提交在后台进行，对话框所在页面关闭后仍要提示结果，所以用应用的 Context
		mContext = activity.getApplicationContext();
		setContentView(R.layout.score_dialog);
		ImageView star_1 = (ImageView) findViewById(R.id.dialog_star_1);
		ImageView star_2 = (ImageView) findViewById(R.id.dialog_star_2);
		ImageView star_3 = (ImageView) findViewById(R.id.dialog_star_3);
		ImageView star_4 = (ImageView) findViewById(R.id.dialog_star_4);
		ImageView star_5 = (ImageView) findViewById(R.id.dialog_star_5);
		ImageView close = (ImageView) findViewById(R.id.socre_dialog_close);
		imgs = new ImageView[] { star_1, star_2, star_3, star_4, star_5 };

		star_1.setOnClickListener(scoreListener);
		star_2.setOnClickListener(scoreListener);
		star_3.setOnClickListener(scoreListener);
		star_4.setOnClickListener(scoreListener);
		star_5.setOnClickListener(scoreListener);
		close.setOnClickListener(scoreListener);
		// Touching outside does not dismiss the dialog, so it closes only through a star or the
		// close button.
		setCanceledOnTouchOutside(false);
	}

	/**
	 * 查评分库里这个号码的记录，有记录时显示评分框（显示已有的星数），没有时什么也不做。
	 * 号码可以是以 ";" 分隔的多个号码（商户详情页拨打的是商户的全部号码之一），取第一个有记录的。
	 */
	public void show(String number) {
		if (TextUtils.isEmpty(number)) {
			return;
		}
		// Pieces are tried in order, and the first one with a stored row wins: for "111;222",
		// where only 222 has a row, the dialog shows 222's rating.
		for (String n : number.split(";")) {
			if (!TextUtils.isEmpty(n)) {
				model = DBUtil.selectScoreByNumber(mContext, n);
				if (model != null) {
					break;
				}
			}
		}
		if (model != null) {
			// The stored star must be a numeric string from 0 to 5, because it is parsed and used
			// as the number of lit stars.
			setStar(Integer.parseInt(model.getStar()));
			show();
		}
	}

	/**
	 * Each star maps to its position from 1 to 5. The close button only dismisses the dialog, and
	 * nothing is saved or sent.
	 */
	private View.OnClickListener scoreListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dialog_star_1:
				submit(1);
				break;
			case R.id.dialog_star_2:
				submit(2);
				break;
			case R.id.dialog_star_3:
				submit(3);
				break;
			case R.id.dialog_star_4:
				submit(4);
				break;
			case R.id.dialog_star_5:
				submit(5);
				break;
			case R.id.socre_dialog_close:
				dismiss();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 点亮第 1 到 num 颗星，其余熄灭
	 */
	private void setStar(int num) {
		starNum = num;
		// The loop runs from 1 to 5, and star i is image i−1: num = 3 lights images 0–2 and dims
		// 3–4. num = 0 dims all of them.
		for (int i = 1; i < 6; i++) {
			if (i <= num) {
				imgs[i - 1].setImageResource(R.drawable.sele_star);
			} else {
				imgs[i - 1].setImageResource(R.drawable.nor_star);
			}
		}
	}

	/**
	 * 与通话结束后的评分框一样：先存入评分库，关闭对话框，再提交到服务器
	 */
	private void submit(int num) {
		setStar(num);
		// The local database is updated before the network submit, so the rating is stored even if
		// the upload fails.
		DBUtil.updateScore(mContext, model.getId(), starNum + "", null);
		dismiss();
		// The task reads model and starNum from this dialog after it is dismissed, so those fields
		// must not change while it runs.
		new SubmitScoreTask().execute();
	}

	private class SubmitScoreTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			String url = mContext.getString(R.string.score_url);
			HashMap<String, String> map = new HashMap<String, String>();
			// 商户或品牌的编号，与评分修改页提交的相同
			map.put("serialid", model.getItemID());
			// The phone number, IMEI and IMSI are null when the permission is missing.
			map.put("phone", PhoneUtil.getPhoneNumber(mContext));
			map.put("type", model.getItemType());
			map.put("orgName", model.getName());
			map.put("orgTel", model.getNumber());
			map.put("comment", "");
			map.put("star", starNum + "");
			map.put("imei", PhoneUtil.getImei(mContext));
			map.put("imsi", PhoneUtil.getImsi(mContext));
			try {
				String respone = HttpHelper.doRequestForString(mContext, url, HttpHelper.METHOD_POST,
						map, true);
				if (!TextUtils.isEmpty(respone)) {
					JSONObject json = new JSONObject(respone);
					// 只有 "success" 为 "true" 才算成功；空回复或任何异常都算失败
					if (json.has("success")
							&& json.optString("success").equals("true")) {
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
			if (result) {
				// The toast uses the application Context kept in the constructor, so it can still
				// show after the page that opened the dialog is gone.
				Toast.makeText(mContext, "提交成功！", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(mContext, "提交失败！", Toast.LENGTH_LONG).show();
			}
		}
	}
}
