/*
 * Hosts the home screen: a category grid, a channel list, and an auto-advancing pager and list of
 * recommendations, plus a right-side sliding menu, search and voice search. Startup runs three
 * loads: categories from the local database on a background thread, channels from the application
 * cache or from the network, and then recommendations. The recommendations are fetched only after
 * channels exist, because channels whose normal tag is "1" are moved from the channel list into
 * the recommendation list. Failed network loads open a retry dialog that restarts the matching
 * task. A timer posts messages through a handler so the pager advances on the main thread.
 */
package com.welnelio.esearch.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.SearchRecentSuggestions;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelio.esearch.R;
import com.welnelio.esearch.adapter.FirstCategoryAdapter;
import com.welnelio.esearch.adapter.HomeChannelListAdapter;
import com.welnelio.esearch.adapter.JRTJListAdapter;
import com.welnelio.esearch.adapter.PointAdapter;
import com.welnelio.esearch.adapter.ViewPagerAdapter;
import com.welnelio.esearch.model.ChannelModel;
import com.welnelio.esearch.model.CityModel;
import com.welnelio.esearch.model.FirstCategoryModel;
import com.welnelio.esearch.model.RecommendModel;
import com.welnelio.esearch.provider.SearchProvider;
import com.welnelio.esearch.utils.CheckUpdate;
import com.welnelio.esearch.utils.DialogUtil;
import com.welnelio.esearch.utils.IntentUtil;
import com.welnelio.esearch.utils.ShareDialogOnClickListener;
import com.welnelio.esearch.utils.data.ChannelUtils;
import com.welnelio.esearch.utils.data.DBUtil;
import com.welnelio.esearch.utils.data.DataCleanManager;
import com.welnelio.esearch.utils.data.SharedUtil;
import com.welnelio.esearch.utils.phone.PxUtil;
import com.welnelio.esearch.utils.web.HttpHelper;
import com.welnelio.esearch.utils.web.NetworkUtils;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity {

	/**
	 * Message code that MyHandler turns into a pager advance.
	 */
	public static final int CHANGE_PAGER = 1;
	public static final int CHANGE_TJ_LIST = 2;

	/**
	 * Drives the pager auto-advance; replaced on every reload by pagerGo and cancelled in
	 * onDestroy.
	 */
	private Timer mTimer;
	private MyTask mTimerTask;
	private MyHandler mHandler;

	private FirstCategoryAdapter ftAdapter;
	private HomeChannelListAdapter channelAdapter;
	/**
	 * Channels shown in the class list, which are only those whose normal tag is not "1"; item
	 * clicks index into this list.
	 */
	private List<ChannelModel> list;
	private Thread threadBrand;
	private List<FirstCategoryModel> categoryList;
	private CityModel cityModel;
	/**
	 * Recommendation pages for the view pager, rebuilt by each successful GetTJTask.
	 */
	private List<RecommendModel> leftList;
	/**
	 * Recommendation rows, rebuilt by GetTJTask and then extended with channels whose normal tag
	 * is "1".
	 */
	private List<RecommendModel> rightList;
	private String cityNameTxt;
	/**
	 * Retry dialogs for the channel load and the recommendation load; both come from the shared
	 * dialogUtil.
	 */
	private Dialog channelDialog;
	private DialogUtil dialogUtil;
	private Dialog tjDialog;
	private View shareView;
	private RecognizerDialog mRecognizerDialog;
	/**
	 * Collects recognized text across partial voice results; onClick resets it before each
	 * recognition session.
	 */
	private String mVoiceText;

	/**
	 * Reads first-level categories off the main thread; the result reaches the grid through the
	 * handler's BRAND_TAG message.
	 */
	private class GetCategoryThread extends Thread {
		@Override
		public void run() {
			setCategoryGrid();
		}
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		initView();
		if (threadBrand == null) {
			threadBrand = new GetCategoryThread();
		}
		// The database read runs in parallel with the channel and recommendation loads that
		// follow.
		threadBrand.start();

		// Starts the channel and then recommendation chain; see setTJAndChannel.
		setTJAndChannel();
		setMenu();
		initCityRoot();
		// Checks for updates automatically at startup, while the menu item asks for a manual
		// check.
		new CheckUpdate(mContext).startUpdate(CheckUpdate.UPDATE_AUTO);
	}

	private ImageView menu;
	private SlidingMenu mMenu;
	private RelativeLayout cityRoot;
	private TextView cityName;
	private RelativeLayout searchPart;
	private GridView mGrid;
	private ListView mList;

	private void initView() {
		mGrid = (GridView) findViewById(R.id.category_grid);
		menu = (ImageView) findViewById(R.id.home_menu);
		cityRoot = (RelativeLayout) findViewById(R.id.home_city);
		cityName = (TextView) findViewById(R.id.city_txt);
		searchPart = (RelativeLayout) findViewById(R.id.home_seach_manager);
		voiceSearch = (ImageView) findViewById(R.id.home_search_voice);

		mGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext,
						SecondCategoryActivity.class);
				// The position indexes categoryList, the same list the grid adapter was built from
				// in the BRAND_TAG handler.
				intent.putExtra("model", categoryList
						.get(position));
				startActivity(intent);
			}
		});

		viewPager = (ViewPager) findViewById(R.id.jrtj_view_pager);
		pointGridView = (GridView) findViewById(R.id.jrtj_pager_point_grid);
		jrtjList = (ListView) findViewById(R.id.jrtj_list);
		tjArrow = (ImageView) findViewById(R.id.home_tj_arrow);
		mList = (ListView) findViewById(R.id.home_class_list);
		// The recognizer delivers text through VoiceSearchListener, which appends partial results
		// and searches when recognition ends.
		mRecognizerDialog=new RecognizerDialog(this, "appid=YOUR_IFLYTEK_APP_ID");
		mRecognizerDialog.setEngine("sms", null, null);
		 mRecognizerDialog.setListener(new VoiceSearchListener());
		menu.setOnClickListener(this);
		searchPart.setOnClickListener(this);
		voiceSearch.setOnClickListener(this);
		cityRoot.setOnClickListener(this);
	}

	private void setTJAndChannel() {
		// A cached, non-empty channel list skips the network fetch; otherwise GetChannelTask
		// fetches channels and then calls the same two methods.
		List<ChannelModel> list = mApp.getChannelList();
		if (list != null && list.size() > 0) {
			setChannelList();
			getTJList();
		} else {
			getNewChannel();
		}
	}

	private void getNewChannel() {
		// With no network, the retry dialog opens at once instead of running a task that would
		// fail.
		if (!NetworkUtils.isNetworkAvailable(mContext)) {
			notGetChannelDialog(NOT_GET_TYPE_ON_NET, GET_DATA_CATEGORY);
		} else {
			new GetChannelTask().execute();
		}
	}

	/**
	 * The two NOT_GET_TYPE values pick the retry message; the two GET_DATA values tell
	 * StartTaskListener which task to rerun. The pairs share the values 1 and 2 but are never
	 * compared with each other.
	 */
	private final int NOT_GET_TYPE_ON_NET = 1;
	private final int NOT_GET_TYPE_ON_SERVICE = 2;
	private final int GET_DATA_CATEGORY = 1;
	private final int GET_DATA_TJ = 2;

	/**
	 * Builds a yes/no retry dialog whose message depends on type and whose positive button reruns
	 * task. A type outside the two known values leaves the message unset.
	 */
	private void notGetChannelDialog(int type, int task) {
		if (dialogUtil == null) {
			dialogUtil = new DialogUtil(mContext);
		}
		// Each call builds a new dialog and replaces channelDialog, so the button listeners below
		// are bound to this dialog instance.
		channelDialog = dialogUtil.getYesOrNoDialog();
		dialogUtil.setTitle("\u63d0\u793a");
		if (type == NOT_GET_TYPE_ON_NET) {
			dialogUtil.setMessage("\u7f51\u7edc\u4e0d\u7ed9\u529b\uff0c\u662f\u5426\u91cd\u65b0\u52a0\u8f7d");
		} else if (type == NOT_GET_TYPE_ON_SERVICE) {
			dialogUtil.setMessage("\u52a0\u8f7d\u5931\u8d25\uff0c\u662f\u5426\u91cd\u65b0\u52a0\u8f7d");
		}
		dialogUtil.setNegativeButton("\u5426", new DismissDialogListener(channelDialog));
		dialogUtil.setPositiveButton("\u91cd\u65b0\u52a0\u8f7d", new StartTaskListener(task,
				channelDialog));
		channelDialog.show();
	}

	/**
	 * Runs GetTJTask when online; otherwise shows the same retry dialog shape as
	 * notGetChannelDialog, bound to GET_DATA_TJ.
	 */
	private void getTJList() {
		if (NetworkUtils.isNetworkAvailable(mContext)) {
			new GetTJTask().execute();
		} else {
			if (dialogUtil == null) {
				dialogUtil = new DialogUtil(mContext);
			}
			tjDialog = dialogUtil.getYesOrNoDialog();
			dialogUtil.setTitle("\u63d0\u793a");
			dialogUtil.setMessage("\u7f51\u7edc\u4e0d\u7ed9\u529b\uff0c\u662f\u5426\u91cd\u65b0\u52a0\u8f7d");
			dialogUtil
					.setNegativeButton("\u5426", new DismissDialogListener(tjDialog));
			dialogUtil.setPositiveButton("\u91cd\u65b0\u52a0\u8f7d", new StartTaskListener(
					GET_DATA_TJ, tjDialog));
			tjDialog.show();
		}
	}

	/**
	 * Retry button handler: reruns the task named by its tag only when the network is up, and
	 * keeps the dialog open with a toast otherwise.
	 */
	private class StartTaskListener implements OnClickListener {

		private int tastTag;
		private Dialog dialog;

		public StartTaskListener(int tastTag, Dialog dialog) {
			this.tastTag = tastTag;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			if (NetworkUtils.isNetworkAvailable(mContext)) {
				// Dismisses before starting the task so the task's waiting dialog replaces the
				// retry dialog.
				dialog.dismiss();
				if (tastTag == GET_DATA_CATEGORY) {
					new GetChannelTask().execute();
				} else if (tastTag == GET_DATA_TJ) {
					new GetTJTask().execute();
				}
			} else {
				Toast.makeText(mContext, "\u7f51\u7edc\u4e0d\u7ed9\u529b", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Closes its dialog only if it is still showing, so a repeated click does nothing.
	 */
	private class DismissDialogListener implements OnClickListener {

		private Dialog dialog;

		public DismissDialogListener(Dialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	/**
	 * Message code sent by setCategoryGrid once categoryList has been loaded.
	 */
	private final int BRAND_TAG = 1001;

	/**
	 * The handler is created with the activity on the main thread, so its callback runs there and
	 * may touch the grid that the background thread cannot.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case BRAND_TAG:
				ftAdapter = new FirstCategoryAdapter(mContext, categoryList);
				mGrid.setAdapter(ftAdapter);
				// The load has finished; the reference is cleared so a later onCreate on this
				// instance would create a fresh thread.
				if (threadBrand != null) {
					threadBrand.interrupt();
					threadBrand = null;
				}

				break;
			default:
				break;
			}
			return false;
		}
	});

	/**
	 * Runs on GetCategoryThread. A null result sends no message and leaves the grid without an
	 * adapter.
	 */
	private void setCategoryGrid() {
		categoryList = DBUtil.getFirstCategoryList(mContext);
		if (categoryList != null) {
			handler.sendEmptyMessage(BRAND_TAG);
		}
	}

	/**
	 * Builds the right-side menu from the main_menu layout. Touch-to-open is disabled, so it opens
	 * only through the menu button or the menu key.
	 */
	private void setMenu() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.main_menu,
				null);
		mMenu = new SlidingMenu(mContext);
		mMenu.setMode(SlidingMenu.RIGHT);
		mMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		mMenu.setBehindWidth(280);
		mMenu.setFadeDegree(0.35f);
		mMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
		mMenu.setMenu(view);

		// The menu items are looked up through the activity after the menu is attached, so these
		// lookups have to stay after setMenu.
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

	private void initCityRoot() {
		// Falls back to a fixed default label when no city name has been stored.
		String area = SharedUtil.getString(mContext, "CITY_NAME");
		if (TextUtils.isEmpty(area)) {
			area = "\u5168\u56fd";
		}
		cityNameTxt = area;
		cityName.setText(cityNameTxt);
	}

	private ViewPager viewPager;
	private PointAdapter pointAdapter;
	private GridView pointGridView;
	private ListView jrtjList;
	/**
	 * Footers added by addTJListFooterView; kept so that a reload can remove exactly these before
	 * adding new ones.
	 */
	private List<View> tjFooters = new ArrayList<View>();
	private ImageView tjArrow;
	private ImageView voiceSearch;

	/**
	 * The list goes first because setJRTJList also appends channel entries to rightList; the pager
	 * uses only leftList.
	 */
	private void setJRTJ() {
		setJRTJList();
		setJRTJPager();
	}

	private void setJRTJPager() {
		setJRTJPagerPoint();
		List<View> viewList = new ArrayList<View>();
		LayoutInflater inflater = LayoutInflater.from(this);
		// One page per leftList entry; an empty leftList gives an empty pager, and pagerGo then
		// starts no timer.
		for (int i = 0; i < leftList.size(); i++) {
			RelativeLayout v = (RelativeLayout) inflater.inflate(
					R.layout.jrtj_viewpager_i, null);
			ImageView img = (ImageView) v.findViewById(R.id.v_p_i_img);

			RecommendModel model = leftList.get(i);

			String iconUrl = model.getMsIcon();
			if (!TextUtils.isEmpty(iconUrl)) {
				// The icon URL is the configured image base string followed by the trimmed icon
				// path.
				ImageLoader.getInstance().displayImage(
						mContext.getString(R.string.url_get_new_image)
								+ iconUrl.trim(), img);
			}

			final String type = model.getMsType();
			final String id = model.getId();
			final String url = model.getMsUrl();
			final String title = model.getMsTitle();

			// Type "1" opens the URL in the web view and type "2" opens the channel by id; other
			// types ignore the click.
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (type.equals("1")) {
						goWeb(url, title);
					} else if (type.equals("2")) {
						goChannel(id);
					}

				}
			});

			viewList.add(v);
		}
		viewPager.setAdapter(new ViewPagerAdapter(viewList));
		viewPager.setOnPageChangeListener(new JRTJViewPagerListner());
		// Restarts the auto-advance after the pager gets its new adapter.
		pagerGo();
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

	/**
	 * Shows one dot per page, hiding the row when there are one or fewer pages.
	 */
	private void setJRTJPagerPoint() {
		int size = getPointSize();
		if (size > 1) {
			pointGridView.setNumColumns(size);
			pointGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			ViewGroup.LayoutParams params = pointGridView.getLayoutParams();
			// Width in dip is six per dot plus four per gap; for 3 pages that is 3*6 + 2*4 = 26
			// dip before conversion to pixels.
			params.width = PxUtil.dip2px(this, size * 6 + (size - 1) * 4);
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			pointGridView.setLayoutParams(params);
			pointAdapter = new PointAdapter(mContext, size);
			pointGridView.setAdapter(pointAdapter);
		} else {
			pointGridView.setVisibility(View.GONE);
		}
	}

	private class JRTJViewPagerListner implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * The adapter is set again so the dots redraw with the new selection.
		 */
		@Override
		public void onPageSelected(int position) {
			pointAdapter.setSelect(position);
			pointGridView.setAdapter(pointAdapter);
		}

	}

	private int getPointSize() {
		// The page count; zero while no recommendations have loaded.
		return leftList == null ? 0 : leftList.size();
	}

	/**
	 * Turns each channel whose normal tag is exactly "1" into a type "2" recommendation that opens
	 * that channel, and appends it to the given list in place.
	 */
	private List<RecommendModel> addChannelToRightList(
			List<RecommendModel> rightList) {
		List<ChannelModel> list = mApp.getChannelList();
		for (ChannelModel model : list) {
			String normalTag = model.getNormalTag();
			if (!TextUtils.isEmpty(normalTag) && normalTag.equals("1")) {
				RecommendModel m = new RecommendModel();
				m.setId(model.getId());
				m.setMsContent(model.getDecription());
				m.setMsIcon(model.getIcon());
				m.setMsSort("");
				m.setMsTitle(model.getName());
				m.setMsType("2");
				m.setMsUrl("");
				rightList.add(m);
			}
		}
		return rightList;
	}

	// pads the recommendation list up to three rows with placeholder footers
	private void addTJListFooterView(int size) {
		// For 1 real row this adds 2 footers, for 0 rows 3; callers only pass sizes below 3, so
		// num is positive.
		int num = 3 - size;
		for (int i = 0; i < num; i++) {
			ImageView img = (ImageView) LayoutInflater.from(mContext).inflate(
					R.layout.tj_list_footer, null);
			img.setClickable(false);
			// Footers are added as non-selectable, so tapping a padding row should not reach the
			// item listener.
			jrtjList.addFooterView(img, null, false);
			tjFooters.add(img);
		}
	}

	private void setJRTJList() {
		// Removing the previous footers first keeps repeated loads from stacking padding rows.
		for (View footer : tjFooters) {
			jrtjList.removeFooterView(footer);
		}
		tjFooters.clear();
		// rightList now holds the server rows followed by channels whose normal tag is "1";
		// padding is counted after this step.
		rightList = addChannelToRightList(rightList);
		int size = rightList.size();
		if (size < 3) {
			addTJListFooterView(size);
		}
		jrtjList.setAdapter(new JRTJListAdapter(mContext, rightList));
		jrtjList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions at or past the end of rightList belong to padding footers and get a
				// placeholder toast.
				if (position < rightList.size()) {
					RecommendModel model = rightList.get(position);
					String type = model.getMsType();
					String rid = model.getId();
					String url = model.getMsUrl();
					String title = model.getMsTitle();

					if (type.equals("1")) {
						goWeb(url, title);
					} else if (type.equals("2")) {
						goChannel(rid);
					}
				} else {
					Toast.makeText(mContext, "\u6b63\u5728\u5efa\u8bbe\u4e2d\uff0c\u656c\u8bf7\u671f\u5f85...",
							Toast.LENGTH_LONG).show();
				}
			}
		});
		// With fewer than four rows everything fits, so the arrow hint is hidden; it is never made
		// visible again here.
		if (rightList.size() < 4) {
			tjArrow.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Rebuilds the channel list adapter from the filtered channels, and with it the click routing.
	 */
	private void setChannelList() {
		list = getChannelList();
		channelAdapter = new HomeChannelListAdapter(mContext, list);
		mList.setAdapter(channelAdapter);
		mList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ChannelModel model = list.get(position);
				String modelId = model.getId();
				// Two channel ids get their own screens with only the id passed; every other
				// channel opens ChannelListActivity with the model and its position.
				if(modelId.equals(GSRECRUIT_ID)){
					Intent intent = new Intent(mContext, GanSuRecruitActivity.class);
					intent.putExtra("ChannelId", modelId);
					mContext.startActivity(intent);
				}else if (modelId.equals(GSTRANSACTION_ID)) {
					Intent intent = new Intent(mContext, GanSuTransactionActivity.class);
					intent.putExtra("ChannelId", modelId);
					mContext.startActivity(intent);
				} else {
					Intent intent = new Intent(mContext, ChannelListActivity.class);
					intent.putExtra("model", list.get(position));
					intent.putExtra("position", position);
					startActivity(intent);
				}

			}
		});
	}

	/**
	 * Keeps channels whose normal tag is not "1", the complement of what addChannelToRightList
	 * takes, so each channel appears in exactly one of the two lists.
	 */
	private List<ChannelModel> getChannelList() {
		List<ChannelModel> list = mApp.getChannelList();
		List<ChannelModel> cList = new ArrayList<ChannelModel>();
		for (ChannelModel m : list) {
			if (!m.getNormalTag().equals("1")) {
				cList.add(m);
			}
		}
		return cList;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_search_voice:
			// Cleared before each session because onResults appends to the text instead of
			// replacing it.
			mVoiceText = "";
			mRecognizerDialog.show();	
			break;
		case R.id.home_seach_manager:
			onSearchRequested();
			break;
		case R.id.home_city:
			Intent i = new Intent(mContext, CitySelectActivity.class);
			// The view id doubles as the request code, which onActivityResult matches.
			startActivityForResult(i, R.id.home_city);
			break;
		case R.id.home_menu:
			mMenu.showMenu();
			break;
		case R.id.menu_follow:
			startActivity(new Intent(mContext, FollowActivity.class));
			break;
		case R.id.menu_score:
			startActivity(new Intent(mContext, ScoreActivity.class));
			break;
		case R.id.menu_clean:
			DataCleanManager.cleanBaseData(mContext);
			Toast.makeText(mContext, "\u6e05\u7406\u5b8c\u6210", Toast.LENGTH_SHORT).show();
			break;
		case R.id.menu_guide:
			startActivity(new Intent(mContext, IntroduceVersionActivity.class));
			break;
		case R.id.menu_feedback:
			startActivity(new Intent(mContext, FeedBackActivity.class));
			break;
		case R.id.menu_apdate:
			update();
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
		// The base class also gets every click after the cases here are handled.
		super.onClick(v);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is first offered to the social-sharing single sign-on handler for that
		// request code; other request codes have no handler.
		UMSocialService mController = UMServiceFactory.getUMSocialService(
				"com.umeng.share", RequestType.SOCIAL);
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		// Only a successful city pick with a non-null model updates the label and reloads the
		// channels, which then reloads the recommendations.
		if (resultCode == RESULT_OK && requestCode == R.id.home_city) {
			cityModel = (CityModel) data.getSerializableExtra("cityModel");

			if (cityModel != null) {
				cityName.setText(cityModel.getName());
				getNewChannel();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Static, so the press-again-to-quit window is shared by all instances of this activity.
	 */
	private static boolean mCancel = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and menu are always consumed, so the default back behaviour never closes this
		// screen.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes an open menu; only with the menu closed does it count toward
			// quitting.
			if (mMenu != null && mMenu.isMenuShowing()) {
				mMenu.showContent();
			} else {
				checkQuit();
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (mMenu.isMenuShowing()) {
				mMenu.showContent();
			} else {
				mMenu.showMenu();
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * The first press shows a toast and opens a two-second window; a second press inside it calls
	 * destroyApp. For example, presses at 0 s and 1.5 s quit, while presses at 0 s and 2.5 s only
	 * show the toast twice.
	 */
	private void checkQuit() {
		if (mCancel) {
			destroyApp();
			mCancel = false;
		} else {
			Toast.makeText(mContext,
					"\u518d\u6309\u4e00\u6b21\u9000\u51fa" + getResources().getString(R.string.app_name),
					Toast.LENGTH_SHORT).show();
			mCancel = true;

			// Ends the window after 2000 ms on a background thread, without blocking the main
			// thread.
			new Thread() {
				public void run() {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mCancel = false;
				};
			}.start();
		}
	}

	private void pagerGo() {
		// Cancelling the old timer stops two page-advance tasks from running at once when the
		// recommendations are loaded again. Without pages nothing advances.
		if (mTimer != null && mTimerTask != null) {
			mTimer.cancel();
		}
		if (getPointSize() == 0) {
			return;
		}
		// The handler is created here on the main thread, so the messages MyTask posts from the
		// timer thread are handled on the main thread.
		mHandler = new MyHandler(this);
		mTimer = new Timer();
		mTimerTask = new MyTask();
		// First advance after 5 s, then every 5 s.
		mTimer.schedule(mTimerTask, 5000, 5000);
	}

	private void updatePager() {
		// Wraps to the first page after the last; with 3 pages, from page 2 it moves to (2+1)%3 =
		// 0.
		int moveTo = (viewPager.getCurrentItem() + 1) % getPointSize();
		viewPager.setCurrentItem(moveTo);
	}

	/**
	 * Runs on the timer thread and only posts a message, since the pager must be changed on the
	 * main thread.
	 */
	class MyTask extends TimerTask {

		@Override
		public void run() {
			mHandler.sendEmptyMessage(CHANGE_PAGER);
		}
	}

	/**
	 * Static nested handler that routes CHANGE_PAGER to updatePager on the activity it was built
	 * with.
	 */
	private static class MyHandler extends Handler {

		WeakReference<HomeActivity> mActivity;
		HomeActivity mContext;

		public MyHandler(HomeActivity activity) {
			mActivity = new WeakReference<HomeActivity>(activity);
			mContext = mActivity.get();
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CHANGE_PAGER:
				mContext.updatePager();
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the timer so no more pager messages are posted after the activity is gone.
		if (mTimer != null) {
			mTimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Fetches the left and right recommendation lists for the stored city code in the background
	 * and, on success, hands them to setJRTJ.
	 */
	private class GetTJTask extends AsyncTask<Void, Void, Boolean> {
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (dialogUtil == null) {
				dialogUtil = new DialogUtil(mContext);
			}
			dialog = dialogUtil.getWaitingPointDialog();
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			// If the waiting dialog is cancelled, the task is cancelled too unless it has already
			// finished.
			dialog.setOnCancelListener(new OnCancelListener() {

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
			String url = getResources().getString(R.string.home_tj_url);
			Map<String, String> map = new HashMap<String, String>();

			// The server selects recommendations by the city code stored in shared preferences.
			map.put("cityCode", SharedUtil.getCityCode(mContext));

			try {
				String jsonString = HttpHelper.doRequestForString(mContext,
						url, HttpHelper.METHOD_POST, map, true);
				// An empty response, a success value other than "true", or any exception,
				// including JSON parse errors, falls through to return false.
				if(!TextUtils.isEmpty(jsonString)){
					JSONObject json = new JSONObject(jsonString);

				if (json.optString("success").equals("true")) {
					JSONObject models = json.optJSONObject("models");
					// Each response replaces both lists. A missing or empty array gives an empty
					// list, and a success with neither array still returns true.
					JSONArray leftJsonArr = models.optJSONArray("leftList");
					leftList = new ArrayList<RecommendModel>();
					if (leftJsonArr != null && leftJsonArr.length() > 0) {
						for (int i = 0; i < leftJsonArr.length(); i++) {
							JSONObject json_i = leftJsonArr.optJSONObject(i);
							RecommendModel model = new RecommendModel();
							model.setId(json_i.optString("id"));
							model.setMsContent(json_i.optString("msContent"));
							model.setMsIcon(json_i.optString("msIcon"));
							model.setMsSort(json_i.optString("msSort"));
							model.setMsTitle(json_i.optString("msTitle"));
							model.setMsType(json_i.optString("msType"));
							model.setMsUrl(json_i.optString("msUrl"));
							leftList.add(model);
						}
					}
					JSONArray rightJsonArr = models.optJSONArray("rightList");
					rightList = new ArrayList<RecommendModel>();
					if (rightJsonArr != null && rightJsonArr.length() > 0) {
						for (int i = 0; i < rightJsonArr.length(); i++) {
							JSONObject json_i = rightJsonArr.optJSONObject(i);
							RecommendModel model = new RecommendModel();
							model.setId(json_i.optString("id"));
							model.setMsContent(json_i.optString("msContent"));
							model.setMsIcon(json_i.optString("msIcon"));
							model.setMsSort(json_i.optString("msSort"));
							model.setMsTitle(json_i.optString("msTitle"));
							model.setMsType(json_i.optString("msType"));
							model.setMsUrl(json_i.optString("msUrl"));
							rightList.add(model);
						}
					}
					// leftList and rightList are written on the background thread and read on the
					// main thread only after onPostExecute runs.
					return true;
				}}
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
			// On failure, the message shows the network text when offline and the service text
			// otherwise, the same pair notGetChannelDialog uses, and the retry button reruns
			// GetTJTask.
			if (result) {
				setJRTJ();
			} else {
				String msg = "";
				if (NetworkUtils.isNetworkAvailable(mContext)) {
					msg = "\u52a0\u8f7d\u5931\u8d25\uff0c\u662f\u5426\u91cd\u65b0\u52a0\u8f7d";
				} else {
					msg = "\u7f51\u7edc\u4e0d\u7ed9\u529b\uff0c\u662f\u5426\u91cd\u65b0\u52a0\u8f7d";
				}
				if (dialogUtil == null) {
					dialogUtil = new DialogUtil(mContext);
				}
				tjDialog = dialogUtil.getYesOrNoDialog();
				dialogUtil.setTitle("\u63d0\u793a");
				dialogUtil.setMessage(msg);
				dialogUtil.setNegativeButton("\u5426", new DismissDialogListener(
						tjDialog));
				dialogUtil.setPositiveButton("\u91cd\u65b0\u52a0\u8f7d", new StartTaskListener(
						GET_DATA_TJ, tjDialog));
				tjDialog.show();
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Search requests started by onSearchRequested arrive here as ACTION_SEARCH intents; other
		// actions are ignored.
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			// Saves the trimmed query to the recent suggestions kept by SearchProvider before
			// opening the results.
			new SearchRecentSuggestions(this, SearchProvider.AUTHORITY, SearchProvider.MODE)
					.saveRecentQuery(query.trim(), null);
			startKeyWordActivity(query.trim());
		}
	}

	/**
	 * Keyword results are shown by ChannelListActivity, which is used for both typed and voice
	 * searches.
	 */
	private void startKeyWordActivity(String keyWord) {
		Intent intent = new Intent(mContext, ChannelListActivity.class);
		intent.putExtra("keyWord", keyWord);
		startActivity(intent);
	}

	/**
	 * Loads the city's channels in the background; on success it caches them in the application
	 * and continues with the channel list and the recommendations.
	 */
	private class GetChannelTask extends
			AsyncTask<Void, Void, List<ChannelModel>> {
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (dialogUtil == null) {
				dialogUtil = new DialogUtil(mContext);
			}
			dialog = dialogUtil.getWaitingPointDialog();
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnCancelListener(new OnCancelListener() {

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
		protected List<ChannelModel> doInBackground(Void... params) {
			return ChannelUtils.getCityChannel(mContext);
		}

		@Override
		protected void onPostExecute(List<ChannelModel> list) {
			super.onPostExecute(list);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			// A null or empty result counts as failure, and the dialog then reports either no
			// network or a service failure before offering a retry.
			if (list != null && list.size() > 0) {
				// Cached before setChannelList, because getChannelList and addChannelToRightList
				// read from the application cache.
				mApp.setChannelList(list);
				setChannelList();
				getTJList();
			} else {
				if (!NetworkUtils.isNetworkAvailable(mContext)) {
					notGetChannelDialog(NOT_GET_TYPE_ON_NET, GET_DATA_CATEGORY);
				} else {
					notGetChannelDialog(NOT_GET_TYPE_ON_SERVICE,
							GET_DATA_CATEGORY);
				}
			}
		}
	}

	private void update() {
		new CheckUpdate(mContext).startUpdate(CheckUpdate.UPDATE_MANUAL);
	}

	private void goEvaluat() {
		IntentUtil.startMarket(mContext);
	}

	/**
	 * Closes the menu first so the share dialog is not opened over it.
	 */
	public void showShareAppDialog() {
		if (mMenu != null && mMenu.isMenuShowing()) {
			mMenu.showContent();
		}

		// The share view and its six target listeners are built once and reused for later dialogs.
		if (shareView == null) {
			shareView = LayoutInflater.from(mContext).inflate(
					R.layout.share_dialog, null);
			shareView.findViewById(R.id.share_weixin_friend).setOnClickListener(
					new ShareDialogOnClickListener(HomeActivity.this, mContext));
			shareView.findViewById(R.id.share_qq).setOnClickListener(
					new ShareDialogOnClickListener(HomeActivity.this, mContext));
			shareView.findViewById(R.id.share_qr_code).setOnClickListener(
					new ShareDialogOnClickListener(HomeActivity.this, mContext));
			shareView.findViewById(R.id.share_weixin_circle)
					.setOnClickListener(
							new ShareDialogOnClickListener(HomeActivity.this,
									mContext));
			shareView.findViewById(R.id.share_qq_zone).setOnClickListener(
					new ShareDialogOnClickListener(HomeActivity.this, mContext));
			shareView.findViewById(R.id.share_sina_weibo).setOnClickListener(
					new ShareDialogOnClickListener(HomeActivity.this, mContext));

		} else {
			// the cached view still belongs to the previous dialog
			if (shareView.getParent() != null) {
				((ViewGroup) shareView.getParent()).removeView(shareView);
			}
		}

		// A new dialog is created on each call, holding the reused view.
		final Dialog dialog = new Dialog(mContext, R.style.dialog);
		dialog.setContentView(shareView);
		Window dialogWindow = dialog.getWindow();
		LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		// Width is the full display width and height is a fixed 674 pixels, anchored at the
		// bottom.
		lp.width = d.getWidth();
		lp.height = 674;
		dialogWindow.setAttributes(lp);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.show();
		// Rebound on each call because the view is reused but the dialog is new; the listener must
		// close the dialog shown now.
		shareView.findViewById(R.id.share_close).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * Collects recognized text while recognition runs and starts a keyword search when it ends
	 * without error.
	 */
	private class VoiceSearchListener implements RecognizerDialogListener {

		@Override
		public void onEnd(SpeechError error) {
			if (error == null) {		
				// Removes each occurrence of the escaped punctuation character; if nothing
				// remains, a toast asks the user to retry instead of searching.
				mVoiceText = mVoiceText.replace("\u3002", "");
				if (TextUtils.isEmpty(mVoiceText)) {
					Toast.makeText(mContext, "\u8bf7\u91cd\u65b0\u542f\u52a8\u8bed\u97f3\u8bc6\u522b",
							Toast.LENGTH_SHORT).show();
				} else {
					startKeyWordActivity(mVoiceText);
				}
			}
		}

		@Override
		public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {			 
			StringBuilder builder = new StringBuilder();
			for (RecognizerResult recognizerResult : results) {
				builder.append(recognizerResult.text);
			}
			String keyword = builder.toString();
			// Appends to the text of earlier result batches in the same session.
			mVoiceText = mVoiceText + keyword;
		}
	}
}
