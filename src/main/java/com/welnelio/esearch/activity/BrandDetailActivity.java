/*
 * Shows one brand received as a serialized "model" extra: its name, logo, website row, phone
 * numbers and a follow toggle. onCreate must run initView before initInfo, because initInfo writes
 * into the view fields that initView binds. Tapping a number sets isToCall, keeps a copy of the
 * number without dashes or spaces, and dials; on the next resume onResume sees the flag and opens
 * a ScoreSubmitDialog for that copy once. The follow button flips isFollow, the database row and
 * the model's isFollow string together, so the screen, storage and model stay in agreement.
 */
package com.welnelio.esearch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelio.esearch.R;
import com.welnelio.esearch.adapter.BrandDetailNumListAdapter;
import com.welnelio.esearch.model.BrandModel;
import com.welnelio.esearch.model.ScoreModel;
import com.welnelio.esearch.utils.ImageUtil;
import com.welnelio.esearch.utils.ShareUtil;
import com.welnelio.esearch.utils.data.DBUtil;
import com.welnelio.esearch.utils.phone.PhoneUtil;
import com.welnelio.esearch.view.ScoreSubmitDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

public class BrandDetailActivity extends BaseActivity {

	private ListView numListView;
	private TextView title, allTxt, webTxt, followTxt;
	private ImageView followImg, logo;
	private RelativeLayout allNum, web_part;
	private LinearLayout follow, share, adjust, save;

