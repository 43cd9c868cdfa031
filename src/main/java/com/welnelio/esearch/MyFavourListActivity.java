/*
 * Lists the favourites saved through FavourDBHelper and lets the user open or delete them.
 * getAdapter queries every row, then either shows a blocking notice that closes the screen when
 * nothing is left, or hands the cursor to reSetAdapter. reSetAdapter copies each row into a
 * ResultItem keyed by fixed labels and binds the list. A tap sends the chosen item to
 * DetailActivity, and a long press confirms deletion by the row's _id and then reloads through
 * getAdapter(false). The static ad field always holds the dialog shown most recently, so onDestroy
 * can cancel it.
 */
package com.welnelio.esearch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welnelio.esearch.adapter.MyListAdapter;
import com.welnelio.esearch.log.DebugLog;
import com.welnelio.esearch.model.ResultItem;
import com.welnelio.esearch.model.ValueItem;
import com.welnelio.esearch.sql.FavourDBHelper;
import com.welnelio.statapi.StatApi;
import com.eshore.network.stat.NetStat;

import java.util.ArrayList;

/**
 * 收藏列表
 */
public class MyFavourListActivity extends Activity {

	/**
	 * Replaced with a new helper on every getAdapter call; the one held last is closed in
	 * onDestroy.
	 */
	private FavourDBHelper mFavourDB;

	private ListView mListView = null;
	private MyListAdapter mAdapter;
	/**
	 * Built in the same order as the adapter's data, so a list position indexes it directly.
	 */
	private ArrayList<ResultItem> mFavourList;

	/**
	 * Static, so it is shared by every instance of this activity and points at whichever dialog
	 * was created last.
	 */
	static private AlertDialog ad;

	// 初始化各个资源
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favour_list);
		mListView = (ListView) findViewById(R.id.list);
		getAdapter(true);
		mListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						DebugLog.i("setOnItemClickListener<<<",
								"setOnItemClickListener");
						ResultItem item = mFavourList.get(position);
						Intent intent = new Intent(MyFavourListActivity.this,
								DetailActivity.class);
						intent.putExtra("resultitem", item);
						// The city name comes from the stored favourite, not from any current
						// search.
						intent.putExtra("cityname", item.getValue("cityname"));
						MyFavourListActivity.this.startActivity(intent);
					}
				});

		// 长按操作弹出列表来
		mListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						DebugLog.i("onItemLongClick<<<", "onItemLongClick");
						final ResultItem item = mFavourList.get(position);
						ad = new AlertDialog.Builder(MyFavourListActivity.this)
								.setTitle("删除收藏").setMessage("您确定要删除此项收藏？")
								.setPositiveButton(R.string.alert_dialog_button_ok,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// The _id was stored as text in reSetAdapter, so it
												// is parsed back to an int here, for example "12"
												// becomes 12, before the row is deleted and the list
												// is reloaded.
												mFavourDB.delete(Integer
														.valueOf(item
																.getValue("_id")));
												getAdapter(false);
											}
										})
								.setNegativeButton(R.string.alert_dialog_button_cancel,
										null).create();
						ad.show();
						return true;
					}
				});
	}

	/**
	 * isFirstLoad 标志是第一次使用adapter还是二次使用
	 */

	private void getAdapter(boolean isFirstLoad) {
		if (mFavourDB == null) {
			mFavourDB = new FavourDBHelper(this);
		}
		final Cursor fc = mFavourDB.select();

		String mes;
		// On first load, an empty table means nothing was ever saved. After a delete, an empty
		// table means the last favourite was just removed, so the success text is shown before the
		// screen closes.
		if (isFirstLoad) {
			mes = "暂无收藏，请添加！";
		} else {
			mes = "删除成功！";
		}

		// An empty result gets a dialog that cannot be cancelled; its OK button closes the cursor
		// and finishes the activity.
		if (fc.getCount() == 0) {
			ad = new AlertDialog.Builder(this).setTitle(R.string.alert_dialog_tip)
					.setMessage(mes).setCancelable(false)
					.setPositiveButton(R.string.alert_dialog_button_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									fc.close();
									MyFavourListActivity.this.finish();
								}
							}).create();
			ad.show();

		} else {
			// The first load fills the list at once. After a delete, the list is rebuilt only when
			// OK is pressed, so the cursor stays open until then.
			if (isFirstLoad) {
				reSetAdapter(fc);
			} else {
				ad = new AlertDialog.Builder(this).setTitle(R.string.alert_dialog_tip)
						.setMessage(mes).setCancelable(false)
						.setPositiveButton(R.string.alert_dialog_button_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										reSetAdapter(fc);
									}
								}).create();
				ad.show();
			}

		}
	}

	/**
	 * 生成列表结果页
	 */

	private void reSetAdapter(Cursor fc) {
		mFavourList = new ArrayList<ResultItem>();
		// Columns 0 to 5 and 7 are read by position, and column 6 is never read, so the query's
		// column order must stay fixed.
		fc.moveToFirst();
		while (!fc.isAfterLast()) {
			ResultItem item = new ResultItem();

			int _id = fc.getInt(0);
			// The id is kept as a string, for example 12 becomes "12", because ValueItem holds
			// text values.
			item.addItem(new ValueItem("_id", "" + _id));
			// 产品序列号
			String serialNumber = fc.getString(1);
			item.addItem(new ValueItem("产品序列号", serialNumber));
			// 公司名称
			String name = fc.getString(2);
			item.addItem(new ValueItem("公司名称", name));
			// 地址
			String address = fc.getString(3);
			item.addItem(new ValueItem("地址", address));
			// 首查电话
			String call = fc.getString(4);
			item.addItem(new ValueItem("首查电话", call));

			String nameCard = fc.getString(5);
			item.addItem(new ValueItem("QYMP", nameCard));

			String city_name = fc.getString(7);
			item.addItem(new ValueItem("cityname", city_name));

			mFavourList.add(item);
			fc.moveToNext();
		}
		// The cursor is closed once every row has been copied, so the list no longer depends on
		// it.
		fc.close();
		mAdapter = new MyListAdapter(this, mFavourList);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatApi.ActivityOnResume(this);
		NetStat.onResumePage();
	}

	@Override
	public void onPause() {
		super.onPause();
		StatApi.ActivityOnPause(this);
		NetStat.onPausePage("ESearch");
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The helper may still be null if creation never reached getAdapter.
		if (mFavourDB != null) {
			mFavourDB.close();
		}
		if (ad != null && ad.isShowing()) {
			ad.cancel();
		}
	}
}
