/*
 * Runs the search home screen where a user picks a city, types a keyword or taps a hot-category
 * icon, and gets a page of number results from the network. The current city lives in
 * temp_city_name: it is loaded from the "City" preferences at start, changed by the city picker or
 * a history pick, and saved back in onStop. A search runs GetListInfoTask in the background, which
 * fills the shared mSearchParams and mPage fields and then posts a code to mHandler. The handler
 * shows the matching dialog on the UI thread, or saves history and opens the result list. The tag,
 * ad and version tasks each dismiss the progress dialog only when the other two have finished.
 */
package com.welnelio.esearch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelio.esearch.http.NumberAccessor;
import com.welnelio.esearch.log.DebugLog;
import com.welnelio.esearch.model.Page;
import com.welnelio.esearch.model.ResultItem;
import com.welnelio.esearch.model.SearchParams;
import com.welnelio.esearch.model.VersionInfo;
import com.welnelio.esearch.sql.CityDBHelper;
import com.welnelio.esearch.sql.FavourDBHelper;
import com.welnelio.esearch.sql.HistoryDBHelper;
import com.welnelio.esearch.util.Constants;
import com.welnelio.esearch.util.NetIOUtils;
import com.welnelio.esearch.util.PhoneUtil;
import com.welnelio.esearch.util.TextWatcherHelper;
import com.welnelio.statapi.StatApi;
import com.eshore.network.stat.NetStat;

import java.util.ArrayList;
import java.util.Date;

/**
 * Handles clicks for the city area, favourites, search and history buttons through one switch on
 * the view id.
 */
public class LauncherActivity extends Activity implements View.OnClickListener {

	private TextView mCityText;
	private EditText mContentEdit;
	private Button mFavourBtn;
	private Button mSearchBtn;
	private Button mHistoryBtn;
	private ViewGroup mCityGroup;
	private ImageView mAdmobImage;