	/**
	 * Mirrors model.getIsFollow() being "1"; initFollow sets it and only addFollow flips it
	 * afterwards.
	 */
	private boolean isFollow = false;
	private BrandModel model;
	private List<Map<String, String>> numList;
	private ScoreSubmitDialog mScoreSubmitDialog;
	/**
	 * Set on a number tap and cleared in onResume once the rating dialog is shown, so the dialog
	 * opens only on the first resume after dialing.
	 */
	private boolean isToCall = false;
	private String mNumber;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brand_detail);
		// Cast with no null check, so the Intent must carry a BrandModel under "model"; every
		// later method dereferences it.
		model = (BrandModel) getIntent().getSerializableExtra("model");
		initView();
		initInfo();
	}

	private void initView() {
		initBackView();
		title = (TextView) findViewById(R.id.top_title);
		logo = (ImageView) findViewById(R.id.brand_logo);
		numListView = (ListView) findViewById(R.id.number_list);
		allNum = (RelativeLayout) findViewById(R.id.all_number_part);
		allTxt = (TextView) findViewById(R.id.all_number_txt);
		web_part = (RelativeLayout) findViewById(R.id.web_part);
		webTxt = (TextView) findViewById(R.id.web_txt);
		follow = (LinearLayout) findViewById(R.id.fuction_follow);
		share = (LinearLayout) findViewById(R.id.fuction_share);
		adjust = (LinearLayout) findViewById(R.id.fuction_adjust);
		save = (LinearLayout) findViewById(R.id.fuction_save);
		followImg = (ImageView) findViewById(R.id.follow_img);
		followTxt = (TextView) findViewById(R.id.follow_txt);

		// 全部点击事件
		allTxt.setOnClickListener(this);
		web_part.setOnClickListener(this);
		follow.setOnClickListener(this);
		share.setOnClickListener(this);
		adjust.setOnClickListener(this);
		save.setOnClickListener(this);
	}

	private void initInfo() {
		initNumList();

		title.setText(model.getName());
		ImageLoader.getInstance().displayImage(
				ImageUtil.getLocalPicFullPath(this, model.getLogo()), logo);
	
		String webUrl = model.getWeb();
		// A null or empty website hides the whole row, so its click case in onClick cannot be
		// reached.
		if (!TextUtils.isEmpty(webUrl)) {
			webTxt.setText(webUrl);
		}else{
			web_part.setVisibility(View.GONE);
		}
		
		initFollow();
	}

	private void initNumList() {
		// Numbers come from the database by brand id; storing them on the model lets
		// BrandNumListActivity, which receives this same model, list them without querying again.
		numList = DBUtil.getBrandNumList(mContext, model.getId());
		if (numList != null && numList.size() > 0) {
			model.setNumList(numList);
			numListView.setAdapter(new BrandDetailNumListAdapter(mContext,
					numList, 2));
			numListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					isToCall = true;
					// Dashes and spaces are stripped only from the copy kept for the rating
					// dialog, e.g. "400-123 4567" is kept as "4001234567", while the dialer
					// receives the raw string.
					mNumber = numList.get(position).get("number").replace("-", "").replace(" ", "");
					ScoreModel sm = DBUtil.modelToScoreModel(model,null);
					PhoneUtil.Dial(mContext, numList.get(position).get("number"),sm);
				}
			});
			// The all-numbers row is shown only with three or more numbers; with one or two it is
			// hidden, as it is when the query returns none.
			if (numList.size() < 3) {
				allNum.setVisibility(View.GONE);
			}
		} else {
			allNum.setVisibility(View.GONE);
		}
	}

	private void initFollow() {
		// getIsFollow() must not be null here; any value other than "1" leaves the not-followed
		// label and icon.
		if (model.getIsFollow().equals("1")) {
			isFollow = true;
		}
		if (isFollow) {
			followTxt.setText("已收藏");
			followImg.setImageResource(R.drawable.detail_followed);
		} else {
			followTxt.setText("收藏");
			followImg.setImageResource(R.drawable.detail_follow);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_number_txt:
			Intent i = new Intent(mContext, BrandNumListActivity.class);
			i.putExtra("model", model);
			startActivity(i);
			break;
		case R.id.web_part:
			PhoneUtil.goWeb(mContext, model.getWeb());
			break;
		case R.id.fuction_follow:
			addFollow();
			break;
		case R.id.fuction_share:
			String title = getResources().getString(R.string.app_name);
			// The shared text is the brand name and its first number separated by a space.
			String msg = model.getName() + " " + model.getFirstNum();
			ShareUtil.shareNormal(mContext, title, msg);
			break;
		case R.id.fuction_adjust:
			goAdjust();
			break;
		case R.id.fuction_save:
			PhoneUtil.savePhone(mContext, model.getName(), model.getFirstNum());
			break;
		}
		// Runs after the switch for every click, so BaseActivity also sees the clicks handled
		// above.
		super.onClick(v);
	}

	private void goAdjust() {
		Intent i = new Intent(mContext, AdjustActivity.class);
		i.putExtra("model", model);
		i.putExtra("type", 2);
		startActivity(i);
	}

	private void addFollow() {
		// Each branch updates the database, the flag, the label, the icon and the model, so the
		// model passed on to other screens carries the current follow state.
		if (isFollow) {
			DBUtil.deleteBrandFollow(mContext, model.getId());
			isFollow = false;
			Toast.makeText(mContext, "收藏已取消", Toast.LENGTH_SHORT).show();
			followTxt.setText("收藏");
			followImg.setImageResource(R.drawable.detail_follow);
			model.setIsFollow("0");
		} else {
			// Only the follow path reports an analytics event; unfollowing sends none.
			MobclickAgent.onEvent(mContext, "EVENT_FOLLOW");
			DBUtil.addBrandFollow(mContext, model.getId());
			isFollow = true;
			Toast.makeText(mContext, "收藏成功", Toast.LENGTH_SHORT).show();
			followTxt.setText("已收藏");
			followImg.setImageResource(R.drawable.detail_followed);
			model.setIsFollow("1");
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (isToCall) {
			// 拨号返回后弹出评分对话框
			mScoreSubmitDialog = new ScoreSubmitDialog(BrandDetailActivity.this);
			mScoreSubmitDialog.show(mNumber);
			// Clearing the flag keeps later resumes, such as returning from the share sheet or the
			// website, from reopening the dialog.
			isToCall = false;
		}
	}
}
