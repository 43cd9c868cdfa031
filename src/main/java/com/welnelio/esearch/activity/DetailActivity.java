/*
 * Shows one business listing. onCreate takes a DetailModel from the "model" extra, or, if there is
 * none, looks one up by the "ID" extra on a background SearchTask. Both paths end in initInfo,
 * which fills the rows and hides the ones with no data. onClick sends row taps to web, dial, map,
 * nearby list, follow, share, adjust and save actions. A dial tap sets isToCall and mNumber, and
 * the next onResume shows a ScoreSubmitDialog for that number once. Follow state lives in
 * hasFollowed: initInfo reads it from DBUtil and addFollow flips it.
 */
package com.welnelio.esearch.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelio.esearch.R;
import com.welnelio.esearch.adapter.DetailImgAdapter;
import com.welnelio.esearch.model.DetailModel;
import com.welnelio.esearch.model.Page;
import com.welnelio.esearch.model.ScoreModel;
import com.welnelio.esearch.model.SearchModel;
import com.welnelio.esearch.utils.DialogUtil;
import com.welnelio.esearch.utils.ShareUtil;
import com.welnelio.esearch.utils.StringUtil;
import com.welnelio.esearch.utils.data.ChannelUtils;
import com.welnelio.esearch.utils.data.DBUtil;
import com.welnelio.esearch.utils.data.SharedUtil;
import com.welnelio.esearch.utils.phone.MapUtils;
import com.welnelio.esearch.utils.phone.PhoneUtil;
import com.welnelio.esearch.view.HorizontalListView;
import com.welnelio.esearch.view.ScoreSubmitDialog;
import com.welnelio.esearch.view.ZoomTextView;
import com.umeng.analytics.MobclickAgent;

public class DetailActivity extends BaseActivity {
	private HorizontalListView mList;
	private TextView name;
	private TextView number;
	private ImageView call;

	private RelativeLayout des, dial, web, add, near;
	private LinearLayout follow, share, adjust, save;
	private ImageView followImg;
	private TextView followTxt;
	private ImageView desBtn;
	private ZoomTextView desTxt;
	private TextView addTxt;
	private DetailModel model;
	private DetailImgAdapter imgAdapter;
	private String mNumber;

