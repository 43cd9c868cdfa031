/*
 * The home screen: it shows a fixed "nearby" grid, a phone-book category grid loaded from the
 * local database, a recommendation banner with four text slots, a search overlay, voice search and
 * a right-hand sliding menu. Channels and recommendations load in a chain: setTuiJianAndChannel
 * fetches channels only when the app-wide cache is empty, and the channel success callback then
 * requests recommendations, whose success callback fills the banner and the slots. The category
 * grid is read on a background thread and handed to MyHandler on the main thread. Typed, voice,
 * nearby-grid and ACTION_SEARCH queries all end in searchKeyWord, which opens ChannelListActivity.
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

public class HomeNewTempActivity extends BaseActivity implements GetChannelTask.RequestGetChannel,
		GetRecommendTask.RequestGetRecommend, BannerPagerAdapter.OnBannerClickListener {
	// ********************************constant*******************************
	private static final int CHANGE_PAGER = 1;
	/**
	 * Task codes handed to notGetDataDialog; getDataAgain switches on the same values to decide
	 * which request to run again.
	 */
	private static final int GET_DATA_CHANNEL = 0;
	private static final int GET_DATA_RECOMMEND = 1;
	
	/**
	 * Value of Message.what that MyHandler treats as "category rows read from the database are
	 * ready".
	 */
	private static final int HANDLE_TAG_GET_BRAND_FINISHED = 2;

	/**
	 * Parallel to NEAR_BY_GROUP_ICON: entry i of each array describes one grid cell. The last
	 * cell, "全部分类", is not a search term; the grid click listener sends it to
	 * ChannelSelectActivity instead.
	 */
	private static final String[] NEAR_BY_GROUP_NAME = { "银行", "营业厅", "医院",
			"4s店", "加油站", "停车场", "电影院", "全部分类" };
	private static final String[] NEAR_BY_GROUP_ICON = { "nearby_bank",
			"nearby_businessHall", "nearby_hospital", "nearby_four_s",
			"nearby_gas_station", "nearby_park", "nearby_movie", "nearby_more" };
	// ********************************UI*******************************
	private SlidingMenu mMenu;
	// 语音对话框
	private RecognizerDialog mRecognizerDialog;
	// slide view
	private BannerViewPager mBannerViewPager;
	private BannerPagerAdapter mBannerPagerAdapter;
	private CirclePageIndicatorView mPageIndicator;
	// search
	private LinearLayout mLlSearch;
	private SearchView mSearchView;
	// city
	private TextView mTvCityName;
	// 附近
	private GridView mGvNearBy;
	private FirstCategoryAdapter mNearByAdapter;
	/**
	 * Filled once in initData. The nearby adapter wraps this same list object, so it is never
	 * replaced.
	 */
	private List<FirstCategoryModel> mNearByList;
	// 号簿
	private GridView mGvNumberGroup;
	private FirstCategoryAdapter mNumberGroupAdapter;
	/**
	 * Starts empty and only grows: MyHandler appends the database rows to it and notifies the
	 * adapter, which holds this exact list reference.
	 */
	private List<FirstCategoryModel> mNumberGroupList;
	// 推荐栏
	// left
	private List<RecommendModel> mLeftList;
	/**
	 * One image URL per mLeftList entry, kept in the same order. The banner adapter wraps this
	 * list, so showBanner rebuilds it in place.
	 */
	private ArrayList<String> mBannerUrlList;
	// right 不需要image
	private List<RecommendModel> mRightList;

	// ********************************Data*******************************
	private long mExitTime;

	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled on
	 * that thread. It holds the activity only weakly.
	 */
	private MyHandler mHandler = new MyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_home);
		// Order matters. initData creates the lists the adapters wrap, setupViews looks up the
		// grids and pager, and init binds adapters to both. Moving init earlier would hit null
		// lists or views.
		initData();
		setupViews();
		init();
	}

	// ***********************initial***************************************
	private void initData() {
		mNearByList = new ArrayList<FirstCategoryModel>();
		mNumberGroupList = new ArrayList<FirstCategoryModel>();
		mLeftList = new ArrayList<RecommendModel>();
		mBannerUrlList = new ArrayList<String>();
		FirstCategoryModel firstCategoryModel;
		// The loop length comes from the name array, so the icon array must have at least as many
		// entries.
		for (int i = 0; i < NEAR_BY_GROUP_NAME.length; i++) {
			firstCategoryModel = new FirstCategoryModel();
			firstCategoryModel.setName(NEAR_BY_GROUP_NAME[i]);
			firstCategoryModel.setIcon(NEAR_BY_GROUP_ICON[i]);
			mNearByList.add(firstCategoryModel);
		}
	}

	/**
	 * 初始化View
	 */

	private void setupViews() {
		// 城市选择
		RelativeLayout rlCityRoot = (RelativeLayout) findViewById(R.id.rl_city);
		// Every listener registered as `this` lands in the onClick switch, which dispatches on the
		// view id.
		rlCityRoot.setOnClickListener(this);
		mTvCityName = (TextView) findViewById(R.id.tv_city);
		// search
		RelativeLayout rlSearchPart = (RelativeLayout) findViewById(R.id.rl_search_manager);
		rlSearchPart.setOnClickListener(this);
		ImageView ivVoiceSearch = (ImageView) findViewById(R.id.iv_search_voice);
		ivVoiceSearch.setOnClickListener(this);
		ImageView ivMenu = (ImageView) findViewById(R.id.iv_menu);
		ivMenu.setOnClickListener(this);
		// 附近
		mGvNearBy = (GridView) findViewById(R.id.gv_nearby);
		mGvNearBy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions 0 to 6 search by the cell's name, with is_search set to false. For
				// example, tapping position 2 searches "银行"'s neighbour "医院". Position 7, the last
				// cell, opens the full category picker.
				if (position < 7) {
					searchKeyWord(NEAR_BY_GROUP_NAME[position], false);
				} else {
					// go to all category
					Intent intent = new Intent(mContext,
							ChannelSelectActivity.class);
					startActivity(intent);
				}
			}
		});
		// 号簿中
		mGvNumberGroup = (GridView) findViewById(R.id.gv_number_group);
		mGvNumberGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext,
						SecondCategoryActivity.class);
				// The position indexes mNumberGroupList, the same list the adapter displays, so
				// the tapped row is the one sent as the "model" extra.
				intent.putExtra("model", mNumberGroupList.get(position));
				startActivity(intent);
			}
		});

		// left
		mBannerViewPager = (BannerViewPager) findViewById(R.id.banner_pager);
		mPageIndicator = (CirclePageIndicatorView) findViewById(R.id.banner_indicator);
		// search view
		mLlSearch = (LinearLayout) findViewById(R.id.ll_search);
		mSearchView = (SearchView) findViewById(R.id.search_view);
		mSearchView.setSubmitButtonEnabled(true);
		mSearchView.setQueryHint(getString(R.string.home_search_hint));
		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				searchKeyWord(query, true);
				// Submitting a query also hides the search overlay. Returning false leaves the
				// SearchView's default submit handling in place.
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

		// 语音对话框
		mRecognizerDialog = new RecognizerDialog(this, "appid=" + "YOUR_IFLYTEK_APP_ID");
		mRecognizerDialog.setEngine("sms", null, null);
		// Recognized text is collected by VoiceSearchListener, which runs the search once
		// recognition ends without error.
		mRecognizerDialog.setListener(new VoiceSearchListener());
	}

	private void setMenu() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.main_menu,
				null);
		mMenu = new SlidingMenu(mContext);
		mMenu.setMode(SlidingMenu.RIGHT);
		// With touch mode NONE the menu cannot be swiped open. Only the menu icon and the hardware
		// menu key in onKeyDown show it; the width is 280 pixels.
		mMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		mMenu.setBehindWidth(280);
		mMenu.setFadeDegree(0.35f);
		mMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
		mMenu.setMenu(view);
		// These ids belong to the inflated main_menu layout, so the lookups have to come after
		// setMenu attaches that layout to the activity.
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
		// Each adapter is built around a list that is later changed in place. Updates therefore
		// call notifyDataSetChanged instead of swapping the list.
		mNearByAdapter = new FirstCategoryAdapter(this, mNearByList);
		mGvNearBy.setAdapter(mNearByAdapter);

		mNumberGroupAdapter = new FirstCategoryAdapter(this, mNumberGroupList);
		mGvNumberGroup.setAdapter(mNumberGroupAdapter);

		mBannerPagerAdapter = new BannerPagerAdapter(this, mBannerUrlList);
		mBannerViewPager.setAdapter(mBannerPagerAdapter);
		mBannerPagerAdapter.setOnBannerClickListener(this);
		// 获取城市名
		initCity();
		// 初始化推荐及频道
		setTuiJianAndChannel();
		// 版本更新
		new CheckUpdate(mContext).startUpdate(CheckUpdate.UPDATE_AUTO);

		// The database read runs off the main thread; its result comes back through mHandler.
		GetCategoryThread getCategoryThread = new GetCategoryThread();
		getCategoryThread.start();

		// 获取推荐
		GetTJTask getTJTask = new GetTJTask();
		// Posts the stored city code to the home_tj_url endpoint. It reports true only when the
		// JSON field "success" equals "true".
		getTJTask.execute();
	}

	private void initCity() {
		String area = SharedUtil.getString(mContext, "CITY_NAME");
		// A missing or empty stored city name shows "全国".
		mTvCityName.setText(TextUtils.isEmpty(area) ? "全国" : area);
	}

	/**
	 * 获取首页数据,没有频道的话降级获取频道,有频道的话获取推荐信息
	 */
	private void setTuiJianAndChannel() {

		List<ChannelModel> list = mApp.getChannelList();
		// The channel list is cached on the application object. When it is empty, channels are
		// fetched first and getGetChannelSuccess then requests recommendations, so recommendations
		// always load after channels.
		if (list == null || list.size() <= 0) {
			getNewChannel();
		} else {
			getTuijian();
		}
	}

	private void setCategoryGrid() {
		List<FirstCategoryModel> list = DBUtil.getFirstCategoryList(mContext);
		if (list != null) {
			// This runs on GetCategoryThread. The grid's adapter already holds mNumberGroupList,
			// so adding to it and notifyDataSetChanged are left to MyHandler on the main thread.
			// A null result sends no message and the grid stays empty.
			mHandler.obtainMessage(HANDLE_TAG_GET_BRAND_FINISHED, list).sendToTarget();
		}

	}
	// ***********************response*click*****************************************

	private void searchKeyWord(String keyWord, boolean isSearch) {
		// The is_search flag is true for typed, voice and ACTION_SEARCH queries and false for
		// nearby-grid taps.
		Intent intent = new Intent(mContext, ChannelListActivity.class);
		intent.putExtra("keyWord", keyWord);
		intent.putExtra("is_search", isSearch);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_city:
			Intent i = new Intent(mContext, CitySelectActivity.class);
			// The view id R.id.home_city doubles as the request code, and onActivityResult matches
			// on it.
			startActivityForResult(i, R.id.home_city);
			break;
		case R.id.iv_menu:
			mMenu.showMenu();
			break;
		case R.id.iv_search_voice:
			mRecognizerDialog.show();
			break;
		case R.id.rl_search_manager:
			mLlSearch.setVisibility(View.VISIBLE);
			mSearchView.setIconified(false);
			break;
		case R.id.rl_recommend_first:
			// Each slot k is handled only when mRightList has more than k entries. mRightList
			// stays null until the first recommendation result arrives.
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
				// 跳碰评价页
				goEvaluat();
				break;
			case R.id.menu_about:
				startActivity(new Intent(mContext, AboutUsActivity.class));
				break;
		default:
			break;
		}
	}

	private void clickRightRecommend(int postion) {
		RecommendModel model = mRightList.get(postion);
		String type = model.getMsType();
		String rid = model.getId();
		String url = model.getMsUrl();
		String title = model.getMsTitle();
		// 1:web,2:channel
		if (type.equals("1")) {
			goWeb(url, title);
		} else if (type.equals("2")) {
			goChannel(rid);
		}
	}

	/**
	 * 检查更新
	 */
	private void checkUpdate() {
		// The same updater that init starts in automatic mode, here in manual mode from the menu.
		new CheckUpdate(mContext).startUpdate(CheckUpdate.UPDATE_MANUAL);
	}

	/**
	 * 跳碰评价页
	 */
	private void goEvaluat() {
		IntentUtil.startMarket(mContext);
	}

	public void showShareAppDialog() {
		// Closes the sliding menu first so the dialog appears over the content.
		if (mMenu != null && mMenu.isMenuShowing()) {
			mMenu.showContent();
		}
		View shareView = LayoutInflater.from(mContext).inflate(
				R.layout.share_dialog, null);
		// Each share button gets its own ShareDialogOnClickListener, built from the activity and
		// its context.
		shareView.findViewById(R.id.share_weixin_friend).setOnClickListener(
				new ShareDialogOnClickListener(this, mContext));
		shareView.findViewById(R.id.share_qq).setOnClickListener(
				new ShareDialogOnClickListener(this, mContext));
		shareView.findViewById(R.id.share_qr_code).setOnClickListener(
				new ShareDialogOnClickListener(this, mContext));
		shareView.findViewById(R.id.share_weixin_circle).setOnClickListener(
				new ShareDialogOnClickListener(this, mContext));
		shareView.findViewById(R.id.share_qq_zone).setOnClickListener(
				new ShareDialogOnClickListener(this, mContext));
		shareView.findViewById(R.id.share_sina_weibo).setOnClickListener(
				new ShareDialogOnClickListener(this, mContext));
		final Dialog dialog = new Dialog(mContext, R.style.dialog);
		dialog.setContentView(shareView);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// The dialog is pinned to the bottom edge, stretched to the display width, and given a
		// fixed height of 674 pixels.
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度
		lp.width = d.getWidth(); // 宽度设置为屏幕宽度
		lp.height = 674;
		dialogWindow.setAttributes(lp);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.show();
		// The close button's listener needs the final dialog reference, which is why it is wired
		// after the dialog is built.
		shareView.findViewById(R.id.share_close).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}

	// ***********************request*success or fail*listener************************************
	/**
	 * 请求新频道
	 */
	private void getNewChannel() {
		// When offline, no request is made. The dialog gets the channel task code, which
		// getDataAgain uses to rerun this method.
		if (!NetworkUtils.isNetworkAvailable(mContext)) {
			notGetDataDialog(NOT_GET_TYPE_ON_NET, GET_DATA_CHANNEL);
		} else {
			GetChannelTask getChannelTask = new GetChannelTask(
					HomeNewTempActivity.this, getDialogUtil());
			getChannelTask.setRequestGetChannel(this);
			getChannelTask.execute();
		}
	}

	/**
	 * 请求推荐
	 */
	private void getTuijian() {
		// Same offline handling as getNewChannel, with the recommendation task code.
		if (!NetworkUtils.isNetworkAvailable(mContext)) {
			notGetDataDialog(NOT_GET_TYPE_ON_NET, GET_DATA_RECOMMEND);
		} else {
			GetRecommendTask getTuiJianTask = new GetRecommendTask(
					HomeNewTempActivity.this, getDialogUtil());
			getTuiJianTask.setRequestGetRecommend(this);
			getTuiJianTask.execute();
		}
	}

	@Override
	protected void getDataAgain(int task) {
		// A retry of code 0 refetches channels, which on success also refetches recommendations. A
		// retry of code 1 refetches recommendations only.
		if (task == GET_DATA_CHANNEL) {
			getNewChannel();
		} else if (task == GET_DATA_RECOMMEND) {
			getTuijian();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		UMSocialService mController = UMServiceFactory
				.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
		// The social SDK's SSO handler for this request code, if any, gets the result before the
		// city logic runs.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);

		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		// The SSO handler above sees every result first, whatever the request code.
		if (resultCode == RESULT_OK) {
			// After a city is picked, the label is updated and channels are fetched again, and
			// that fetch chains into a new recommendation load.
			if (requestCode == R.id.home_city) {
				CityModel cityModel = (CityModel) data
						.getSerializableExtra("cityModel");
				if (cityModel != null) {
					mTvCityName.setText(cityModel.getName());
					getNewChannel();// 切城市后重新获取频道
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	// **********************handle*back*key*********************************************

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes an open menu. Only when the menu is closed does it count toward
			// the double-press exit.
			if (mMenu != null && mMenu.isMenuShowing()) {
				mMenu.showContent();
			} else {
				pressBackKey();
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The menu key toggles the sliding menu.
			if (mMenu.isMenuShowing()) {
				mMenu.showContent();
			} else {
				mMenu.showMenu();
			}
		}
		// Back and menu always report handled, so the default back behaviour never runs. Other
		// keys go to the superclass.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU
				|| super.onKeyDown(keyCode, event);
	}

	private void pressBackKey() {
		// A second press within 2000 ms exits. For example, with mExitTime 0, a press at 10000
		// shows the toast and stores 10000. A press at 11500 (1500 later) calls destroyApp, while
		// one at 13000 (3000 later) shows the toast again.
		if (System.currentTimeMillis() - mExitTime > 2000) {
			Toast.makeText(
					mContext,
					"再按一次退出" + getResources().getString(R.string.app_name),
					Toast.LENGTH_SHORT).show();
			mExitTime = System.currentTimeMillis();
		} else {
			destroyApp();
		}
	}

	private void goWeb(String url, String title) {
		Intent i = new Intent(mContext, WebViewActivity.class);
		i.putExtra("url", url);
		i.putExtra("title", title);
		startActivity(i);

	}

	private void goChannel(String id) {
		Intent i = new Intent(mContext, ChannelListActivity.class);
		i.putExtra("id", id);
		startActivity(i);
	}

	// ************************show*data************************************************

	private void showBanner(List<RecommendModel> modelList) {
		if (modelList != null) {
			// 已有banner时不再重复初始化
			boolean hasOldBanner = mLeftList.size() > 0;
			mLeftList.clear();
			mLeftList.addAll(modelList);

			mBannerUrlList.clear();
			for (RecommendModel banner : mLeftList) {
				// Each banner URL is the url_get_new_image string followed by the entry's icon
				// path.
				mBannerUrlList.add(mContext.getString(R.string.url_get_new_image)
						+ banner.getMsIcon());
			}
			mBannerPagerAdapter.notifyDataSetChanged();
			if (!hasOldBanner && mLeftList.size() > 0) {
				mBannerPagerAdapter.notifyDataSetChanged();
				mBannerViewPager.startAutoScroll();
				// The start item is the largest multiple of the list size that is not above
				// Integer.MAX_VALUE / 2, which leaves room to scroll both ways. With 4 banners:
				// 1073741823 % 4 = 3, so it starts at 1073741820. The size is known to be positive
				// here, so the modulo cannot divide by zero.
				mBannerViewPager
						.setCurrentItem(Integer.MAX_VALUE
								/ 2
								- Integer.MAX_VALUE / 2
								% mLeftList.size());
				mBannerPagerAdapter.notifyDataSetChanged();
				mPageIndicator.setViewPager(mBannerViewPager);
				mBannerViewPager.setVisibility(View.VISIBLE);
				// The indicator appears only when there is more than one banner to page through.
				if (mLeftList.size() > 1) {
					mPageIndicator.setVisibility(View.VISIBLE);
				}
			} else if (hasOldBanner) {
				mPageIndicator.setViewPager(mBannerViewPager);
				// On a reload, the indicator is rebound and hidden when one or no banners remain.
				mPageIndicator.setVisibility(mLeftList.size() > 1 ? View.VISIBLE : View.GONE);
			}
		}
	}

	private void showRightRecommend(List<RecommendModel> modelList) {
		if (modelList != null) {
			// Keeps the caller's list; onClick reads it later to pick the tapped slot.
			mRightList = modelList;
			// Only the first four entries fill slots; any extra entries are not shown. A slot with
			// no entry keeps its layout text and gets no listener here.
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
	public void getGetChannelSuccess(List<ChannelModel> list) {
		// Caching the channels lets setTuiJianAndChannel go straight to recommendations next time.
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
		// The left list feeds the banner pager and the right list feeds the four text slots.
		showBanner(leftList);
		showRightRecommend(rightList);
	}

	@Override
	public void getRecommendFail() {
		notGetDataDialog(NOT_GET_TYPE_ON_SERVICE, GET_DATA_RECOMMEND);
	}

	/**
	 * banner click listener
	 */
	@Override
	public void onBannerClickListener(int position) {
		// The position reported by the banner adapter indexes mLeftList. The type dispatch matches
		// clickRightRecommend.
		RecommendModel recommendModel = mLeftList.get(position);
		String type = recommendModel.getMsType();
		String id = recommendModel.getId();
		String url = recommendModel.getMsUrl();
		String title = recommendModel.getMsTitle();
		// 1:web,2:channel
		if (type.equals("1")) {
			goWeb(url, title);
		} else if (type.equals("2")) {
			goChannel(id);
		}
	}

	/**
	 * handle new intent
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		// Search intents delivered to an already running instance are handled here.
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			// The trimmed query is saved to the recent-suggestions provider before the search
			// opens.
			new SearchRecentSuggestions(this, SearchProvider.AUTHORITY, SearchProvider.MODE)
					.saveRecentQuery(query.trim(), null);
			searchKeyWord(query.trim(), true);
		}
	}

	/**
	 * Static, with a weak reference, so queued messages do not keep a destroyed activity alive.
	 * Messages arriving after it is collected are dropped.
	 */
	private static class MyHandler extends Handler {

		private WeakReference<HomeNewTempActivity> mActivity;

		public MyHandler(HomeNewTempActivity activity) {
			mActivity = new WeakReference<HomeNewTempActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() != null) {
				super.handleMessage(msg);
				switch (msg.what) {
				case HANDLE_TAG_GET_BRAND_FINISHED:
					// Appends to the list the adapter already wraps, then notifies the adapter. A
					// second delivery would add the rows again.
					mActivity.get().mNumberGroupList.addAll((List<FirstCategoryModel>) msg.obj);
					mActivity.get().mNumberGroupAdapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			}
		}
	};

	private class GetCategoryThread extends Thread {

		@Override
		public void run() {
			// Runs the database read on this worker thread; the grid update itself is posted back
			// through mHandler.
			setCategoryGrid();
		}

	}

	private class GetTJTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			String url = HomeNewTempActivity.this.getResources().getString(
					R.string.home_tj_url);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("cityCode", SharedUtil.getCityCode(mContext));
			String jsonString;
			try {
				jsonString = HttpHelper.doRequestForString(mContext, url,
						HttpHelper.METHOD_POST, map, true);
				if (!TextUtils.isEmpty(jsonString)) {
					JSONObject json = new JSONObject(jsonString);
					// The "success" field must be the string "true". Any exception during the
					// request or parsing is printed, and the task returns false.
					if (json.optString("success").equals("true")) {
						JSONObject models = json.optJSONObject("models");
						JSONArray leftJsonArr = models.optJSONArray("leftList");
						if (leftJsonArr != null && leftJsonArr.length() > 0) {
						}
						JSONArray rightJsonArr = models.optJSONArray("rightList");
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

	private class VoiceSearchListener implements RecognizerDialogListener {
		/**
		 * Text accumulates across the several onResults calls of one recognition session and is
		 * cleared at onEnd.
		 */
		private String mVoiceText = "";

		@Override
		public void onResults(ArrayList<RecognizerResult> results,
				boolean isLast) {
			StringBuilder builder = new StringBuilder();
			for (RecognizerResult recognizerResult : results) {
				builder.append(recognizerResult.text);
			}
			String keyword = builder.toString();
			mVoiceText += keyword;
		}

		@Override
		public void onEnd(SpeechError error) {
			if (error == null) {

				// Full-width periods are stripped from the recognized text. Empty text shows a
				// retry toast, and a recognition error searches nothing.
				mVoiceText = mVoiceText.replace("。", "");
				if (TextUtils.isEmpty(mVoiceText)) {
					Toast.makeText(mContext, "请重新启动语音识别", Toast.LENGTH_SHORT)
							.show();
				} else {
					searchKeyWord(mVoiceText, true);
				}
			}
			// 识别结束后清空，下次识别重新累积
			mVoiceText = "";
		}
	}
}