	/**
	 * Request code for the city picker; onActivityResult matches on it.
	 */
	private int CHANGE_CITY_CODE = 0;
	/**
	 * Holds the six shortcut slots as image/text pairs: the image for slot k is at index 2k and
	 * its label at 2k+1, so the list has 12 entries after setTagViewList.
	 */
	private ArrayList<View> views = new ArrayList<View>();
	/**
	 * Full, untruncated city name used for searches and saved on stop; subCityName writes it as a
	 * side effect whenever the label changes.
	 */
	private String temp_city_name = "";
	private static final int FIRST_VERSION = 100;
	private String mCurrentVersionName;
	/**
	 * Task handles are kept so onDestroy can cancel any that are unfinished and so each task can
	 * check whether the others are FINISHED.
	 */
	private GetNewVersionTask mGetNewVersionTask;
	private VersionInfo versionInfo = null;
	private AlertDialog ad;
	private GetTagListTask mGetTagListTask;
	private GetListInfoTask mGetListInfoTask;
	private GetAdmobTask mGetAdmobTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launcher);
		// With no network, message 0 puts up the unavailable-network dialog, but the screen is
		// still built below.
		if (!NetIOUtils.isNetworkAvailable(this)) {
			Message msg = new Message();
			msg.what = 0;
			mHandler.sendMessage(msg);
		}
		// Version data handed over by the launching activity; it may be absent, in which case this
		// stays null.
		versionInfo = (VersionInfo) this.getIntent().getSerializableExtra(
				"versionInfo");
		PackageManager packageManager = getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			// Appending "" turns a null versionName into the text "null"; if the package lookup
			// fails, the field stays null.
			mCurrentVersionName = packageInfo.versionName + "";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		initView();
		getVersionFormLastActivity();
	}

	/**
	 * Shows the upgrade dialog for the version info passed in by the previous activity.
	 */
	private void getVersionFormLastActivity() {
		// Only a result of exactly "enable" records the new version name and download path on the
		// application object before the upgrade dialog is shown.
		if (versionInfo != null && versionInfo.result != null) {
			if ("enable".equals(versionInfo.result)) {
				// 当前有版本可升级
				((CTApplication) getApplication())
						.setcurrentAppVersionName(versionInfo.version);
				((CTApplication) getApplication())
						.setCurrentAppNewVersionAddress(versionInfo.path);
				showUpgradeDialog(versionInfo.desc);
			}
		}
	}

	private void initView() {
		mContentEdit = (EditText) findViewById(R.id.content_edit);
		TextWatcherHelper twh = new TextWatcherHelper(this, mContentEdit, 50);
		mContentEdit.addTextChangedListener(twh);

		mCityText = (TextView) findViewById(R.id.city_text);
		// Must run before the shortcut and click wiring because it sets temp_city_name through
		// subCityName.
		setDefaultCity();
		setTagViewList();

		mCityGroup = (ViewGroup) findViewById(R.id.city);
		mCityGroup.setOnClickListener(this);

		mFavourBtn = (Button) findViewById(R.id.favour_btn);
		mFavourBtn.setOnClickListener(this);

		mSearchBtn = (Button) findViewById(R.id.search_btn);
		mSearchBtn.setOnClickListener(this);

		mHistoryBtn = (Button) findViewById(R.id.history_btn);
		mHistoryBtn.setOnClickListener(this);
		// New tasks are started on every call, so a configuration change that calls initView again
		// starts a fresh tag task and a fresh ad task.
		mGetTagListTask = new GetTagListTask();
		mGetTagListTask.execute();

		mAdmobImage = (ImageView) findViewById(R.id.ad_img);
		mGetAdmobTask = new GetAdmobTask();
		mGetAdmobTask.execute();
	}

	private void setDefaultCity() {
		SharedPreferences defaultSetting = getSharedPreferences("City", 0);
		String city = defaultSetting.getString("CityName", null);
		// Treats a missing or empty saved name as unset and falls back to the default city.
		if (city == null || "".endsWith(city)) {
			city = Constants.DEFAULT_CITY;
		}
		mCityText.setText(subCityName(city));
	}

	// hot search img listener
	private View.OnClickListener shortcutListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The image's tag holds the category text set by GetTagListTask; it becomes both the
			// visible query and the search keyword for the current full city name.
			mContentEdit.setText(v.getTag().toString());
			search(temp_city_name, v.getTag().toString());
		}
	};

	/**
	 * Only the six images get the shortcut listener; labels are added to the list purely so
	 * GetTagListTask can fill their text by index.
	 */
	private void setTagViewList() {
		ImageView img_1 = (ImageView) findViewById(R.id.img_1);
		img_1.setOnClickListener(shortcutListener);
		views.add(img_1);

		TextView text_1 = (TextView) findViewById(R.id.text_1);
		views.add(text_1);

		ImageView img_2 = (ImageView) findViewById(R.id.img_2);
		img_2.setOnClickListener(shortcutListener);
		views.add(img_2);

		TextView text_2 = (TextView) findViewById(R.id.text_2);
		views.add(text_2);

		ImageView img_3 = (ImageView) findViewById(R.id.img_3);
		img_3.setOnClickListener(shortcutListener);
		views.add(img_3);

		TextView text_3 = (TextView) findViewById(R.id.text_3);
		views.add(text_3);

		ImageView img_4 = (ImageView) findViewById(R.id.img_4);
		img_4.setOnClickListener(shortcutListener);
		views.add(img_4);

		TextView text_4 = (TextView) findViewById(R.id.text_4);
		views.add(text_4);

		ImageView img_5 = (ImageView) findViewById(R.id.img_5);
		img_5.setOnClickListener(shortcutListener);
		views.add(img_5);

		TextView text_5 = (TextView) findViewById(R.id.text_5);
		views.add(text_5);

		ImageView img_6 = (ImageView) findViewById(R.id.img_6);
		img_6.setOnClickListener(shortcutListener);
		views.add(img_6);

		TextView text_6 = (TextView) findViewById(R.id.text_6);
		views.add(text_6);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatApi.ActivityOnResume(this);
		NetStat.onResumePage();
	}

	public void onPause() {
		super.onPause();
		StatApi.ActivityOnPause(this);
		NetStat.onPausePage("ESearch");
		// Removes the progress dialog and dismisses the last dialog built into ad whenever the
		// screen goes into the background.
		removeDialog(1);
		if (ad != null) {
			ad.dismiss();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saves temp_city_name rather than the label text, because the label may be shortened with
		// "...".
		if (mCityText != null) {
			// save default city
			SharedPreferences defaultSetting = getSharedPreferences("City", 0);
			defaultSetting.edit().putString("CityName", temp_city_name)
					.commit();
		}
	}

	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each unfinished task is cancelled with interruption allowed; finished tasks are left
		// alone.
		if (mGetNewVersionTask != null
				&& mGetNewVersionTask.getStatus() != AsyncTask.Status.FINISHED) {
			mGetNewVersionTask.cancel(true);
		}
		if (mGetTagListTask != null
				&& mGetTagListTask.getStatus() != AsyncTask.Status.FINISHED) {
			mGetTagListTask.cancel(true);
		}
		if (mGetAdmobTask != null
				&& mGetAdmobTask.getStatus() != AsyncTask.Status.FINISHED) {
			mGetAdmobTask.cancel(true);
		}
		if (mGetListInfoTask != null
				&& mGetListInfoTask.getStatus() != AsyncTask.Status.FINISHED) {
			mGetListInfoTask.cancel(true);
		}
	}

	private void userShare() {
		Intent mIntent;
		boolean useViewIntent = true;
		String phone_model[] = getResources()
				.getStringArray(R.array.phone_model);
		// 遍历型号
		for (String s : phone_model) {
			// If the device model is in the phone_model resource list, the flag is cleared and the
			// sms: SENDTO form is used; any other model gets a generic view intent with the SMS
			// MIME type.
			if (PhoneUtil.getModel().equals(s)) {
				useViewIntent = false;
				break;
			}
		}
		if (useViewIntent) {
			mIntent = new Intent();
			mIntent.setAction(Intent.ACTION_VIEW);
			mIntent.setType("vnd.android-dir/mms-sms");
		} else {
			mIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:"));
		}
		// The message body is the share text resource followed by the download address.
		mIntent.putExtra("sms_body",
				getString(R.string.user_share_content) + user_share_url);
		startActivity(mIntent);
	}

	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.city:
			intent = new Intent(this, ChangeCityActivity.class);
			// The chosen city comes back in onActivityResult under the "CityName" extra.
			startActivityForResult(intent, CHANGE_CITY_CODE);
			break;
		case R.id.favour_btn:
			FavourDBHelper favourDB = new FavourDBHelper(this);
			Cursor favourCursor = favourDB.select();
			favourCursor.moveToFirst();
			// The favourites table is only counted here; the cursor and helper are closed before a
			// dialog is shown or the list opens.
			int count = favourCursor.getCount();
			favourCursor.close();
			favourDB.close();
			if (count == 0) {
				ad = new AlertDialog.Builder(this)
						.setTitle(R.string.my_favour)
						.setMessage("暂无收藏，请添加！").setPositiveButton("确定", null)
						.create();
				ad.show();
			} else {
				intent = new Intent(this, MyFavourListActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.search_btn:
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake); // 加载动画资源文件
			// Whitespace-only input counts as empty: the field is focused, shaken and a toast is
			// shown without searching.
			if (mContentEdit.getText().toString() != null
					&& !"".equals(mContentEdit.getText().toString().trim())) {
				// Checks the network before calling search, which checks it again, so a missing
				// connection shows the dialog once and returns early.
				if (!NetIOUtils.isNetworkAvailable(this)) {
					Message msg = new Message();
					msg.what = 0;
					mHandler.sendMessage(msg);
					return;
				}
				// Searches with temp_city_name, not the label text, so a shortened label still
				// sends the full city name.
				search(temp_city_name, mContentEdit.getText().toString());
			} else {
				mContentEdit.requestFocus();
				mContentEdit.startAnimation(shake); // start the animation
				Toast.makeText(this, "请输入合法的搜索关键词", Toast.LENGTH_LONG).show();
				return;
			}
			break;
		case R.id.history_btn:
			showHistoryDialog();
			break;

		default:
			break;
		}

	}

	private void showHistoryDialog() {
		HistoryDBHelper historyDB = new HistoryDBHelper(this);
		Cursor historyCursor = historyDB.select();
		historyCursor.moveToFirst();
		// Each history row is shown as its city and content joined by " - ", the same separator
		// the item click splits on.
		if (historyCursor.getCount() != 0) {
			String[] array = new String[historyCursor.getCount()];
			int i = 0;
			while (!historyCursor.isAfterLast()) {
				array[i++] = historyCursor.getString(HistoryDBHelper.CITY_INDEX) + " - "
						+ historyCursor.getString(HistoryDBHelper.CONTENT_INDEX);
				historyCursor.moveToNext();
			}
			historyCursor.close();
			historyDB.close();
			ad = new AlertDialog.Builder(this)
					.setTitle(R.string.history)
					.setItems(array, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Splits the picked row back into city (part 0) and keyword (part 1),
							// then updates the label, which also updates temp_city_name, before
							// searching.
							String[] city_content = array[which].split(" - ");
							mCityText.setText(subCityName(city_content[0]));
							mContentEdit.setText(city_content[1]);
							search(city_content[0], city_content[1]);
						}
					})
					.setPositiveButton("清除列表",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// Clearing asks for a second confirmation; only its OK button
									// deletes the rows.
									new AlertDialog.Builder(
											LauncherActivity.this)
											.setTitle(R.string.alert_dialog_tip)
											.setMessage("确定要清除历史记录吗？")
											.setCancelable(false)
											.setPositiveButton(
													R.string.alert_dialog_button_ok,
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int id) {
															// Opens a new helper because the one used to build
															// the list was already closed.
															HistoryDBHelper historyDB = new HistoryDBHelper(
																	LauncherActivity.this);
															historyDB
																	.deleteAll();
															historyDB.close();
														}
													})
											.setNegativeButton(
													R.string.alert_dialog_button_cancel,
													null).show();
								}
							}).create();
			ad.show();
		} else {
			historyCursor.close();
			historyDB.close();
			// An empty history table gets a plain notice dialog instead of the list.
			ad = new AlertDialog.Builder(this).setTitle(R.string.history)
					.setMessage("暂无历史记录").setPositiveButton("确定", null).create();
			ad.show();
		}
	}

	private void search(String cityName, String content) {
		// Searches only with a connection; otherwise message 0 shows the network dialog and no
		// task starts.
		if (!NetIOUtils.isNetworkAvailable(this)) {
			Message msg = new Message();
			msg.what = 0;
			mHandler.sendMessage(msg);
		} else {
			mGetListInfoTask = new GetListInfoTask();
			mGetListInfoTask.execute(cityName, content);
		}
	}

	// 此方法是运行在主线程中的
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Ignores cancelled picks and other request codes, so the label and temp_city_name change
		// only on RESULT_OK.
		if (resultCode == RESULT_OK && requestCode == CHANGE_CITY_CODE) {
			mCityText.setText(subCityName(data.getStringExtra("CityName")));
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void showExitDialog() {
		ad = new AlertDialog.Builder(this)
				.setTitle(R.string.alert_dialog_tip)
				.setMessage("您确定要退出查号吗？")
				.setCancelable(true)
				.setPositiveButton(R.string.alert_dialog_button_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// On confirm, both stats libraries are told to exit, the activity
								// finishes and the process is killed, so nothing keeps running.
								NetStat.exit();
								StatApi.exit(LauncherActivity.this);
								LauncherActivity.this.finish();
								android.os.Process
										.killProcess(android.os.Process.myPid());
							}
						})
				.setNegativeButton(R.string.alert_dialog_button_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).create();
		ad.show();
	}

	@Override
	public void onBackPressed() {
		showExitDialog();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key shows the exit dialog and reports the event as handled by returning true;
		// every other key goes to the default handling.
		boolean flg = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 按手机上的回退键时
			showExitDialog();
		} else {
			flg = super.onKeyDown(keyCode, event);
		}
		return flg;
	}

	// show 7 long name
	private String subCityName(String name) {
		temp_city_name = name;
		// Names longer than 8 characters keep the first 7 plus "...", for example 9 characters
		// become 7 + "..." = 10; an 8-character name is shown in full.
		if (name.length() > 8) {
			return new StringBuilder(name.substring(0, 7)).append("...")
					.toString();
		} else {
			return name;
		}
	}

	/**
	 * show upgrade dialog
	 */
	private void showUpgradeDialog(String desc) {
		ad = new AlertDialog.Builder(this)
				.setTitle(R.string.upgradetitle)
				.setMessage("更新内容：" + "\n" + "  " + desc)
				.setCancelable(true)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						startActivity(new Intent(LauncherActivity.this,
								UpgradeActivity.class));
					}
				}).create();
		ad.show();
	}

	/**
	 * 显示无需升级的提示对话框
	 */
	private void showNoUpgradeDialog(String message) {
		ad = new AlertDialog.Builder(this).setTitle(R.string.alert_dialog_tip)
				.setMessage(message).setCancelable(true)
				.setPositiveButton("确定", null).create();
		ad.show();
	}

	/**
	 * Rebuilds the layout on a configuration change, keeping the typed text
	 * and the cursor position.
	 */
	@Override
	public void onConfigurationChanged(Configuration newCon) {
		// Text and cursor position are read before setContentView replaces the EditText with a new
		// one.
		String olddata = mContentEdit.getText().toString();
		int len = mContentEdit.getSelectionStart();
		super.onConfigurationChanged(newCon);
		setContentView(R.layout.launcher);
		// Clears the old slot views first; otherwise setTagViewList would append 12 more, and
		// index i*2 would still point at views from the old layout.
		views.clear();
		initView();
		mContentEdit.requestFocus();
		mContentEdit.setText(olddata);
		// The same text is restored, so the saved cursor position is still within its length.
		mContentEdit.setSelection(len);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog = null;
		// Only id 1 builds a dialog, a cancelable spinner; showDialog(1) opens it before a search
		// and removeDialog(1) drops it on every outcome.
		switch (id) {
		case 1:
			dialog = new ProgressDialog(this);
			dialog.setTitle("提示");
			dialog.setMessage("请稍后...");
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setCancelable(true);
			break;
		default:
			break;
		}
		return dialog;
	}

	private static String user_share_url = "http://wap.example/sdownload/esearch/ESearch.apk?frm=android";

	/**
	 * Result page from the last search, written on the background thread by GetListInfoTask and
	 * read by the handler when it opens the result list.
	 */
	private Page<ResultItem> mPage;

	/**
	 * Parameters of the last search, rebuilt for each search and passed on to the result list or
	 * the clue screen.
	 */
	private SearchParams mSearchParams;
	/**
	 * Icons in the same order as the hot_categery string array: an index found in that array is
	 * used as-is here, so the two must stay aligned.
	 */
	private Integer[] mThumbIds = { R.drawable.ico_chuan_selector,
			R.drawable.ico_hotel_selector, R.drawable.ico_ktv_selector,
			R.drawable.ico_travel_selector, R.drawable.ico_express_selector,
			R.drawable.ico_gas_selector, R.drawable.ico_restaurant_selector,
			R.drawable.ico_pub_selector, R.drawable.ico_hotel_selector,
			R.drawable.ico_hospital_selector, R.drawable.ico_cinema_selector,
			R.drawable.ico_restaurant_selector,
			R.drawable.ico_welnelio_selector, R.drawable.ico_114_selector,
			R.drawable.ico_welnelio_selector };
	/**
	 * Turns the result codes posted by the tasks into UI on the main thread: 0 no network, 1 no
	 * results, 2 success, 3 server error, 4 only dismiss the progress dialog.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				removeDialog(1);
				ad = new AlertDialog.Builder(LauncherActivity.this)
						.setCancelable(false)
						.setIcon(R.drawable.alert_dialog_icon)
						.setTitle(R.string.alert_dialog_tip)
						.setMessage(R.string.unavailablenetwork)
						.setPositiveButton(R.string.alert_dialog_button_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
									}
								}).create();
				ad.show();
				break;
			// No results: for two spellings of one device model the dialog has only a back-home
			// button, while other models also get a button that opens the clue screen with the
			// current search parameters.
			case 1:
				removeDialog(1);
				if (PhoneUtil.getModel().equals("SCH-i339")
						|| PhoneUtil.getModel().equals("SCH-I339")) {
					ad = new AlertDialog.Builder(LauncherActivity.this)
						.setCancelable(true)
						.setIcon(R.drawable.alert_dialog_icon)
						.setTitle(R.string.alert_dialog_tip)
						.setMessage(R.string.clue_no_result2)
						.setPositiveButton("返回首页", null).create();
				} else {
					ad = new AlertDialog.Builder(LauncherActivity.this)
							.setCancelable(true)
							.setIcon(R.drawable.alert_dialog_icon)
							.setTitle(R.string.alert_dialog_tip)
							.setMessage(R.string.clue_no_result)
							.setPositiveButton("返回首页", null)
							.setNegativeButton(
									R.string.alert_dialog_button_clue,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											Intent intent = new Intent(
													LauncherActivity.this,
													UserClueActivity.class);
											intent.putExtra("search",
													mSearchParams);
											startActivity(intent);
										}
									}).create();
				}
				ad.show();
				break;
			// On success, the city and keyword from the message data are saved to history with the
			// current time in milliseconds, then the result list opens with mPage and
			// mSearchParams.
			case 2:
				HistoryDBHelper hDB = new HistoryDBHelper(LauncherActivity.this);
				Bundle data = msg.getData();
				String city = data.getString("City");
				String content = data.getString("Content");
				hDB.insert(city, content, String.valueOf(new Date().getTime()));
				hDB.close();
				Intent intent = new Intent(LauncherActivity.this,
						NumberListActivity.class);
				intent.putExtra("NumberResult", mPage);
				intent.putExtra("SearchParams", mSearchParams);
				startActivity(intent);
				removeDialog(1);
				break;
			// A server reply marked "error" leads here and gets a retry-later notice.
			case 3:
				removeDialog(1);
				ad = new AlertDialog.Builder(LauncherActivity.this)
						.setCancelable(false)
						.setIcon(R.drawable.alert_dialog_icon)
						.setTitle(R.string.alert_dialog_tip)
						.setMessage("请稍后再试")
						.setPositiveButton(R.string.alert_dialog_button_ok, null)
						.create();
				ad.show();
				break;
			case 4:
				removeDialog(1);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Fills the six shortcut slots from a tag page, or from the hot_categery resource when no page
	 * comes back.
	 */
	private class GetTagListTask extends AsyncTask<Void, Void, Page<String>> {

		@Override
		protected Page<String> doInBackground(Void... params) {
			// The background step always returns null, so onPostExecute always takes the resource
			// fallback branch.
			return null;
		}

		@Override
		protected void onPostExecute(Page<String> page) {
			if (page != null) {
				String[] arrays = getResources().getStringArray(
						R.array.hot_categery);
				ArrayList<String> tagList = page.getResult();
				String value;
				// At most six tags are used, and fewer if the page holds fewer; unused slots are
				// left as the layout set them.
				for (int i = 0; i < tagList.size() && i < 6; i++) {
					value = tagList.get(i);
					// The tag's index in hot_categery picks its icon from mThumbIds; for example,
					// index 2 uses the third icon.
					int id = indexOf(arrays, value);
					if (id != -1) {
						ImageView img_in = (ImageView) views.get(i * 2);
						img_in.setVisibility(View.VISIBLE);
						img_in.setTag(value);
						img_in.setBackgroundResource(mThumbIds[id]);

						TextView text_in = (TextView) views.get(i * 2 + 1);
						text_in.setVisibility(View.VISIBLE);
						text_in.setText(value);
					} else { // 若服务器取到数据不存在静态数据中，则显示默认图标图标
						ImageView img_out = (ImageView) views.get(i * 2);
						img_out.setVisibility(View.VISIBLE);
						img_out.setTag(value);
						img_out.setBackgroundResource(R.drawable.ico_default_selector);

						TextView text_out = (TextView) views.get(i * 2 + 1);
						text_out.setVisibility(View.VISIBLE);
						text_out.setText(value);
					}
				}
			} else {
				String[] arrays = getResources().getStringArray(
						R.array.hot_categery);
				// Fills all six slots with the first six resource entries and their icons, so
				// hot_categery needs at least six items.
				for (int i = 0; i < 6; i++) {
					ImageView img_in = (ImageView) views.get(i * 2);
					img_in.setVisibility(View.VISIBLE);
					img_in.setTag(arrays[i]);
					img_in.setBackgroundResource(mThumbIds[i]);
					TextView text_in = (TextView) views.get(i * 2 + 1);
					text_in.setVisibility(View.VISIBLE);
					text_in.setText(arrays[i]);
				}
			}

			// Posts message 4 only when the version and ad tasks both exist and have finished.
			if (mGetNewVersionTask != null
					&& mGetNewVersionTask.getStatus() == AsyncTask.Status.FINISHED
					&& mGetAdmobTask != null
					&& mGetAdmobTask.getStatus() == AsyncTask.Status.FINISHED) {
				DebugLog.d("***", "***GetTagListTask");
				Message msg = new Message();
				msg.what = 4;
				mHandler.sendMessage(msg);

			}

		}

		/**
		 * Linear search returning the first exact match's index, or -1 when there is none.
		 */
		private int indexOf(String[] arrays, String value) {
			for (int j = 0; j < arrays.length; j++) {
				if (value.equals(arrays[j])) {
					return j;
				}
			}
			return -1;
		}
	}

	/**
	 * Asks the server whether a newer version exists: the result is 1 when the reply says
	 * "enable", otherwise 0, including when there is no reply.
	 */
	private class GetNewVersionTask extends
			AsyncTask<Boolean, Void, Integer> {

		/**
		 * Taken from the first execute argument; when true, a no-upgrade outcome is also reported
		 * to the user.
		 */
		private boolean flag = false;
		/**
		 * Task-local reply that hides the activity's field of the same name, so the two are
		 * independent.
		 */
		private VersionInfo versionInfo = null;

		@Override
		protected Integer doInBackground(Boolean... params) {
			flag = params[0];
			versionInfo = NumberAccessor.getVersionInfo(LauncherActivity.this,
					mCurrentVersionName);
			if (versionInfo != null && versionInfo.result != null) {
				if ("enable".equals(versionInfo.result)) {
					// 当前有版本可升级
					return 1;
				} else {
					// 当前版本已经是最新版本
					return 0;
				}
			} else {
				// 获取新版本返回信息为空
				return 0;
			}

		}

		@Override
		protected void onPostExecute(Integer result) {
			// Dismisses the progress dialog only when the tag and ad tasks have both finished.
			if (mGetTagListTask != null
					&& mGetTagListTask.getStatus() == AsyncTask.Status.FINISHED
					&& mGetAdmobTask != null
					&& mGetAdmobTask.getStatus() == AsyncTask.Status.FINISHED) {
				DebugLog.d("***", "***GetNewVersionTask");
				Message msg = new Message();
				msg.what = 4;
				mHandler.sendMessage(msg);
			}
			if (result != null) {
				if (result == 1) {
					if (versionInfo != null) {
						((CTApplication) getApplication())
								.setcurrentAppVersionName(versionInfo.version);
						((CTApplication) getApplication())
								.setCurrentAppNewVersionAddress(versionInfo.path);
						showUpgradeDialog(versionInfo.desc);
					}
				} else {
					// Without the flag, a no-upgrade result stays silent; with it, a null reply or
					// a null result shows the failure text and "disable" shows the up-to-date
					// text.
					if (flag) {
						String message = "";
						if (versionInfo == null) {
							message = "更新失败，请稍后再试.";
						} else if (versionInfo.result != null) {
							// Any other non-null result leaves the message empty, and an empty
							// dialog is still shown.
							if (versionInfo.result.equals("disable")) {
								message = "当前版本为最新版本.";
							}
						} else {
							message = "更新失败，请稍后再试.";
						}
						showNoUpgradeDialog(message);
					}
				}
			}
		}
	}

	/**
	 * Does no background work; its post step sets the banner image and then hides it.
	 */
	private class GetAdmobTask extends AsyncTask<Void, Void, Void> {
		private Bitmap bm = null;

		@Override
		protected Void doInBackground(Void... arg0) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Mirrors the other tasks: message 4 is sent only when the version and tag tasks have
			// finished.
			if (mGetNewVersionTask != null
					&& mGetNewVersionTask.getStatus() == AsyncTask.Status.FINISHED
					&& mGetTagListTask != null
					&& mGetTagListTask.getStatus() == AsyncTask.Status.FINISHED) {
				DebugLog.d("***", "***GetAdmobTask");
				Message msg = new Message();
				msg.what = 4;
				mHandler.sendMessage(msg);
			}
			mAdmobImage
					.setBackgroundResource(R.drawable.adv);
			// The banner gets its image but is then set to GONE, so it stays hidden.
			mAdmobImage.setVisibility(View.GONE);
		}

	}

	/**
	 * Runs one search: shows the spinner, builds parameters and fetches page 1 off the UI thread,
	 * then posts a result code to mHandler.
	 */
	class GetListInfoTask extends
			AsyncTask<String, String, Page<ResultItem>> {
		/**
		 * Kept so onPostExecute can put the searched city and keyword into the history message.
		 */
		String cityName = "";
		String content = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(1);
		}

		@Override
		protected Page<ResultItem> doInBackground(String... params) {
			// Replaced on each run so a handler reading mSearchParams sees the latest search.
			mSearchParams = new SearchParams();
			cityName = params[0];
			content = params[1];
			CityDBHelper cityDB = new CityDBHelper(LauncherActivity.this);
			// Looks up the city row by name; the city code is read from its first row.
			Cursor c = cityDB.select("city_name", cityName);
			if (c != null) {
				c.moveToFirst();
				mSearchParams.cityCode = c.getString(CityDBHelper.CITY_CODE_INDEX);
				c.close();
				cityDB.close();
			}
			mSearchParams.cityName = cityName;
			mSearchParams.content = content;
			mSearchParams.pageNum = "1";

			// Also stored in mPage because the handler reads it from there when opening the result
			// list.
			mPage = NumberAccessor.getNumberResult(LauncherActivity.this,
					mSearchParams);
			return mPage;
		}

		@Override
		protected void onPostExecute(Page<ResultItem> page) {
			// Spinner is removed before any outcome dialog is shown.
			removeDialog(1);

			// A null page is treated as a network failure and shows the same dialog as a missing
			// connection.
			if (mPage == null) {
				Message msg = new Message();
				msg.what = 0;
				mHandler.sendMessage(msg);
			} else {
				if ("error".equals(mPage.getResultMessage())) {
					Message msg = new Message();
					msg.what = 3;
					mHandler.sendMessage(msg);
				} else {
					// Only a non-null count that parses to a non-zero number counts as success;
					// for example, "12" leads to message 2, while "0" or null leads to message 1.
					if (mPage.getResultCount() != null
							&& Integer.valueOf(mPage.getResultCount()) != 0) {
						Message msg = new Message();
						msg.what = 2;
						Bundle data = new Bundle();
						data.putString("City", cityName);
						data.putString("Content", content);
						msg.setData(data);
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
					}
				}
			}
		}
	}
}