	/**
	 * Set by a dial tap and cleared in onResume, so the score dialog appears once per call.
	 */
	private boolean isToCall = false;
	private ScoreSubmitDialog mScoreSubmitDialog;
	/**
	 * Copied from the model in initInfo; if either coordinate is empty, the nearby row is hidden.
	 */
	private String lagitude;
	private String longitude;
	/**
	 * Mirrors the follow button and is written only by initFollow; addFollow reads it to choose
	 * between delete and add.
	 */
	private boolean hasFollowed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_detail);
		initView();
		// FollowActivity starts this screen with only "ID" and "from", so the extra can be null
		// here.
		model = (DetailModel) getIntent().getSerializableExtra("model");

		if (model != null) {
			initInfo();
		} else {
			String modelID = getIntent().getStringExtra("ID");
			if (!TextUtils.isEmpty(modelID)) {
				// Until the task's onPostExecute sets model, model stays null and onClick ignores
				// the rows; with an empty ID nothing is loaded at all.
				new SearchTask().execute(modelID);
			}
		}

	}

	private void initView() {
		initBackView();
		mList = (HorizontalListView) findViewById(R.id.img_list);
		name = (TextView) findViewById(R.id.detail_name);
		number = (TextView) findViewById(R.id.detail_number);
		call = (ImageView) findViewById(R.id.detail_dial);

		dial = (RelativeLayout) findViewById(R.id.dial_part);
		des = (RelativeLayout) findViewById(R.id.des_part);
		web = (RelativeLayout) findViewById(R.id.web_part);
		add = (RelativeLayout) findViewById(R.id.add_part);
		near = (RelativeLayout) findViewById(R.id.near_part);

		follow = (LinearLayout) findViewById(R.id.detail_follow);
		share = (LinearLayout) findViewById(R.id.detail_share);
		adjust = (LinearLayout) findViewById(R.id.detail_adjust);
		save = (LinearLayout) findViewById(R.id.detail_save);

		followImg = (ImageView) findViewById(R.id.follow_img);
		followTxt = (TextView) findViewById(R.id.follow_txt);

		desTxt = (ZoomTextView) findViewById(R.id.des_txt);
		desBtn = (ImageView) findViewById(R.id.des_btn);

		addTxt = (TextView) findViewById(R.id.add_txt);

		des.setOnClickListener(this);
		dial.setOnClickListener(this);
		web.setOnClickListener(this);
		add.setOnClickListener(this);
		near.setOnClickListener(this);

		follow.setOnClickListener(this);
		share.setOnClickListener(this);
		adjust.setOnClickListener(this);
		save.setOnClickListener(this);

	}

	/**
	 * Needs model to be set, so it runs only from initInfo.
	 */
	private void setImgListView() {
		imgAdapter = new DetailImgAdapter(mContext, model.getPics());
		mList.setAdapter(imgAdapter);
	}

	private void initInfo() {
		setImgListView();
		name.setText(model.getName());
		String numStr = model.getPhone();
		if (!StringUtil.isEmpty(numStr)) {
			if (numStr.contains(";")) {
				// The phone field can hold several numbers separated by ";", and only the first is
				// shown: "123;456" displays "123". Dialing and sharing still use the full string.
				number.setText(numStr.split(";")[0]);
			} else {
				number.setText(numStr);
			}
		} else {
			// With no phone, the dial row is made unclickable and its icon hidden. This keeps the
			// dial case in onClick from running on an empty number.
			dial.setClickable(false);
			call.setVisibility(View.INVISIBLE);
		}

		String desStr = model.getDesc();
		if (!StringUtil.isEmpty(desStr)) {
			desTxt.setText(desStr);
			// The expand arrow appears only when ZoomTextView's getCurrentMaxLine reports more
			// than four lines.
			if (desTxt.getCurrentMaxLine() > 4) {
				desBtn.setVisibility(View.VISIBLE);
			} else {
				desBtn.setVisibility(View.GONE);
			}
		} else {
			des.setVisibility(View.GONE);
		}

		if (StringUtil.isEmpty(model.getWebUrl())) {
			web.setVisibility(View.GONE);
		}

		String addStr = model.getAddress();
		if (!StringUtil.isEmpty(addStr)) {
			// All spaces are removed from the address before display.
			addTxt.setText(addStr.replace(" ", ""));
		} else {
			add.setVisibility(View.GONE);
		}

		longitude = model.getLongitude();
		lagitude = model.getLatitude();
		if (StringUtil.isEmpty(longitude) || StringUtil.isEmpty(lagitude)) {
			near.setVisibility(View.GONE);
		}

		// Follow state comes from the local database and is keyed on the listing id.
		initFollow(DBUtil.checkFollow(mContext, model.getId()));
	}

	private void initFollow(boolean followed) {
		if (followed) {
			followTxt.setText("已收藏");
			followImg.setImageResource(R.drawable.detail_followed);
		} else {
			followTxt.setText("收藏");
			followImg.setImageResource(R.drawable.detail_follow);
		}
		// Stored after the views are updated; addFollow uses it to decide between delete and add.
		hasFollowed = followed;
	}

	@Override
	public void onClick(View v) {
		// Without a listing (no extra, or its lookup failed or was cancelled) the rows do nothing.
		if (model == null) {
			super.onClick(v);
			return;
		}
		switch (v.getId()) {
		case R.id.web_part:
			PhoneUtil.goWeb(mContext, model.getWebUrl());
			break;
		case R.id.dial_part:
			isToCall = true;
			// Dashes and spaces are stripped, so "010-1234 567" becomes "0101234567". onResume
			// passes this to the score dialog after the dialer returns.
			mNumber = model.getPhone().replace("-", "").replace(" ", "");
			// The dialer helper receives a ScoreModel built from this listing along with the
			// unstripped phone string.
			ScoreModel sm = DBUtil.modelToScoreModel(null, model);
			PhoneUtil.DialUtil(mContext, model.getPhone(), sm);

			break;
		case R.id.des_part:
			// This toggles only long descriptions. If the text currently shows four lines or
			// fewer, it expands to the full count and shows the up arrow; otherwise it collapses
			// back to four lines with the down arrow.
			if (desTxt.getCurrentMaxLine() > 4) {
				if (desTxt.getLineCount() <= 4) {
					desTxt.setMaxLines(desTxt.getCurrentMaxLine());
					desBtn.setImageResource(R.drawable.detail_des_up);
				} else {
					desTxt.setMaxLines(4);
					desBtn.setImageResource(R.drawable.detail_des_down);
				}
			}
			break;
		case R.id.add_part:
			if (!StringUtil.isEmpty(model.getLatitude())
					&& !StringUtil.isEmpty(model.getLongitude())) {
				// A map app package saved under "Save_Map_Pkg" is opened directly. When none is
				// saved, the user picks one through selectMap.
				String pkgName = SharedUtil.getString(mContext,
						"Save_Map_Pkg");
				if (TextUtils.isEmpty(pkgName)) {
					MapUtils.selectMap(this, model.getLatitude(), model.getLongitude(), model.getName());
				} else {
					MapUtils.startMapActivty(this, pkgName,
							model.getLatitude(), model.getLongitude(),
							model.getName());
				}
			} else {
				Toast.makeText(mContext, "无法获取该商家位置信息", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.near_part:
			// This row is visible only when both coordinates exist. The nearby list receives them
			// along with this listing's id.
			Intent intent = new Intent(mContext, NearListActivity.class);
			intent.putExtra("lat", model.getLatitude());
			intent.putExtra("lon", model.getLongitude());
			intent.putExtra("ID", model.getId());
			startActivity(intent);
			break;
		case R.id.detail_follow:
			addFollow();
			break;
		case R.id.detail_share:
			String title = getResources().getString(R.string.app_name);
			String msg = model.getName() + " " + model.getPhone();
			ShareUtil.shareNormal(mContext, title, msg);
			break;
		case R.id.detail_adjust:
			goAdjust();
			break;
		case R.id.detail_save:
			PhoneUtil.savePhone(mContext, model.getName(), model.getPhone());
			break;

		default:
			break;
		}
		// The base class also gets the click, after the listing actions have run.
		super.onClick(v);
	}

	private void goAdjust() {
		Intent i = new Intent(mContext, AdjustActivity.class);
		// The editor receives the whole model with type 1.
		i.putExtra("model", model);
		i.putExtra("type", 1);
		startActivity(i);
	}

	private void addFollow() {
		// Tapping toggles the follow state; the analytics "FOLLOW" event is logged only when a
		// follow is added.
		if (hasFollowed) {
			DBUtil.deleteFollow(mContext, model.getId());
			Toast.makeText(mContext, "收藏已取消", Toast.LENGTH_LONG).show();
		} else {
            MobclickAgent.onEvent(mContext, "FOLLOW");
			DBUtil.addFollow(mContext, model);
			Toast.makeText(mContext, "收藏成功", Toast.LENGTH_LONG).show();
		}
		// The flip is based on the value read before the database change.
		initFollow(!hasFollowed);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Returning from the dialer resumes this activity; the flag is cleared so later resumes
		// don't show the dialog again.
		if (isToCall) {
			mScoreSubmitDialog = new ScoreSubmitDialog(this);
			mScoreSubmitDialog.show(mNumber);
			isToCall = false;
		}

	}

	/**
	 * Loads one listing by serial id behind a waiting dialog. Cancelling the dialog cancels the
	 * task, and AsyncTask then skips onPostExecute.
	 */
	private class SearchTask extends
			AsyncTask<String, Integer, Page<DetailModel>> {

		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			DialogUtil dialogUtil = new DialogUtil(mContext);
			dialog = dialogUtil.getWaitingPointDialog();
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					// The task is cancelled only while it is still pending or running.
					if (getStatus() != Status.FINISHED) {
						cancel(true);
					}
				}
			});
			dialog.show();
			dialogUtil.starMoving();
		}

		@Override
		protected Page<DetailModel> doInBackground(String... params) {

			SearchModel model = new SearchModel();
			// The lookup is a keyword search of the form "SERIALID:<id>" on page 1, and only the
			// first result is used.
			model.setKeyword("SERIALID:" + params[0]);
			return ChannelUtils.searchChannelList(mContext, mApp, model, 1);
		}

		@Override
		protected void onPostExecute(Page<DetailModel> page) {
			super.onPostExecute(page);
			// The waiting dialog is closed before either the listing or the error alert is shown.
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
			if (page != null && !page.getResultList().isEmpty()) {
				// Assigns the activity's model field, which onClick and initInfo both read.
				model = page.getResultList().get(0);
				if (model != null) {
					initInfo();
					return;
				}
			}

			// This is reached when the page is null or empty, or its first entry is null. Any
			// exception from building or showing the alert is caught and printed.
			try {
				new AlertDialog.Builder(mContext).setCancelable(false)
						.setTitle("提示").setMessage("获取信息失败，请稍后再试")
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
									}
								}).show();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

}
