/*
 * Lets the user send a share message about the app to friends' phone numbers. On create it fetches
 * the share text from the server in the background, and if there is no network it shows a dialog
 * whose OK button closes the screen. Friend numbers are typed, or picked in a multi-select dialog
 * built from device contacts. Those contacts are loaded once by a background task and cached in
 * mContactData, and the checked contact Ids collect in mCheckedIndex. On submit all numbers are
 * validated, joined with "|" and sent by another task, and a success dialog then closes the
 * activity.
 */
package com.welnelio.esearch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelio.esearch.http.NumberAccessor;
import com.welnelio.esearch.model.ShareModel;
import com.welnelio.esearch.util.NetIOUtils;
import com.welnelio.esearch.util.PhoneUtil;
import com.welnelio.esearch.util.TextWatcherHelper;
import com.welnelio.esearch.util.Utils;
import com.welnelio.statapi.StatApi;
import com.eshore.network.stat.NetStat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UserShareActivity extends Activity implements OnClickListener {
	/**
	 * Static so onDestroy can cancel the no-network dialog created in isNetworkAvailable.
	 */
	private static AlertDialog alert;
	/**
	 * One shared progress dialog: each task's onPreExecute replaces the reference, so each task's
	 * onPostExecute dismisses whichever dialog was shown last.
	 */
	private static ProgressDialog mPd;
	/**
	 * The contact load; onClick starts it once and shows the picker only after it has finished, so
	 * a finished load, even an empty one, is never repeated and a running one is not read.
	 */
	private AsyncTask<Void, Void, Cursor> mContactTask;
	/**
	 * Stays null until the first contact load. Each map holds
	 * Id, Name and Number for one phone row, so a contact with two numbers appears twice with the
	 * same Id.
	 */
	private ArrayList<Map<String, Object>> mContactData = null;
	/**
	 * Valid friend numbers, each followed by "|", for example "111|222|"; rebuilt on every submit.
	 */
	private String mSendPhonrNum = "";
	private String mUserPhoneNum = "";
	/**
	 * Read by position 0 to 3 in setDataFromCursorOther, so the column order here must not change.
	 */
	private String[] PHONE_PROJECTION = new String[] { Phone._ID, Phone.DISPLAY_NAME,
			Phone.HAS_PHONE_NUMBER, Phone.NUMBER, };
	/**
	 * COL_ID, COL_NAME and COL_HAS_PHONE are positions in this projection.
	 */
	private String[] selectCol = new String[] { ContactsContract.Contacts._ID,
			ContactsContract.Contacts.DISPLAY_NAME,
			ContactsContract.Contacts.HAS_PHONE_NUMBER };

	private final int COL_ID = 0;
	private final int COL_NAME = 1;
	private final int COL_HAS_PHONE = 2;

	private EditText name;
	private EditText phone;
	private EditText content;
	private TextView mTvShareDeatilTitle;
	private TextView mTvShareDetail;
	private GetSharedAppMsg mGetSharedAppMsg;
	/**
	 * Last share text from the server, kept so onConfigurationChanged can put it back into the
	 * re-inflated view.
	 */
	private String tmepMsg;
	/**
	 * Only column of the per-contact phone query, read through COL_PHONE_NUMBER.
	 */
	private String[] selPhoneCols = { Phone.NUMBER };

	private final int COL_PHONE_NUMBER = 0;

	@Override
	public void onCreate(Bundle saveBundle) {
		super.onCreate(saveBundle);
		// Window features must be requested before setContentView adds content.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_share);
		initView();
		mGetSharedAppMsg = new GetSharedAppMsg();
		// The share-text fetch starts before the network check, so when offline the no-network
		// dialog appears over the progress dialog.
		mGetSharedAppMsg.execute();
		isNetworkAvailable(1);
	}

	/**
	 * Only finds views and attaches listeners, holding no state, because onConfigurationChanged
	 * calls it again after re-inflating the layout.
	 */
	private void initView() {
		name = (EditText) findViewById(R.id.user_share_name);
		phone = (EditText) findViewById(R.id.user_share_phone);
		content = (EditText) findViewById(R.id.user_share_friendPhones);
		mTvShareDeatilTitle = (TextView)findViewById(R.id.user_share_context_title);
		content.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean focus) {
				// Puts the caret at the end on focus, where picked contacts are appended.
				content.setSelection(content.getText().length());
			}
		});
		TextWatcherHelper twh = new TextWatcherHelper(this, name, 20);
		name.addTextChangedListener(twh);
		mTvShareDetail = (TextView) findViewById(R.id.user_share_context);
		Button chooseChontact = (Button) findViewById(R.id.user_share_frientBtn);
		chooseChontact.setOnClickListener(this);
		Button submit = (Button) findViewById(R.id.userShareBtnBack);
		submit.setOnClickListener(this);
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
	public void onDestroy() {
		super.onDestroy();
		if (alert != null) {
			if (alert.isShowing())
				alert.cancel();
		}
		if (mPd != null && mPd.isShowing()) {
			mPd.cancel();
		}

	}
	
	@Override
	public void onConfigurationChanged(Configuration newCon)
	{
		// Text and the name caret are read before setContentView, which replaces every view with
		// an empty one.
		String nameStr = name.getText().toString();
		String phoneStr = phone.getText().toString();
		String addPhonesStr = content.getText().toString();
		String textViewStr = mTvShareDeatilTitle.getText().toString();
		int index =  name.getSelectionStart();
		super.onConfigurationChanged(newCon);
		setContentView(R.layout.user_share);
		initView();
		name.setText(nameStr);
		phone.setText(phoneStr);
		content.setText(addPhonesStr);
		mTvShareDeatilTitle.setText(textViewStr);
		// The share body comes from tmepMsg, not from the old view.
		mTvShareDetail.setText(tmepMsg);
		name.setSelection(index);
	}

	/**
	 * Queries contacts whose display name is non-null and non-empty and which have a phone number,
	 * sorted by name. It then runs one phone query per contact, filling mContactData with one
	 * entry per number.
	 */
	private void getContactPerson() {
		mContactData = new ArrayList<Map<String, Object>>();
		Cursor cursor = null;
		String filter = "((" + ContactsContract.Contacts.DISPLAY_NAME + " NOTNULL) AND ("
				+ ContactsContract.Contacts.HAS_PHONE_NUMBER + "=1) AND ("
				+ ContactsContract.Contacts.DISPLAY_NAME + " != '' ))";
		cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, selectCol,
				filter, null, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");

		setDataFromCursor(cursor);

		if (cursor != null) {
			cursor.close();
		}
		cursor = null;
	}

	private void setDataFromCursor(Cursor cursor) {
		// A null cursor leaves mContactData as an empty list, so showContactList shows its
		// empty-list toast and onClick will not reload.
		if (cursor == null) {
			return;
		}
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				int id = cursor.getInt(COL_ID);
				if (cursor.getInt(COL_HAS_PHONE) > 0) {
					String displayName = cursor.getString(COL_NAME);
					Cursor pCur = null;
					// The selection is built by concatenating the int contact Id, for example
					// "contact_id=42".
					pCur = getContentResolver().query(Phone.CONTENT_URI, selPhoneCols,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + id, null,
							null);
					
					String phoneNumber;
					// Every phone row of the contact becomes its own entry sharing the contact's
					// Id and name.
					if (pCur != null && pCur.moveToFirst()) {
						do {
							phoneNumber = pCur.getString(COL_PHONE_NUMBER);
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("Id", id);
							map.put("Name", displayName);
							map.put("Number", phoneNumber);
							mContactData.add(map);
						} while (pCur.moveToNext());
					}
					if (pCur != null) {
						pCur.close();
					}
					pCur = null;
				}
				cursor.moveToNext();
			}
		}
	}

	/**
	 * Used on the N200 model: a single unsorted query on the phone data table, with no filter, so
	 * entries keep the provider's order.
	 */
	private void getContactPerson2() throws Exception {
		mContactData = new ArrayList<Map<String, Object>>();
		Cursor cursor = null;

		cursor = getContentResolver().query(Phone.CONTENT_URI, PHONE_PROJECTION, null, null, null);

		setDataFromCursorOther(cursor);

		if (cursor != null) {
			cursor.close();
		}
		cursor = null;
	}

	private void setDataFromCursorOther(Cursor cursor) throws Exception {
		if (cursor == null) {
			return;
		}
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				int id = cursor.getInt(0);
				String displayName = cursor.getString(1);
				String has_phone = cursor.getString(2);
				String phoneNumber = cursor.getString(3);
				// A null has-phone value throws here. The exception reaches the catch in
				// doInBackground, and the entries added before it stay in mContactData.
				if (has_phone.equals("1")) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("Id", id);
					map.put("Name", displayName);
					map.put("Number", phoneNumber);
					mContactData.add(map);
				}
				cursor.moveToNext();
			}
		}
	}

	/**
	 * Builds a fresh list dialog each time. OK appends the checked contacts to the friend field,
	 * and Cancel leaves the field unchanged.
	 */
	private void showContactList() {
		if (mContactData == null || mContactData.size() == 0) {
			Toast.makeText(UserShareActivity.this, "联系人列表为空！", Toast.LENGTH_LONG).show();
			return;
		}
		ListView listView = new ListView(this);
		listView.setFadingEdgeLength(0);
		listView.setDivider(null);

		MultiPickAdapter adapter = new MultiPickAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ViewHolder holder = (ViewHolder) view.getTag();
				// Flipping the box fires its OnCheckedChangeListener, which keeps mCheckedIndex in
				// step.
				holder.check.setChecked(!holder.check.isChecked());
			}
		});

		// Each dialog starts with nothing checked, so OK only appends what was picked this time.
		mCheckedIndex.clear();
		new AlertDialog.Builder(this)
				.setTitle("选择好友")
				.setView(listView)
				.setPositiveButton(R.string.alert_dialog_button_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String perValue = content.getText().toString();
								if (!perValue.equals("")) {
									// Makes sure the existing text ends with a comma before
									// appending, for example "123" becomes "123,".
									if (perValue.lastIndexOf(",") != perValue.length() - 1)
										perValue = perValue + ",";
								}
								// Walks contacts in list order and appends "Name:Number," for each
								// entry whose Id is checked, so checking one row adds every number
								// of that contact. The trailing comma is harmless because
								// String.split drops trailing empty strings.
								for (int i = 0; i < mContactData.size(); i++) {

									Map<String, Object> map = mContactData.get(i);

									for (Integer id : mCheckedIndex) {
										if (id.intValue() == Integer.valueOf(map.get("Id").toString()).intValue()) {
											perValue += map.get("Name") + ":" + map.get("Number")
													+ ",";
											break;
										}
									}
								}
								content.setText(perValue);
								content.setSelection(content.getText().length());
							}
						}).setNegativeButton(R.string.alert_dialog_button_cancel, null).show();
	}

	/**
	 * Binds mContactData rows to recycled views; the row position doubles as item id.
	 */
	private class MultiPickAdapter extends BaseAdapter {
		private Context mContext;

		public MultiPickAdapter(Context context) {
			this.mContext = context;
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public int getCount() {
			return mContactData.size();
		}

		@Override
		public Map<String, Object> getItem(int index) {
			return mContactData.get(index);
		}

		@Override
		public View getView(final int index, View convertView, ViewGroup parent) {

			Map<String, Object> map = getItem(index);

			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.multi_pick_contact_list_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.TvName);
				holder.phone = (TextView) convertView.findViewById(R.id.TvPhone);
				holder.check = (CheckBox) convertView.findViewById(R.id.box);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.name.setText(map.get("Name").toString());
			holder.phone.setText(map.get("Number").toString());
			// The checkbox tag carries the contact Id, not the row position, so the listener
			// records Ids.
			int contactId = Integer.valueOf(map.get("Id").toString());
			holder.check.setTag(contactId);

			// Rows are recycled, so the checked state is always reset from mCheckedIndex rather
			// than left from a previous row.
			if (mCheckedIndex.contains(contactId)) {
				holder.check.setChecked(true);
			} else {
				holder.check.setChecked(false);
			}

			holder.check.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					int index_s = Integer.valueOf(buttonView.getTag().toString());

					if (isChecked) {
						if (!mCheckedIndex.contains(index_s)) {
							mCheckedIndex.add(index_s);
						}
					} else {
						for (int i = 0; i < mCheckedIndex.size(); i++) {
							if (index_s == mCheckedIndex.get(i)) {
								mCheckedIndex.remove(i);
							}
						}
					}
				}
			});
			return convertView;
		}

		/**
		 * Flips the box and updates mCheckedIndex together, adding the Id when absent and removing
		 * it when present.
		 */
		private void toggleCheckBox(CompoundButton buttonView, int index_s) {
			if (!mCheckedIndex.contains(index_s)) {
				buttonView.setChecked(true);
				mCheckedIndex.add(index_s);
			} else {
				buttonView.setChecked(false);
				for (int i = 0; i < mCheckedIndex.size(); i++) {
					if (index_s == mCheckedIndex.get(i)) {
						mCheckedIndex.remove(i);
					}
				}
			}
		}
	}

	class ViewHolder {
		TextView name;
		TextView phone;
		CheckBox check;
	}

	/**
	 * Contact Ids checked in the open picker dialog; the int Ids are boxed, so contains compares
	 * by value.
	 */
	private ArrayList<Integer> mCheckedIndex = new ArrayList<Integer>();

	/**
	 * Loads contacts off the UI thread behind a cancelable progress dialog, then opens the picker.
	 */
	private class GetContactDataTask extends AsyncTask<Void, Void, Cursor> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mPd = ProgressDialog.show(UserShareActivity.this, "提示",
					"数据加载中...");
			mPd.setCancelable(true);
		}

		@Override
		protected Cursor doInBackground(Void... params) {
			// The N200 model reads contacts straight from the phone data table
			if (PhoneUtil.getModel().equals("N200")) {
				try {
					getContactPerson2();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				getContactPerson();
			}
			// Always null: the results travel through mContactData, not the task result.
			return null;
		}

		@Override
		protected void onPostExecute(Cursor result) {
			super.onPostExecute(result);
			if (null != mPd) {
				mPd.dismiss();
			}
			showContactList();
		}
	}

	// type == 1 closes the activity once the no-network dialog is confirmed
	public boolean isNetworkAvailable(final int type) {
		// Returns true when connected. Otherwise it shows a non-cancelable dialog and returns
		// false, and OK finishes the activity only when type is 1.
		boolean netStatus = true;
		if (!NetIOUtils.isNetworkAvailable(this)) {
			alert = new AlertDialog.Builder(this)
					.setCancelable(false)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(R.string.alert_dialog_tip)
					.setMessage(R.string.unavailablenetwork)
					.setPositiveButton(R.string.alert_dialog_button_ok,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int id) {
									if (type == 1) {
										UserShareActivity.this.finish();
									}
									if (type == 2) {
									}
								}
							}).create();
			alert.show();
			netStatus = false;
		}
		return netStatus;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_share_frientBtn: {
			if (mContactTask == null) {
				mContactTask = new GetContactDataTask().execute();
			} else if (mContactTask.getStatus() == AsyncTask.Status.FINISHED) {
				showContactList();
			}
		}
			break;
		case R.id.userShareBtnBack: {
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
			// Checks run in order: own number present, friend field present, own number valid,
			// then each friend number; the first failure shakes or warns and stops.
			if (phone.getText().length() <= 0) {
				phone.requestFocus();
				phone.startAnimation(shake);
				Toast.makeText(UserShareActivity.this, "请填写您的电话号码", Toast.LENGTH_LONG).show();
				return;
			}
			if (content.getText().length() <= 0) {
				content.requestFocus();
				content.startAnimation(shake);
				Toast.makeText(UserShareActivity.this, "请选择您的好友电话号码", Toast.LENGTH_LONG).show();
				return;
			}
			mUserPhoneNum = phone.getText().toString();
			if (!Utils.isValidPhoneNum(mUserPhoneNum)) {
				phone.requestFocus();
				phone.startAnimation(shake);
				Toast.makeText(UserShareActivity.this, "您的电话号码有误，请重新填写", Toast.LENGTH_LONG)
						.show();
				return;
			}
			String friendNums = content.getText().toString();
			// For example "Tom:111,222" splits into "Tom:111" and "222"; a part with a colon keeps
			// the text after its first colon, so 111 and 222 are checked.
			String[] numbers = friendNums.split(",");
			mSendPhonrNum = "";
			for (String number : numbers) {
				String phoneNum = "";
				if(number.indexOf(":")!=-1){
					phoneNum = number.split(":", -1)[1];
				}else{
					phoneNum = number;
				}
				if (!Utils.isValidPhoneNum(phoneNum)) {
					Toast.makeText(UserShareActivity.this, "好友电话号码“" + phoneNum + "”无效，请重新输入",
							Toast.LENGTH_LONG).show();
					// One invalid friend number aborts the whole send, and nothing is sent.
					return;
				}
				mSendPhonrNum += phoneNum + "|";
			}
			// The task reads mUserPhoneNum and mSendPhonrNum, which must be set before it runs.
			new SendSharedAppMsg().execute();
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Fetches the share text for the product id read from the manifest meta-data key
	 * STAT_PRODUCT_ID; productId stays null when the meta-data or the package lookup is missing.
	 */
	private class GetSharedAppMsg extends AsyncTask<Void, Void, String> {
		private String productId;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mPd = ProgressDialog.show(UserShareActivity.this, "提示",
					"数据加载中...");
			mPd.setCancelable(true);
			try {
				ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(),
						PackageManager.GET_META_DATA);
				Bundle metaData = appInfo.metaData;
				if (metaData != null) {
					productId = metaData.getString("STAT_PRODUCT_ID");
				}
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}

		}

		@Override
		protected String doInBackground(Void... arg0) {
			// The network call runs on the background thread; the result is only applied to views
			// in onPostExecute.
			return NumberAccessor.getShareAppMsg(UserShareActivity.this, productId);
		}

		@Override
		protected void onPostExecute(String msg) {
			super.onPostExecute(msg);
			if (null != UserShareActivity.mPd && UserShareActivity.mPd.isShowing()) {
				UserShareActivity.mPd.dismiss();
			}
			// Saved before the check so a configuration change restores the same text, even an
			// empty one.
			tmepMsg = msg;
			// A null or empty reply blanks both the title and the body.
			if (msg != null && !msg.equals("")) {
				mTvShareDeatilTitle.setVisibility(View.VISIBLE);
				mTvShareDetail.setVisibility(View.VISIBLE);
				mTvShareDetail.setText(msg);
				ScrollView scrollView = (ScrollView) findViewById(R.id.user_share_sv);
				// Shows the top of the form after the text changes the layout height.
				scrollView.scrollTo(0, 0);
			} else {
				mTvShareDetail.setText("");
				mTvShareDeatilTitle.setText("");
			}
		}
	}

	/**
	 * Builds a ShareModel from the form and sends it, then reports the outcome in a dialog.
	 */
	private class SendSharedAppMsg extends AsyncTask<Void, Void, Boolean> {
		private ShareModel share = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mPd = ProgressDialog.show(UserShareActivity.this, "提示",
					"软件分享中...");
			mPd.setCancelable(true);
			try {
				// The model is filled in onPreExecute because it reads an EditText, which must
				// happen on the UI thread.
				share = new ShareModel();
				ApplicationInfo appInfo = getPackageManager().getApplicationInfo(
						// 分享人classId
						getPackageName(), PackageManager.GET_META_DATA);
				Bundle metaData = appInfo.metaData;
				if (metaData != null) {
					share.classid = metaData.getString("STAT_PRODUCT_ID");
				}
				// 分享人电话
				share.userPhonenum = mUserPhoneNum;
				// 分享人姓名
				String userName = name.getText().toString();
				if (userName != null && !userName.equals(""))
					share.userName = userName;
				else
					share.userName = "";
				// 接收人电话
				share.senderPhonenum = mSendPhonrNum;
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}

		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			// Blocking send on the background thread; its Boolean decides which dialog appears.
			return NumberAccessor.sendShareAppMsg(UserShareActivity.this, share);
		}

		@Override
		protected void onPostExecute(Boolean isSuccess) {
			super.onPostExecute(isSuccess);
			if (null != UserShareActivity.mPd && UserShareActivity.mPd.isShowing()) {
				UserShareActivity.mPd.dismiss();
			}
			// On success, OK closes the activity. On failure the dialog just closes and the form
			// stays filled for another try.
			if (isSuccess) {
				new AlertDialog.Builder(UserShareActivity.this)
						.setTitle("软件分享")
						.setMessage("软件分享成功")
						.setPositiveButton(R.string.alert_dialog_button_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										UserShareActivity.this.finish();
									}
								}).show();
			} else {
				new AlertDialog.Builder(UserShareActivity.this)
						.setTitle("软件分享")
						.setMessage("请稍后再试...")
						.setPositiveButton(R.string.alert_dialog_button_ok, null).show();
			}
		}
	}
}
