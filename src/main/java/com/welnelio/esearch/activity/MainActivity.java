/*
 * Shows a splash screen for three seconds while a background thread prepares local data, then
 * sends the user to the guide pages, the city picker or the home screen. The thread unzips bundled
 * pictures if needed and copies the area database, then posts a message to the main-thread
 * handler, which starts the location lookup. It copies the brand database last. A located city
 * name is matched against the area database, and a match with a region code sets hasCity and
 * starts loading the channel list. The flag is read when the three-second message fires, so it is
 * true only if the lookup has finished by then.
 */
package com.welnelio.esearch.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welnelio.esearch.R;
import com.welnelio.esearch.adapter.ViewPagerAdapter;
import com.welnelio.esearch.db.AreaDBHelper;
import com.welnelio.esearch.model.ChannelModel;
import com.welnelio.esearch.model.CityModel;
import com.welnelio.esearch.model.LocationModel;
import com.welnelio.esearch.utils.ImageUtil;
import com.welnelio.esearch.utils.LogUtils;
import com.welnelio.esearch.utils.data.ChannelUtils;
import com.welnelio.esearch.utils.data.DBUtil;
import com.welnelio.esearch.utils.data.SharedUtil;
import com.welnelio.esearch.utils.data.UnZip;
import com.welnelio.esearch.utils.phone.LocUtil;
import com.welnelio.esearch.utils.phone.PhoneUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.utils.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用的启动界面
 */
