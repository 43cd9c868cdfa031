/*
 * Runs the app's home screen: it fills a fixed grid of eight near-by shortcuts, a category grid
 * read from the local database on a worker thread, a rotating banner and up to four recommendation
 * slots, and routes taps, voice input and typed queries to other screens. onCreate calls initData,
 * setupViews and init in that order, because the adapters built in init wrap the lists made in
 * initData and attach to views found in setupViews. Loading is chained: if the application object
 * holds no channels, GetChannelTask runs first and its success callback starts GetRecommendTask,
 * whose result fills the banner and the right-hand slots. Worker results reach the UI through
 * MyHandler, and a right-side sliding menu holds the settings entries.
 */
package com.welnelio.esearch.activity;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.SearchRecentSuggestions;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelio.esearch.R;
import com.welnelio.esearch.adapter.FirstCategoryAdapter;
import com.welnelio.esearch.model.ChannelModel;
import com.welnelio.esearch.model.CityModel;
import com.welnelio.esearch.model.FirstCategoryModel;
import com.welnelio.esearch.model.RecommendModel;
import com.welnelio.esearch.provider.SearchProvider;
import com.welnelio.esearch.request.GetChannelTask;
import com.welnelio.esearch.request.GetRecommendTask;
import com.welnelio.esearch.utils.CheckUpdate;
import com.welnelio.esearch.utils.IntentUtil;
import com.welnelio.esearch.utils.ShareDialogOnClickListener;
import com.welnelio.esearch.utils.data.DBUtil;
import com.welnelio.esearch.utils.data.DataCleanManager;
import com.welnelio.esearch.utils.data.SharedUtil;
import com.welnelio.esearch.utils.web.HttpHelper;
import com.welnelio.esearch.utils.web.NetworkUtils;
import com.welnelio.esearch.view.banner.BannerPagerAdapter;
import com.welnelio.esearch.view.banner.BannerViewPager;
import com.welnelio.esearch.view.banner.CirclePageIndicatorView;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeNewActivity extends BaseActivity implements
		GetChannelTask.RequestGetChannel, GetRecommendTask.RequestGetRecommend,
		BannerPagerAdapter.OnBannerClickListener {

	/**
	 * Labels of the near-by grid cells in display order; index 7, the last one, opens the full
	 * channel picker instead of running a search.
	 */
	private static final String[] NEAR_BY_GROUP_NAME = new String[] { "银行",
			"营业厅", "医院", "4s店", "加油站", "停车场", "电影院", "全部分类" };
	/**
	 * Icon keys paired with NEAR_BY_GROUP_NAME by index, so both arrays must keep the same length
	 * and order for initData to build matching models.
	 */
	private static final String[] NEAR_BY_GROUP_ICON = new String[] {
			"nearby_bank", "nearby_businessHall", "nearby_hospital",
			"nearby_four_s", "nearby_gas_station", "nearby_park",
			"nearby_movie", "nearby_more" };
	private TextView mTvCityName;

	private BannerViewPager mBannerViewPager;
	private CirclePageIndicatorView mPageIndicator;

	private GridView mGvNearBy;
	private List<FirstCategoryModel> mNearByList;
	private FirstCategoryAdapter mNearByAdapter;

	private GridView mGvNumberGroup;
	private List<FirstCategoryModel> mNumberGroupList;
	private FirstCategoryAdapter mNumberGroupAdapter;

	/**
	 * Created together with the activity on the UI thread, so it is bound to that thread and is
	 * ready before init starts the category thread that posts to it.
	 */
	private MyHandler mHandler = new MyHandler(this);
	private BannerPagerAdapter mBannerPagerAdapter;

	/**
	 * Banner entries; onBannerClickListener reads them by the clicked position, so this list must
	 * stay in step with mBannerUrlList.
	 */
	private List<RecommendModel> mLeftList;
	/**
	 * Right-hand recommendations; stays null until the first successful recommend load, which is
	 * why onClick checks it before use.
	 */
	private List<RecommendModel> mRightList;
	/**
	 * One image URL per banner entry in the same order; this same list object is given to
	 * BannerPagerAdapter, so showBanner changes its contents in place rather than replacing it.
	 */
	private ArrayList<String> mBannerUrlList;

	private SlidingMenu mMenu;
	/** 离开时间 */
	private long mExitTime;
	private final static int CHANGE_PAGER = 1;
	private RecognizerDialog mRecognizerDialog;
	private LinearLayout mLlSearch;
	private SearchView mSearchView;

	/**
	 * Task codes passed to notGetDataDialog and handed back to getDataAgain, which uses them to
	 * choose the request to retry.
	 */
	private final static int GET_DATA_CHANNEL = 0;
	private final static int GET_DATA_RECOMMEND = 1;
	/**
	 * Message code that carries the database category list from GetCategoryThread to MyHandler.
	 */
	private final static int HANDLE_TAG_GET_BRAND_FINISHED = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_home);
		initData();
		setupViews();
		init();
	}

	/**
	 * Creates the lists the adapters will wrap and fills only the near-by list from the two
	 * constant arrays; the category, banner and URL lists start empty and are filled later by the
	 * loaders.
	 */
	private void initData() {
		mNearByList = new ArrayList<FirstCategoryModel>();
		mNumberGroupList = new ArrayList<FirstCategoryModel>();
		mLeftList = new ArrayList<RecommendModel>();
		mBannerUrlList = new ArrayList<String>();

		for (int i = 0; i < NEAR_BY_GROUP_NAME.length; i++) {
			FirstCategoryModel model = new FirstCategoryModel();
			model.setName(NEAR_BY_GROUP_NAME[i]);
			model.setIcon(NEAR_BY_GROUP_ICON[i]);
			mNearByList.add(model);
		}
	}

	private void setupViews() {
		RelativeLayout rlCityRoot = (RelativeLayout) findViewById(R.id.rl_city);
		rlCityRoot.setOnClickListener(this);
		mTvCityName = (TextView) findViewById(R.id.tv_city);

		RelativeLayout rlSearchPart = (RelativeLayout) findViewById(R.id.rl_search_manager);
		rlSearchPart.setOnClickListener(this);
		ImageView ivVoiceSearch = (ImageView) findViewById(R.id.iv_search_voice);
		ivVoiceSearch.setOnClickListener(this);
		ImageView ivMenu = (ImageView) findViewById(R.id.iv_menu);
		ivMenu.setOnClickListener(this);

		mGvNearBy = (GridView) findViewById(R.id.gv_nearby);
		mGvNearBy.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions 0 to 6 search for the cell's label with isSearch false; position 7,
				// the last of the eight cells, opens ChannelSelectActivity.
				if (position < 7) {
					searchKeyWord(NEAR_BY_GROUP_NAME[position], false);
				} else {
					// 更多
					Intent intent = new Intent(mContext,
							ChannelSelectActivity.class);
					startActivity(intent);
				}
			}
		});

		mGvNumberGroup = (GridView) findViewById(R.id.gv_number_group);
		mGvNumberGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext,
						SecondCategoryActivity.class);
				// The tapped category model travels as the "model" extra, which putExtra only
				// accepts because FirstCategoryModel is Serializable or Parcelable.
				intent.putExtra("model", mNumberGroupList.get(position));
				startActivity(intent);
			}
		});

		mBannerViewPager = (BannerViewPager) findViewById(R.id.banner_pager);
		mPageIndicator = (CirclePageIndicatorView) findViewById(R.id.banner_indicator);

		mLlSearch = (LinearLayout) findViewById(R.id.ll_search);
		mSearchView = (SearchView) findViewById(R.id.search_view);
		mSearchView.setSubmitButtonEnabled(true);
		mSearchView.setQueryHint(getString(R.string.home_search_hint));
		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				// A submitted query is searched as free text and the overlay is hidden; returning
				// false leaves SearchView to run its own default submit handling as well.
				searchKeyWord(query, true);
				mLlSearch.setVisibility(View.GONE);
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});

		ImageView ivSearchClose = (ImageView) findViewById(R.id.iv_leave_search);
		ivSearchClose.setOnClickListener(this);

		TextView tvSearchBack = (TextView) findViewById(R.id.tv_search_dark_bg);
		tvSearchBack.setOnClickListener(this);
		setMenu();
		mRecognizerDialog = new RecognizerDialog(this, "appid=YOUR_IFLYTEK_APPID");
		mRecognizerDialog.setEngine("sms", null, null);
		// The listener collects recognized text over the onResults calls and starts the search in
		// onEnd.
		mRecognizerDialog.setListener(new VoiceSearchListener());
	}

	private void setMenu() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.main_menu,
				null);
		mMenu = new SlidingMenu(mContext);
		// The menu opens from the right and TOUCHMODE_NONE stops swipes on the content from
		// opening it, so only the menu icon and the Menu key do; the behind width is 280 pixels.
		mMenu.setMode(SlidingMenu.RIGHT);
		mMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		mMenu.setBehindWidth(280);
		mMenu.setFadeDegree(0.35f);
		mMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
		mMenu.setMenu(view);

		// The menu items are looked up through the activity only after attachToActivity and
		// setMenu have added the inflated menu to this window; each of the nine sends its clicks
		// to onClick.
		findViewById(R.id.menu_follow).setOnClickListener(this);
		findViewById(R.id.menu_score).setOnClickListener(this);
		findViewById(R.id.menu_guide).setOnClickListener(this);
		findViewById(R.id.menu_clean).setOnClickListener(this);
		findViewById(R.id.menu_about).setOnClickListener(this);
		findViewById(R.id.menu_feedback).setOnClickListener(this);
		findViewById(R.id.menu_apdate).setOnClickListener(this);
		findViewById(R.id.menu_evaluat).setOnClickListener(this);
		findViewById(R.id.menu_share).setOnClickListener(this);
	}

	private void init() {
		// Adapters are bound to the still-empty lists first, so later data only needs addAll or
		// clear plus notifyDataSetChanged to appear.
		mNearByAdapter = new FirstCategoryAdapter(this, mNearByList);
		mGvNearBy.setAdapter(mNearByAdapter);

		mNumberGroupAdapter = new FirstCategoryAdapter(this, mNumberGroupList);
		mGvNumberGroup.setAdapter(mNumberGroupAdapter);
		mBannerPagerAdapter = new BannerPagerAdapter(this, mBannerUrlList);

		mBannerViewPager.setAdapter(mBannerPagerAdapter);
		mBannerPagerAdapter.setOnBannerClickListener(this);
		initCity();
		// 检查版本
		new CheckUpdate(mContext).startUpdate(CheckUpdate.UPDATE_AUTO);

		// The database read for the category grid runs on its own thread, and its result comes
		// back through mHandler.
		GetCategoryThread thread = new GetCategoryThread();
		thread.start();
		// 获取推荐
		new GetTJTask().execute();

		// Starts the channel and recommendation chain that fills the banner and the right-hand
		// slots.
		setTuiJianAndChannel();
	}

	private void initCity() {
		String areaName = SharedUtil.getString(mContext, "CITY_NAME");
		// A missing or empty saved city name shows the default label instead.
		mTvCityName.setText(TextUtils.isEmpty(areaName) ? "全国" : areaName);
	}

	/**
	 * Channels already cached in the application object are reused, so only recommendations are
	 * fetched; with a null or empty cache the channels are fetched first and getGetChannelSuccess
	 * then fetches recommendations.
	 */
	private void setTuiJianAndChannel() {
		List<ChannelModel> channelList = mApp.getChannelList();
		if (channelList != null && channelList.size() > 0) {
			getTuijian();
		} else {
			getNewChannel();
		}
	}

	/**
	 * Returns a new list of the cached channels whose normal tag is not "1"; the cached list
	 * itself is left unchanged.
	 */
	private List<ChannelModel> getChannelList() {
		List<ChannelModel> allChannels = mApp.getChannelList();
		List<ChannelModel> cList = new ArrayList<ChannelModel>();
		for (ChannelModel model : allChannels) {
			if (!model.getNormalTag().equals("1")) {
				cList.add(model);
			}
		}
		return cList;
	}

	private void setCategoryGrid() {
		List<FirstCategoryModel> firstList = DBUtil
				.getFirstCategoryList(mContext);
		if (firstList != null) {
			// This runs on GetCategoryThread, not the UI thread. The list is handed to the
			// handler, which adds it to the grid's list and refreshes the grid. A null result
			// sends no message and leaves the grid empty.
			mHandler.obtainMessage(HANDLE_TAG_GET_BRAND_FINISHED, firstList).sendToTarget();
		}
	}

	/**
	 * Worker thread for the database read; it touches no views and hands its result to mHandler.
	 */
	private class GetCategoryThread extends Thread {
		@Override
		public void run() {
			setCategoryGrid();
		}
	}

	/**
	 * 根据关键字搜索
	 * 
	 * @param keyWord
	 */
	private void searchKeyWord(String keyWord, boolean isSearch) {
		// isSearch tells ChannelListActivity whether keyWord is free text (true: search box, voice
		// or system search) or a near-by category label (false).
		Intent intent = new Intent(mContext, ChannelListActivity.class);
		intent.putExtra("keyWord", keyWord);
		intent.putExtra("is_search", isSearch);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_city:
			Intent intent = new Intent(mContext, CitySelectActivity.class);
			// R.id.home_city doubles as the request code, which onActivityResult checks before
			// reading the chosen city.
			startActivityForResult(intent, R.id.home_city);
			break;
		case R.id.iv_menu:
			mMenu.showMenu();
			break;
		case R.id.iv_search_voice:
			mRecognizerDialog.show();
			break;
		case R.id.rl_search_manager:
			// Shows the search overlay and expands the SearchView so it is ready for typing.
			mLlSearch.setVisibility(View.VISIBLE);
			mSearchView.setIconified(false);
			break;
		case R.id.rl_recommend_first:
			// Each slot checks that the list has an item at its index, because a listener set by
			// an earlier, longer list stays in place; after a reload with two items, a tap on the
			// third slot does nothing.
			if (mRightList != null && mRightList.size() > 0) {
				clickRightRecommend(0);
			}
			break;
		case R.id.rl_recommend_second:
			if (mRightList != null && mRightList.size() > 1) {
				clickRightRecommend(1);
			}
			break;
		case R.id.rl_recommend_third:
			if (mRightList != null && mRightList.size() > 2) {
				clickRightRecommend(2);
			}
			break;
		case R.id.rl_recommend_forth:
			if (mRightList != null && mRightList.size() > 3) {
				clickRightRecommend(3);
			}
			break;
		case R.id.iv_leave_search:
			mLlSearch.setVisibility(View.GONE);
			break;
		case R.id.tv_search_dark_bg:
			mLlSearch.setVisibility(View.GONE);
			break;

		case R.id.menu_follow:
			startActivity(new Intent(mContext, FollowActivity.class));
			break;
		case R.id.menu_score:
			startActivity(new Intent(mContext, ScoreActivity.class));
			break;
		case R.id.menu_clean:
			DataCleanManager.cleanBaseData(mContext);
			Toast.makeText(mContext, "清理完成", Toast.LENGTH_SHORT).show();
			break;
		case R.id.menu_guide:
			startActivity(new Intent(mContext, IntroduceVersionActivity.class));
			break;
		case R.id.menu_feedback:
			startActivity(new Intent(mContext, FeedBackActivity.class));
			break;
		case R.id.menu_apdate:
			checkUpdate();
			break;
		case R.id.menu_share:
			showShareAppDialog();
			break;
		case R.id.menu_evaluat:
			goEvaluat();
			break;
		case R.id.menu_about:
			startActivity(new Intent(mContext, AboutUsActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Opens a right-hand item the same way a banner tap does: type "1" goes to WebViewActivity
	 * with its URL and title, type "2" goes to ChannelListActivity with its id, and any other type
	 * does nothing.
	 */
	private void clickRightRecommend(int postion) {
		RecommendModel model = mRightList.get(postion);
		String type = model.getMsType();
		String rid = model.getId();
		String url = model.getMsUrl();
		String title = model.getMsTitle();

		// 跳转类型, 1:网页链接; 2:频道ID
		if (type.equals("1")) {
			// 打开网页
			goWeb(url, title);
		} else if (type.equals("2")) {
			// 呼转频道列表页
			goChannel(rid);
		}
	}

	/**
	 * Manual check, started from the menu, unlike the automatic check that init starts.
	 */
	private void checkUpdate() {
		new CheckUpdate(mContext).startUpdate(CheckUpdate.UPDATE_MANUAL);
	}

	private void goEvaluat() {
		IntentUtil.startMarket(mContext);
	}

	public void showShareAppDialog() {
		// Closes an open sliding menu first so the dialog does not sit over it.
		if (mMenu != null && mMenu.isMenuShowing()) {
			mMenu.showContent();
		}

		View view = LayoutInflater.from(mContext).inflate(R.layout.share_dialog,
				null);

		// Each of the six share buttons gets its own ShareDialogOnClickListener built from this
		// activity and its context.
		view.findViewById(R.id.share_weixin_friend).setOnClickListener(
				new ShareDialogOnClickListener(this, mContext));
		view.findViewById(R.id.share_qq).setOnClickListener(
				new ShareDialogOnClickListener(this, mContext));
		view.findViewById(R.id.share_qr_code).setOnClickListener(
				new ShareDialogOnClickListener(this, mContext));
		view.findViewById(R.id.share_weixin_circle).setOnClickListener(
				new ShareDialogOnClickListener(this, mContext));
		view.findViewById(R.id.share_qq_zone).setOnClickListener(
				new ShareDialogOnClickListener(this, mContext));
		view.findViewById(R.id.share_sina_weibo).setOnClickListener(
				new ShareDialogOnClickListener(this, mContext));

		final Dialog dialog = new Dialog(mContext, R.style.dialog);
		dialog.setContentView(view);

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		// The dialog is pinned to the bottom, as wide as the default display in pixels and 674
		// pixels tall.
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager wm = getWindowManager();
		Display d = wm.getDefaultDisplay();
		lp.width = d.getWidth();
		lp.height = 674;
		dialogWindow.setAttributes(lp);

		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.show();

		// The close button is wired after show and dismisses the dialog held in the final local.
		view.findViewById(R.id.share_close).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * With no network the base dialog is shown with GET_DATA_CHANNEL, so a retry returns through
	 * getDataAgain; otherwise the task reports to getGetChannelSuccess or getGetChannelFail.
	 */
	private void getNewChannel() {
		if (!NetworkUtils.isNetworkAvailable(mContext)) {
			notGetDataDialog(NOT_GET_TYPE_ON_NET, GET_DATA_CHANNEL);
		} else {
			GetChannelTask getChannelTask = new GetChannelTask(
					HomeNewActivity.this, getDialogUtil());
			getChannelTask.setRequestGetChannel(this);
			getChannelTask.execute();
		}

	}

	/**
	 * Same pattern as getNewChannel, with GET_DATA_RECOMMEND for the retry and getRecommendSuccess
	 * or getRecommendFail as the callbacks.
	 */
	private void getTuijian() {
		if (!NetworkUtils.isNetworkAvailable(mContext)) {
			notGetDataDialog(NOT_GET_TYPE_ON_NET, GET_DATA_RECOMMEND);
		} else {
			GetRecommendTask getTuiJianTask = new GetRecommendTask(
					HomeNewActivity.this, getDialogUtil());
			getTuiJianTask.setRequestGetRecommend(this);
			getTuiJianTask.execute();
		}
	}

	@Override
	protected void getDataAgain(int task) {
		if (task == GET_DATA_CHANNEL) {
			getNewChannel();
		} else if (task == GET_DATA_RECOMMEND) {
			getTuijian();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Every result is first offered to the social sharing SDK, which returns a handler only
		// for request codes that belong to its own login flows.
		UMSocialService mController = UMServiceFactory.getUMSocialService(
				"com.umeng.share", RequestType.SOCIAL);
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

		// A city picked in CitySelectActivity updates the label and reloads channels, which then
		// reload recommendations; a cancelled pick or a missing cityModel extra changes nothing.
		if (resultCode == RESULT_OK && requestCode == R.id.home_city) {
			CityModel cityModel = (CityModel) data
					.getSerializableExtra("cityModel");
			if (cityModel != null) {
				mTvCityName.setText(cityModel.getName());
				getNewChannel();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back first closes an open sliding menu. Only when the menu is closed does it count
		// toward exiting. Back and Menu end here; other keys reach super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mMenu != null && mMenu.isMenuShowing()) {
				mMenu.showContent();
			} else {
				pressBackKey();
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (mMenu.isMenuShowing()) {
				mMenu.showContent();
			} else {
				mMenu.showMenu();
			}
		}
		// Returning true for Back and Menu without calling super consumes them, so the default
		// handling in super never runs for these two keys.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU
				|| super.onKeyDown(keyCode, event);
	}

	/** 点击返回按钮 */
	private void pressBackKey() {
		// Exit needs two presses within 2000 ms: mExitTime starts at 0, so the first press always
		// shows the toast and records the time; a second press 1500 ms later calls destroyApp,
		// while one 2500 ms later shows the toast again.
		if ((System.currentTimeMillis() - mExitTime) > 2000) {

			Toast.makeText(mContext,
					"再按一次退出" + this.getResources().getString(R.string.app_name),
					Toast.LENGTH_SHORT).show();
			mExitTime = System.currentTimeMillis();
		} else {
			destroyApp();
		}
	}

	/**
	 * Posts the saved city code to the recommend URL off the UI thread.
	 */
	private class GetTJTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			String url = getResources().getString(R.string.home_tj_url);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("cityCode", SharedUtil.getCityCode(mContext));
			// Yields true only when the response body is non-empty and its success field reads
			// "true"; any network or JSON error is printed and yields false.
			try {
				String jsonString = HttpHelper.doRequestForString(mContext,
						url, HttpHelper.METHOD_POST, map, true);
				if (!TextUtils.isEmpty(jsonString)) {
					JSONObject json = new JSONObject(jsonString);
					if (json.optString("success").equals("true")) {
						JSONObject recommendModels = json
								.optJSONObject("models");

						JSONArray leftJsonArr = recommendModels
								.optJSONArray("leftList");
						if (leftJsonArr != null && leftJsonArr.length() > 0) {
						}
						JSONArray rightJsonArr = recommendModels
								.optJSONArray("rightList");
						if (rightJsonArr != null && rightJsonArr.length() > 0) {
						}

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
		}

	}

	/**
	 * Static and holding only a weak reference, so queued messages do not keep the activity alive;
	 * once the activity is collected, messages are ignored.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<HomeNewActivity> mActivity;

		public MyHandler(HomeNewActivity activity) {
			mActivity = new WeakReference<HomeNewActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() != null) {
				super.handleMessage(msg);
				switch (msg.what) {
				case HANDLE_TAG_GET_BRAND_FINISHED:
					// Appends rather than replaces, so every delivery adds its rows to the grid
					// list; this runs on the UI thread the handler was created on.
					mActivity.get().mNumberGroupList.addAll((List<FirstCategoryModel>) msg.obj);
					mActivity.get().mNumberGroupAdapter.notifyDataSetChanged();
					break;
				case GET_DATA_RECOMMEND:
					// A message with this code re-runs the channel-then-recommend chain.
					mActivity.get().setTuiJianAndChannel();
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Collects text from the recognizer callbacks and starts a search once recognition ends.
	 */
	private class VoiceSearchListener implements RecognizerDialogListener {
		private String mVoiceText = "";

		@Override
		public void onEnd(SpeechError error) {
			if (error == null) {
				// Every full-stop character is stripped before the empty check, so a result made
				// only of that punctuation counts as empty and asks the user to try again.
				mVoiceText = mVoiceText.replace("。", "");
				if (TextUtils.isEmpty(mVoiceText)) {
					Toast.makeText(mContext, "请重新启动语音识别", Toast.LENGTH_SHORT)
							.show();
				} else {
					searchKeyWord(mVoiceText, true);
				}
			}
			// 每次识别结束后清空，避免与下一次结果拼接
			mVoiceText = "";
		}

		@Override
		public void onResults(ArrayList<RecognizerResult> results,
				boolean isLast) {
			StringBuilder builder = new StringBuilder();
			for (RecognizerResult recognizerResult : results) {
				builder.append(recognizerResult.text);
			}
			String keyword = builder.toString();
			// Pieces from each callback are appended, so a phrase split over several calls becomes
			// one search string in onEnd.
			mVoiceText = mVoiceText + keyword;
		}
	}

	@Override
	public void getGetChannelSuccess(List<ChannelModel> list) {
		// The list is stored in the application object, so later setTuiJianAndChannel calls skip
		// the channel request.
		mApp.setChannelList(list);
		getTuijian();
	}

	@Override
	public void getGetChannelFail() {
		notGetDataDialog(NOT_GET_TYPE_ON_SERVICE, GET_DATA_CHANNEL);
	}

	@Override
	public void getRecommendSuccess(List<RecommendModel> leftList,
			List<RecommendModel> rightList) {
		// Left items become the banner pages, and right items fill the four text slots.
		showBanner(leftList);
		showRightRecommend(rightList);
	}

	@Override
	public void getRecommendFail() {
		notGetDataDialog(NOT_GET_TYPE_ON_SERVICE, GET_DATA_RECOMMEND);
	}

	private void showBanner(List<RecommendModel> modelList) {
		if (modelList != null) {
			// The pager, auto-scroll and indicator are set up only when the previous banner list
			// was empty. Later loads replace the list and URL contents, rebuild the pages and fit
			// the indicator to the new count.
			boolean hasOldBanner = true;
			if (mLeftList.size() <= 0) {
				hasOldBanner = false;
			}
			mLeftList.clear();
			mLeftList.addAll(modelList);
			mBannerUrlList.clear();
			for (RecommendModel banner : mLeftList) {
				// Each URL is the url_get_new_image prefix followed by the item's icon value, one
				// per banner in list order.
				mBannerUrlList.add(mContext.getString(R.string.url_get_new_image)
						+ banner.getMsIcon());
			}
			mBannerPagerAdapter.notifyDataSetChanged();

			if (!hasOldBanner && mLeftList.size() > 0) {
				mBannerPagerAdapter.notifyDataSetChanged();
				mBannerViewPager.startAutoScroll();
				// Starts on a large page index that is a multiple of the banner count: with 4
				// banners, 1073741823 % 4 is 3, giving 1073741820; with 3 banners the remainder is
				// 0.
				mBannerViewPager.setCurrentItem(1073741823
						- (1073741823 % mLeftList.size()));
				mBannerPagerAdapter.notifyDataSetChanged();
				mPageIndicator.setViewPager(mBannerViewPager);
				mBannerViewPager.setVisibility(View.VISIBLE);
				// With a single banner the indicator stays hidden.
				if (mLeftList.size() > 1) {
					mPageIndicator.setVisibility(View.VISIBLE);
				}
			} else if (hasOldBanner) {
				mPageIndicator.setViewPager(mBannerViewPager);
				mPageIndicator.setVisibility(mLeftList.size() > 1 ? View.VISIBLE : View.GONE);
			}

		}
	}

	/**
	 * Keeps the new list and binds its first four items to the fixed slots; items past the fourth
	 * are not shown, and slots past the list's size keep their earlier text and listener.
	 */
	private void showRightRecommend(List<RecommendModel> modelList) {
		if (modelList != null) {
			mRightList = modelList;
			for (int i = 0; i < mRightList.size(); i++) {
				RecommendModel recommendModel = mRightList.get(i);
				if (i == 0) {
					RelativeLayout rlFirst = (RelativeLayout) findViewById(R.id.rl_recommend_first);
					rlFirst.setOnClickListener(this);
					TextView tvTitleFirst = (TextView) findViewById(R.id.tv_recommend_title_first);
					tvTitleFirst.setText(recommendModel.getMsTitle());
					TextView tvContentFirst = (TextView) findViewById(R.id.tv_recommend_content_first);
					tvContentFirst.setText(recommendModel.getMsContent());
				} else if (i == 1) {
					RelativeLayout rlSecond = (RelativeLayout) findViewById(R.id.rl_recommend_second);
					rlSecond.setOnClickListener(this);
					TextView tvTitleSecond = (TextView) findViewById(R.id.tv_recommend_title_second);
					tvTitleSecond.setText(recommendModel.getMsTitle());
					TextView tvContentSecond = (TextView) findViewById(R.id.tv_recommend_content_second);
					tvContentSecond.setText(recommendModel.getMsContent());
				} else if (i == 2) {
					RelativeLayout rlThird = (RelativeLayout) findViewById(R.id.rl_recommend_third);
					rlThird.setOnClickListener(this);
					TextView tvTitleThird = (TextView) findViewById(R.id.tv_recommend_title_third);
					tvTitleThird.setText(recommendModel.getMsTitle());
					TextView tvContentThird = (TextView) findViewById(R.id.tv_recommend_content_third);
					tvContentThird.setText(recommendModel.getMsContent());
				} else if (i == 3) {
					RelativeLayout rlForth = (RelativeLayout) findViewById(R.id.rl_recommend_forth);
					rlForth.setOnClickListener(this);
					TextView tvTitleForth = (TextView) findViewById(R.id.tv_recommend_title_forth);
					tvTitleForth.setText(recommendModel.getMsTitle());
					TextView tvContentForth = (TextView) findViewById(R.id.tv_recommend_content_forth);
					tvContentForth.setText(recommendModel.getMsContent());
				}
			}

		}
	}

	@Override
	public void onBannerClickListener(int position) {
		// position indexes mLeftList directly, so the adapter must report positions within the
		// banner count.
		RecommendModel recommendModel = mLeftList.get(position);
		String type = recommendModel.getMsType();
		String id = recommendModel.getId();
		String url = recommendModel.getMsUrl();
		String title = recommendModel.getMsTitle();

		// 跳转类型, 1:网页链接; 2:频道ID
		if (type.equals("1")) {
			// 打开网页
			goWeb(url, title);
		} else if (type.equals("2")) {
			// 呼转频道列表页
			goChannel(id);
		}
	}

	private void goWeb(String url, String title) {
		Intent intent = new Intent(mContext, WebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		startActivity(intent);
	}

	/**
	 * Opens a channel list by id; unlike searchKeyWord it sets no keyWord or is_search extra.
	 */
	private void goChannel(String id) {
		Intent intent = new Intent(mContext, ChannelListActivity.class);
		intent.putExtra("id", id);
		startActivity(intent);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only intents delivered here are checked for a search; onCreate does not pass the
		// launching intent to handleIntent.
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		// A system search query is trimmed, saved to the recent suggestions of SearchProvider,
		// then searched as free text.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			new SearchRecentSuggestions(this, SearchProvider.AUTHORITY, SearchProvider.MODE)
					.saveRecentQuery(query.trim(), null);
			searchKeyWord(query.trim(), true);
		}
	}
}
