/*
 * Shows one page of phone-number search results and pages through them, using the Page and
 * SearchParams received in the intent or restored after recreation. The previous and next buttons
 * start a pageChangeTask, which changes mSearchParams.pageNum, fetches the page through
 * NumberAccessor on a background thread, and posts a result code to mHandler. mHandler dismisses
 * the progress dialog and either shows an error dialog or, on success, records the search in
 * history and redraws through updateWidget. A long press offers saving the entry into the
 * favourites database or opening the contacts insert screen. The static ad and progressDialog
 * fields hold the last dialogs so the lifecycle methods can dismiss them.
 */
package com.welnelio.esearch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnelio.esearch.adapter.MyListAdapter;
import com.welnelio.esearch.http.NumberAccessor;
import com.welnelio.esearch.model.Page;
import com.welnelio.esearch.model.ResultItem;
import com.welnelio.esearch.model.SearchParams;
import com.welnelio.esearch.sql.FavourDBHelper;
import com.welnelio.esearch.sql.HistoryDBHelper;
import com.welnelio.esearch.util.NetIOUtils;
import com.welnelio.esearch.util.PhoneUtil;
import com.welnelio.statapi.StatApi;
import com.eshore.network.stat.NetStat;

import java.util.Date;

/**
 * 电话搜索结果列表
 */
public class NumberListActivity extends Activity implements View.OnClickListener {

	private Page<ResultItem> mPage;
	private ListView mListView = null;
	private MyListAdapter mAdapter;
	private TextView mTitleText;
	private TextView mTotalNumText;
	private TextView mPageNumText;
	private Button mPrevPageBtn;
	private Button mNextPageBtn;
	private ImageView mAdmobImage;

	private GetAdmobTask mGetAdmobTask;
	/**
	 * A new task is created for each button press while none is running, because an AsyncTask
	 * instance can run only once.
	 */
	private pageChangeTask pageTask;

	private SearchParams mSearchParams;

	/**
	 * Static, so it is shared across instances and refers to the last progress dialog shown.
	 */
	private static ProgressDialog progressDialog;

	private static AlertDialog ad;

	/**
	 * Holds the page number from before the latest page change, so a failed fetch can put
	 * mSearchParams.pageNum back.
	 */
	private int temp_pagenum = 1;