public class MainActivity extends BaseActivity {
	/**
	 * Created during field initialisation on the main thread, so every message is handled on the
	 * UI thread; the data thread posts START_LOC_TAG here instead of calling location() itself.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Returning users skip the guide; new users see the pager, and its start button makes
			// the same home-or-city-picker choice.
			case LOAD_TAG:// 启动，根据之前是否启动过，来打开第一页面及新手引导界面
				boolean hasHelp = SharedUtil.getHasHelp(mContext);
				if (hasHelp) {
					if (hasCity) {
						startActivity(new Intent(mContext, HomeNewActivity.class));
					} else {
						Intent intent = new Intent(mContext, CitySelectActivity.class);
						intent.putExtra("fromTag", 1);
						startActivity(intent);
					}
					finish();
				} else {
					showViewPager();
				}
				break;
			case START_LOC_TAG:// 开始定位
				location();// 获取定位信息
				break;
			default:
				break;
			}
			return false;
		}
	});

	private final int LOAD_TAG = 1;// 加载时间
	private final int TIME_TAG = 2;// break时间
	private final int DATA_TAG = 3;// 初始化数据时间
	private final int LOC_TAG = 4;// 定位时间
	private final int START_LOC_TAG = 5;// 开始定位

	private final String ZIP_NAME = "pic.zip";
	private ViewPager viewPager;// 新手引导界面

	private ImageView startButton;// 点击开始使用按钮
	private int[] images;
	private boolean hasCity;
	private LocUtil locUtil;
	private LocationModel locModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		Log.LOG = true;
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(false);// 禁止默认的页面统计方式
		MobclickAgent.updateOnlineConfig(this);// 更新友盟在线参数

		initView();
		// The three-second delay runs alongside the data thread, so navigation can happen before
		// the thread finishes.
		handler.sendEmptyMessageDelayed(LOAD_TAG, 3000);// 发送消息
		threadData.start();// 开始加载信息
	}

	private void initView() {

	}

	/**
	 * 初始化新手引导页面
	 */
	private void showViewPager() {
		viewPager = (ViewPager) findViewById(R.id.help_view_pager);
		viewPager.setVisibility(View.VISIBLE);
		startButton = (ImageView) findViewById(R.id.help_start);
		images = new int[] { R.drawable.help_1, R.drawable.help_2, R.drawable.help_3, R.drawable.help_4 };
		// 装载页数集合
		List<View> viewList = new ArrayList<View>();
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < images.length; i++) {
			RelativeLayout v = (RelativeLayout) inflater.inflate(R.layout.jrtj_viewpager_i, null);
			ImageView img = (ImageView) v.findViewById(R.id.v_p_i_img);
			img.setImageResource(images[i]);
			viewList.add(v);
		}
		viewPager.setAdapter(new ViewPagerAdapter(viewList));
		viewPager.setOnPageChangeListener(new JRTJViewPagerListner());

		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedUtil.setHasHelp(mContext, true);
				if (hasCity) {
					startActivity(new Intent(mContext, HomeNewActivity.class));
				} else {
					Intent intent = new Intent(mContext, CitySelectActivity.class);
					intent.putExtra("fromTag", 1);
					startActivity(intent);
				}
				finish();
			}
		});
	}

	/**
	 * 获取定位信息
	 */
	private void location() {
		// A city name already kept by the application skips a new fix and goes straight to the
		// database match.
		locModel = mApp.getLocModel();
		if (locModel == null || TextUtils.isEmpty(locModel.getCityName())) {
			initLocation();// 定位
		} else {
			getChannelList();
		}
	}

	private void initLocation() {
		// With no network the lookup stops here, so hasCity stays false and the user is sent to
		// the city picker.
		if (PhoneUtil.isNetworkAvailable(mContext)) {
			startLocation();// 定位
		}
	}

	/**
	 * 开始定位
	 */
	private void startLocation() {
		locUtil = new LocUtil(mContext);
		locUtil.setOnGetLocationListener(new LocUtil.GetLocationListener() {

			@Override
			public LocationModel getLocation(LocationModel model) {
				// A null fix keeps the previous locModel; getChannelList still runs and does
				// nothing if that model has no city name.
				if (model != null)
					locModel = model;
				getChannelList();
				return null;
			}
		});
	}

	/**
	 * 获取城市信息和频道信息
	 */
	private void getChannelList() {
		// The coordinates and city are stored only when the fix carries a city name, and the
		// channel task starts only when the database also returns a non-empty region code.
		String cityName = locModel == null ? null : locModel.getCityName();
		if (!TextUtils.isEmpty(cityName)) {
			mApp.setLocModel(locModel);
			SharedUtil.setLatitude(mContext, locModel.getLatitude() + "");
			SharedUtil.setLongitude(mContext, locModel.getLongitude() + "");

			CityModel model = getLocInfo(locModel.getCityName());
			if (model != null) {
				SharedUtil.setCityName(mContext, model.getName());
				SharedUtil.setCityCode(mContext, model.getCode());
				if (!TextUtils.isEmpty(model.getCode())) {
					hasCity = true;
					mApp.setLocCityCode(model.getCode());
					mApp.setLocCityName(model.getName());
					new GetChannelTask().execute();
				}
			}
		}
	}

	/**
	 * 根据城市名从省市区库查询城市信息
	 * 
	 * @param cityName
	 */
	private CityModel getLocInfo(String cityName) {
		CityModel model = null;
		// Suffixes are stripped before the query, so "北京市" is looked up as "北京". The first
		// matching row supplies both the name and the region code.
		String name = cityName.replace("市", "").replace("省", "").replace("自治区", "");
		AreaDBHelper cityDB = new AreaDBHelper(mContext);
		Cursor cursor = cityDB.selectCityByName(name);
		if (cursor != null && cursor.getCount() > 0) {
			model = new CityModel();
			cursor.moveToFirst();
			model.setName(cursor.getString(cursor.getColumnIndex("NAME")));
			model.setCode(cursor.getString(cursor.getColumnIndex("REGION_CODE")));
		}
		// The cursor and the helper are closed on every path, including when no row matched and
		// null is returned.
		if (cursor != null)
			cursor.close();
		cityDB.close();
		return model;
	}

	/**
	 * 开始复制和解压数据
	 */
	private Runnable runnableData = new Runnable() {
		@Override
		public void run() {
			initDBs();
		}
	};
	/**
	 * Declared after runnableData so that the runnable already exists when this thread is
	 * constructed.
	 */
	Thread threadData = new Thread(runnableData);

	private void initDBs() {
		// 解压图片并复制预装好的数据库
		unZipPic();
		// The area database must be in place before START_LOC_TAG is sent, because the location
		// callback queries it.
		initCityDB();
		handler.sendEmptyMessage(START_LOC_TAG);// 开始定位
		initBrandDB();
	}

	/**
	 * 初始化 品牌库
	 */
	private void initBrandDB() {
		// Stores a version number: the default 0 is below 1, so the first launch copies the raw
		// resource and records 1. Later launches read 1 and skip the copy.
		int oldVersion = SharedUtil.getInteger(mContext, "DB_BRAND", 0);
		if (1 > oldVersion) {
			InputStream dbIn = getResources().openRawResource(R.raw.brand);
			DBUtil.copyNativeDB(this, dbIn, "brand.db");
			SharedUtil.setInteger(mContext, "DB_BRAND", 1);
		}
	}

	/**
	 * 初始化 省市区库
	 */
	private void initCityDB() {
		int oldVersion = SharedUtil.getInteger(mContext, "DB_CITY", 0);
		if (1 > oldVersion) {
			InputStream dbIn = getResources().openRawResource(R.raw.area);
			DBUtil.copyNativeDB(this, dbIn, "area.db");
			SharedUtil.setInteger(mContext, "DB_CITY", 1);
		}
	}

	/**
	 * 获取频道信息
	 */
	private class GetChannelTask extends AsyncTask<Void, Void, List<ChannelModel>> {
		@Override
		protected List<ChannelModel> doInBackground(Void... params) {
			return ChannelUtils.getCityChannel(mContext);
		}

		@Override
		protected void onPostExecute(List<ChannelModel> list) {
			super.onPostExecute(list);
			// A null or empty result leaves any channel list the application already has
			// unchanged.
			if (list != null && list.size() > 0) {
				mApp.setChannelList(list);
			}
		}
	}

	/**
	 * 解压图片数据
	 */
	private void unZipPic() {
		String picPath = UnZip.getPicDataBasePath(mContext);
		// The unzip runs only when the picture folder is missing. After a failure the partly
		// written folder is deleted, so the next launch retries.
		if (!new File(picPath).exists()) {
			LogUtils.e("pic is not exists, UnZip......");
			try {
				UnZip.unZipAssets(mContext, ZIP_NAME);
				ImageUtil.localUnEncryPic(mContext);
			} catch (IOException e) {
				e.printStackTrace();
				deleteFolder(picPath);
			}
		}
	}

	/**
	 * 删除文件或文件夹
	 * 
	 * @param sPath
	 *            被删除文件或目录的路径
	 * @return 删除成功返回true，否则返回false
	 */
	public boolean deleteFolder(String sPath) {
		boolean flag = false;
		File file = new File(sPath);
		// 判断目录或文件是否存在
		if (!file.exists()) { // 不存在返回 false
			return flag;
		} else {
			// 判断是否为文件
			if (file.isFile()) { // 为文件时调用删除文件方法
				// Dispatches on type; a missing path returns false without deleting anything.
				return deleteFile(sPath);
			} else { // 为目录时调用删除目录方法
				return deleteDirectory(sPath);
			}
		}
	}

	/**
	 * 删除单个文件
	 * 
	 * @param sPath
	 *            被删除文件的文件名
	 * @return 单个文件删除成功返回true，否则返回false
	 */
	@Override
	public boolean deleteFile(String sPath) {
		boolean flag = false;
		File file = new File(sPath);
		// 路径为文件且存在则进行删除
		if (file.isFile() && file.exists()) {
			file.delete();
			flag = true;
		}
		return flag;
	}

	/**
	 * 删除目录（文件夹）以及目录下的文件
	 * 
	 * @param sPath
	 *            被删除目录的文件路径
	 * @return 目录删除成功返回true，否则返回false
	 */
	public boolean deleteDirectory(String sPath) {
		// 如果sPath不以文件分隔符结尾，自动添加文件分隔符
		if (!sPath.endsWith(File.separator)) {
			sPath = sPath + File.separator;
		}
		File dirFile = new File(sPath);
		// 如果dir对应的文件不存在，或者不是一个目录，则退出
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			return false;
		}
		boolean flag = true;
		// 删除文件夹下的所有文件(包括子目录)
		File[] files = dirFile.listFiles();
		for (int i = 0; i < files.length; i++) {
			// 删除子文件
			if (files[i].isFile()) {
				flag = deleteFile(files[i].getAbsolutePath());
				if (!flag)
					break;
			} // 删除子目录
			else {
				flag = deleteDirectory(files[i].getAbsolutePath());
				if (!flag)
					break;
			}
		}
		if (!flag)
			return false;
		// 删除当前目录
		if (dirFile.delete()) {
			return true;
		} else {
			return false;
		}
	}

	private class JRTJViewPagerListner implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			// With four guide images the start button shows only on position 3 and hides again if
			// the user swipes back.
			if (position == images.length - 1) {
				startButton.setVisibility(View.VISIBLE);
			} else {
				startButton.setVisibility(View.GONE);
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}
}
