/*
 * Wraps phone-side actions for the app: dialing, opening a web page, pre-filling a new contact,
 * checking connectivity and reading device identifiers. The dial path runs DialUtil → Dial → call.
 * DialUtil splits a ";"-separated number list and either dials the only entry or lets the user
 * pick one. Dial cleans the number and creates or marks its row in the score database. call then
 * chooses between placing the call and opening the dialer. The identifier getters share one
 * TelephonyManager lookup and turn a missing permission into null.
 */
package com.welnelio.esearch.utils.phone;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welnelio.esearch.R;
import com.welnelio.esearch.db.ScoreDBHelper;
import com.welnelio.esearch.model.ScoreModel;
import com.welnelio.esearch.utils.data.SharedUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机工具类：拨号（并记录到评分库）、打开网页、存联系人、网络状态和手机标识
 */
public class PhoneUtil {

	/**
	 * 拨打电话（不记录评分）
	 */
	public static void Dial(Context context, String number) {
		call(context, formatNumber(number));
	}

	/**
	 * 拨打电话：号码去掉 '-' 和空格，记入评分库（没记录过才新增）并标记为本应用拨出，
	 * 再打开 114 拨号标记，挂机后 CallService 据此请用户评分
	 */
	public static void Dial(Context context, String number, ScoreModel model) {
		// The number is cleaned before the lookup, so "010-1234 5678" and "01012345678" both
		// become the key "01012345678" and share one row.
		String num = formatNumber(number);
		model.setNumber(num);
		ScoreDBHelper db = new ScoreDBHelper(context);
		// Inserting only when the number has no row keeps a single row per number, so repeated
		// dials reuse it.
		if (!db.hasModel(num)) {
			db.insert(model);
		}
		// The row is read back to get its ID, which for a fresh insert is only known once the
		// insert has run.
		Cursor cursor = db.selectByNumber(num);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				db.setAppDial(cursor.getString(cursor
						.getColumnIndex(ScoreDBHelper.ID)), "1");
			}
			cursor.close();
		}
		// The cursor is closed before the database, and both happen before the call starts,
		// because starting the call takes the user out of the app.
		db.close();
		// The flag is set before the call intent starts, so it is already stored when the call
		// ends.
		SharedUtil.setIS_114_DIAL(context, true);
		call(context, num);
	}

	/**
	 * 拨打以 ";" 分隔的号码：只有一个时直接拨打，有多个时弹出列表选择后拨打
	 */
	public static void DialUtil(final Context context, String numbers,
			final ScoreModel model) {
		final List<String> list = new ArrayList<String>();
		if (numbers != null) {
			// Example: " 123; ;456 " yields ["123", "456"]. Blank pieces are dropped, and a null
			// or all-blank string leaves the list empty, so nothing happens.
			for (String n : numbers.split(";")) {
				if (n.trim().length() > 0) {
					list.add(n.trim());
				}
			}
		}
		if (list.size() == 1) {
			Dial(context, list.get(0), model);
		} else if (list.size() > 1) {
			final Dialog dialog = new Dialog(context, R.style.dialog);
			dialog.setContentView(R.layout.dialog_dial_many);
			dialog.setCanceledOnTouchOutside(true);
			ListView listView = (ListView) dialog
					.findViewById(R.id.dial_many_list);
			listView.setAdapter(new ArrayAdapter<String>(context,
					R.layout.dial_many_list_item,
					R.id.dialog_list_item_number, list));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The dialog is dismissed before dialing, so it is not still open when the
					// user comes back from the call screen.
					dialog.dismiss();
					Dial(context, list.get(position), model);
				}
			});
			dialog.show();
		}
	}

	/**
	 * 用浏览器打开网址
	 */
	public static void goWeb(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		context.startActivity(intent);
	}

	/**
	 * 打开新建联系人界面，填好名称和号码（以 ";" 分隔的号码依次填入前三个电话）
	 */
	public static void savePhone(Context context, String name, String number) {
		Intent intent = new Intent(Intent.ACTION_INSERT,
				ContactsContract.Contacts.CONTENT_URI);
		intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
		if (number != null) {
			String[] phoneKeys = { ContactsContract.Intents.Insert.PHONE,
					ContactsContract.Intents.Insert.SECONDARY_PHONE,
					ContactsContract.Intents.Insert.TERTIARY_PHONE };
			String[] nums = number.split(";");
			// Only the first three pieces are used: "a;b;c;d" fills the three phone fields and
			// drops "d". Blank pieces are not skipped here, unlike in DialUtil.
			for (int i = 0; i < nums.length && i < phoneKeys.length; i++) {
				intent.putExtra(phoneKeys[i], nums[i].trim());
			}
		}
		context.startActivity(intent);
	}

	/**
	 * 是否有已连上的网络
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 获得手机imei，没有权限时为 null
	 */
	public static String getImei(Context context) {
		try {
			return getTelephonyManager(context).getDeviceId();
		} catch (SecurityException e) {
			return null;
		}
	}

	/**
	 * 获得手机imsi，没有权限时为 null
	 */
	public static String getImsi(Context context) {
		try {
			return getTelephonyManager(context).getSubscriberId();
		} catch (SecurityException e) {
			return null;
		}
	}

	/**
	 * 获得手机号码，没有权限时为 null
	 */
	public static String getPhoneNumber(Context context) {
		try {
			return getTelephonyManager(context).getLine1Number();
		} catch (SecurityException e) {
			return null;
		}
	}

	/**
	 * 获取手机型号（可能为 null）
	 */
	public static String getModel() {
		return Build.MODEL;
	}

	private static TelephonyManager getTelephonyManager(Context context) {
		return (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** 去掉号码中的 '-' 和空格 */
	private static String formatNumber(String number) {
		// The number must not be null, because replace is called on it directly.
		return number.replace("-", "").replace(" ", "");
	}

	/**
	 * 有拨号权限时直接拨出，否则打开拨号界面
	 */
	private static void call(Context context, String number) {
		Uri uri = Uri.parse("tel:" + number);
		Intent intent;
		// ACTION_CALL needs CALL_PHONE. Without that permission, ACTION_DIAL opens the dialer with
		// the number filled in, and the user presses call.
		if (context.checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
			intent = new Intent(Intent.ACTION_CALL, uri);
		} else {
			intent = new Intent(Intent.ACTION_DIAL, uri);
		}
		context.startActivity(intent);
	}
}