	// 初始化各个资源
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.number_list);

		// After recreation the saved bundle is used; otherwise the launching intent is read. Both
		// use the same keys that onSaveInstanceState writes.
		if (savedInstanceState != null) {
			mPage = (Page<ResultItem>) savedInstanceState
					.getSerializable("NumberResult");
			mSearchParams = (SearchParams) savedInstanceState
					.getSerializable("SearchParams");
		} else {
			mPage = (Page<ResultItem>) getIntent().getSerializableExtra(
					"NumberResult");
			mSearchParams = (SearchParams) getIntent().getSerializableExtra(
					"SearchParams");
		}
		// Both values are required; without them the activity closes before building any views.
		if (mPage == null || mSearchParams == null) {
			finish();
			return;
		}

		initView();
		setListener();
		updateWidget(mPage);

	}

	private void initView() {
		mTitleText = (TextView) findViewById(R.id.title);
		mTitleText.setText("在 " + mSearchParams.cityName + " 搜索 ["
				+ mSearchParams.content + "] 的结果");
		// City names longer than 6 characters shrink the title: 180 pixels on screens up to 320
		// pixels wide, otherwise 300.
		if (mSearchParams.cityName.length() > 6) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			if (dm.widthPixels <= 320) {
				mTitleText.setWidth(180);
			} else {
				mTitleText.setWidth(300);
			}
		}
		mTotalNumText = (TextView) findViewById(R.id.total_num);
		mTotalNumText.setText("约" + mPage.getResultCount() + "条");
		mPageNumText = (TextView) findViewById(R.id.page_num_text);
		mPrevPageBtn = (Button) findViewById(R.id.pre_page_btn);
		mNextPageBtn = (Button) findViewById(R.id.next_page_btn);
		// Admob图片
		mAdmobImage = (ImageView) findViewById(R.id.ad_img);

		// Started during view setup; its result only hides the ad image and posts code 4.
		mGetAdmobTask = new GetAdmobTask();
		mGetAdmobTask.execute();
		mListView = (ListView) findViewById(R.id.list);
	}

	private void setListener() {
		mPrevPageBtn.setOnClickListener(this);
		mNextPageBtn.setOnClickListener(this);

		// 列表搜索结果的点击事件处理
		mListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Positions are checked against the current page, since the adapter is
						// built from page.getResult() and indexes match.
						if (mPage != null
								&& position < mPage.getResult().size()) {
							ResultItem item = mPage.getItemResult(position);
							Intent intent = new Intent(NumberListActivity.this,
									DetailActivity.class);
							intent.putExtra("resultitem", item);
							// Here the city comes from the search parameters, not from the item.
							intent.putExtra("cityname",
									mSearchParams.cityName);
							NumberListActivity.this.startActivity(intent);
						}
					}
				});

		// 长按操作弹出列表
		mListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// Index 0 of this array saves a favourite; any other index adds a contact.
						String[] arrays = NumberListActivity.this
								.getResources().getStringArray(R.array.add_method);
						if (mPage != null
								&& position < mPage.getResult().size()) {
							final ResultItem item = mPage
									.getItemResult(position);
							ad = new AlertDialog.Builder(
									NumberListActivity.this).setTitle("请选择")
									.setItems(arrays,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													if (which == 0) {
														addToFavourDB(item);

													} else {
														addToContact(item);
													}
													dialog.dismiss();
												}
											}).create();
							ad.show();
							return true;
						}
						// Returning false leaves the long press unconsumed when the position is
						// outside the page.
						return false;
					}

				});

	}

	@Override
	public void onResume() {
		super.onResume();
		StatApi.ActivityOnResume(this);
		NetStat.onResumePage();
		// Any dialog still referenced by ad is dismissed when the screen comes back.
		if (ad != null) {
			ad.dismiss();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		StatApi.ActivityOnPause(this);
		NetStat.onPausePage("ESearch");
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	// 旋转屏幕保存数据
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putSerializable("NumberResult", mPage);
		savedInstanceState.putSerializable("SearchParams",
				mSearchParams);
	}

	// ..每次旋转后new新Activity,恢复数据
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		mPage = (Page<ResultItem>) savedInstanceState
				.getSerializable("NumberResult");
		mSearchParams = (SearchParams) savedInstanceState
				.getSerializable("SearchParams");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Tasks that have not finished are cancelled with interruption allowed.
		if (mGetAdmobTask != null
				&& mGetAdmobTask.getStatus() != AsyncTask.Status.FINISHED) {
			mGetAdmobTask.cancel(true);
		}
		if (pageTask != null
				&& pageTask.getStatus() != AsyncTask.Status.FINISHED) {
			pageTask.cancel(true);
		}
		if (ad != null) {
			ad.dismiss();
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

	}

	// Handler用于处理接收到的异步消息
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Codes: 0 means no network or no response, 1 means no results, 2 means a new page is
			// in mPage, 3 means the server returned "error", and 4 comes from GetAdmobTask and
			// does nothing.
			switch (msg.what) {
			// 搜索未成功
			case 0:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// Any exception raised while building or showing this dialog is ignored.
				try {
					ad = new AlertDialog.Builder(NumberListActivity.this)
							.setCancelable(false)
							.setIcon(R.drawable.alert_dialog_icon)
							.setTitle(R.string.alert_dialog_tip)
							.setMessage(R.string.unavailablenetwork)
							.setPositiveButton(R.string.alert_dialog_button_ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										}

									}).create();
					ad.show();
				} catch (Exception e) {

				}
				break;
			// 搜索无结果
			case 1:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				ad = new AlertDialog.Builder(NumberListActivity.this)
						.setCancelable(false)
						.setIcon(R.drawable.alert_dialog_icon)
						.setTitle(R.string.alert_dialog_tip)
						.setMessage(R.string.no_result)
						.setPositiveButton(R.string.alert_dialog_button_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										NumberListActivity.this.finish();
									}

								}).create();
				ad.show();
				break;
			// 搜索成功
			case 2:
				// Each successful page fetch stores city, keyword and the current time in
				// milliseconds as a history entry.
				HistoryDBHelper hDB = new HistoryDBHelper(
						NumberListActivity.this);
				hDB.insert(mSearchParams.cityName, mSearchParams.content,
						String.valueOf((new Date()).getTime()));
				hDB.close();
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// mPage was already replaced in pageChangeTask.onPostExecute before code 2 was
				// sent.
				updateWidget(mPage);
				break;
			// 搜索失败（服务器返回错误）
			case 3:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				ad = new AlertDialog.Builder(NumberListActivity.this)
						.setCancelable(false)
						.setIcon(R.drawable.alert_dialog_icon)
						.setTitle(R.string.alert_dialog_tip)
						.setMessage(R.string.unknown_error)
						.setPositiveButton(R.string.alert_dialog_button_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										NumberListActivity.this.finish();
									}
								}).create();
				ad.show();
				break;
			case 4:

				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * 页面响应翻页点击事件
	 */

	public void onClick(View v) {
		// A page change still running keeps the page number to itself.
		if (pageTask != null && pageTask.getStatus() != AsyncTask.Status.FINISHED) {
			return;
		}
		pageTask = new pageChangeTask();
		switch (v.getId()) {
		case R.id.pre_page_btn:
			pageTask.execute("prev");
			break;
		case R.id.next_page_btn:
			pageTask.execute("next");
			break;

		}

	}

	/**
	 * Does no background work; its post-execute step sets the ad image's background, hides it and
	 * sends code 4 to the handler.
	 */
	public class GetAdmobTask extends AsyncTask<Void, Void, Void> {
		private Bitmap bm = null;

		public GetAdmobTask() {

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			mAdmobImage.setBackgroundResource(R.drawable.adv);
			mAdmobImage.setVisibility(View.GONE);
			Message msg = new Message();
			msg.what = 4;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * 页面翻转异步任务
	 */
	public class pageChangeTask extends AsyncTask<String, Void, Page<ResultItem>> {
		// 初始化进度条
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Without a network, code 0 is posted and the task is cancelled, so onPostExecute is
			// not called and the page number is left unchanged.
			if (!NetIOUtils.isNetworkAvailable(NumberListActivity.this)) {
				Message msg = new Message();
				msg.what = 0;
				mHandler.sendMessage(msg);
				this.cancel(false);
			} else {
				// Cancelling this dialog only hides it; the fetch keeps running.
				progressDialog = ProgressDialog.show(NumberListActivity.this,
						"提示", "查询中，请稍后...");
				progressDialog.setCancelable(true);
			}
		}

		/**
		 * 后台请求翻页信息
		 */
		@Override
		protected Page<ResultItem> doInBackground(String... params) {
			// For example, pageNum "3" with "next" becomes "4"; if the fetch fails, onPostExecute
			// restores "3" from temp_pagenum.
			int pageNum = Integer.valueOf(mSearchParams.pageNum);				
			temp_pagenum = pageNum;								
			String nextFlag = params[0];
			if (nextFlag.equals("next")) {
				pageNum = Integer.valueOf(mSearchParams.pageNum) + 1;
			} else if (nextFlag.equals("prev")) {
				pageNum = Integer.valueOf(mSearchParams.pageNum) - 1;
			} else {
				pageNum = Integer.valueOf(mSearchParams.pageNum);
			}

			// The new number is written into the shared parameters before the request, because
			// NumberAccessor reads the page number from mSearchParams.
			mSearchParams.pageNum = pageNum + "";
			return NumberAccessor.getNumberResult(
					NumberListActivity.this, mSearchParams);
		}

		/**
		 * 翻页异常处理。
		 */
		@Override
		protected void onPostExecute(Page<ResultItem> page) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// Failures restore the old page number: a null result posts 0, a result message of
			// "error" posts 3, and a missing or zero result count posts 1.
			if (page == null) {
				mSearchParams.pageNum = temp_pagenum + "";
				Message msg = new Message();
				msg.what = 0;
				mHandler.sendMessage(msg);
			} else if ("error".equals(page.getResultMessage())) {
				mSearchParams.pageNum = temp_pagenum + "";
				Message msg = new Message();
				msg.what = 3;
				mHandler.sendMessage(msg);
			} else if (page.getResultCount() == null
					|| (Integer.valueOf(page.getResultCount()) == 0)) {
				mSearchParams.pageNum = temp_pagenum + "";
				Message msg = new Message();
				msg.what = 1;
				mHandler.sendMessage(msg);
			} else {
				// mPage is replaced only when the fetch succeeded with a non-zero count.
				mPage = page;
				Message msg = new Message();
				msg.what = 2;
				mHandler.sendMessage(msg);

			}
		}
	}

	/**
	 * 更新页面控件
	 */
	private void updateWidget(Page<ResultItem> page) {
		mPageNumText.setText(page.getPageString());

		// An empty page gets a non-cancelable dialog whose OK button finishes the activity.
		if (page == null || page.getResult().size() == 0) {
			ad = new AlertDialog.Builder(this).setCancelable(false)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(R.string.alert_dialog_tip)
					.setMessage(R.string.no_result)
					.setPositiveButton(R.string.alert_dialog_button_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									NumberListActivity.this.finish();
								}

							}).create();
			ad.show();
		} else {
			// 处理上/下页按钮
			if (page.hasPreviousPage()) {
				// INVISIBLE rather than GONE keeps the button's space in the layout, so the page
				// text does not move.
				mPrevPageBtn.setVisibility(View.VISIBLE);
			} else {
				mPrevPageBtn.setVisibility(View.INVISIBLE);
			}
			if (page.hasNextPage()) {
				mNextPageBtn.setVisibility(View.VISIBLE);
			} else {
				mNextPageBtn.setVisibility(View.INVISIBLE);
			}
			getAdapter(page);
		}

	}

	/**
	 * 生成结果列表页
	 */
	private void getAdapter(Page<ResultItem> page) {
		// A new adapter is created for every page instead of updating the old one.
		mAdapter = new MyListAdapter(this, page.getResult());

		mListView.setAdapter(mAdapter);
	}

	/**
	 * 添加收藏信息
	 */
	private void addToFavourDB(ResultItem item) {
		FavourDBHelper favourDB = new FavourDBHelper(this);

		// Looks for an existing favourite whose serialnumber column equals the item's 产品序列号 value.
		// A match is updated with the current time and city; otherwise a new row is inserted.
		String[] fields = { "serialnumber" };
		String[] values = { item.getValue("产品序列号") };
		Cursor cursor = favourDB.select(fields, values);

		if (cursor.moveToNext()) {
			favourDB.update(item, String.valueOf((new Date()).getTime()),
					mSearchParams.cityName);
			cursor.close();
			favourDB.close();
			ad = new AlertDialog.Builder(this).setTitle(R.string.alert_dialog_tip)
					.setMessage("该商家已经被收藏，谢谢!").setCancelable(false)
					.setPositiveButton(R.string.alert_dialog_button_ok, null)
					.create();
			ad.show();
		} else {
			long result = favourDB.insert(item,
					String.valueOf((new Date()).getTime()),
					mSearchParams.cityName);
			cursor.close();
			favourDB.close();
			// Only a positive insert result counts as success.
			if (result > 0) {
				ad = new AlertDialog.Builder(this).setTitle(R.string.alert_dialog_tip)
						.setMessage("添加收藏成功！").setCancelable(false)
						.setPositiveButton(R.string.alert_dialog_button_ok, null)
						.create();
				ad.show();
			} else {
				ad = new AlertDialog.Builder(this).setTitle(R.string.alert_dialog_tip)
						.setMessage("添加收藏失败！").setCancelable(false)
						.setPositiveButton(R.string.alert_dialog_button_ok, null)
						.create();
				ad.show();

			}
		}

	}

	/**
	 * 添加到手机通讯录
	 */
	private void addToContact(ResultItem item) {

		// E610、HUAWEIS8520 机型使用 INSERT_OR_EDIT 方式添加
		if (PhoneUtil.getModel().equals("E610")
				|| PhoneUtil.getModel().equals("HUAWEIS8520")) {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.INSERT_OR_EDIT");
			intent.setType("vnd.android.cursor.item/contact");
			intent.putExtra("name", item.getValue("公司名称"));
			intent.putExtra("phone", replaceCall(item.getValue("首查电话")));
			startActivity(intent);
		} else {
			// All other models use ACTION_INSERT on the contacts URI with the same name and phone
			// extras.
			Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
			intent.putExtra("name", item.getValue("公司名称"));
			intent.putExtra("phone", replaceCall(item.getValue("首查电话")));
			startActivity(intent);
		}
	}

	private String replaceCall(String call) {
		// Hyphens are removed, for example "010-1234" becomes "0101234".
		if (call.contains("-")) {
			return call.replaceAll("-", "");
		} else {
			return call;
		}

	}

}
