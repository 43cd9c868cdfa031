package com.welnelio.esearch;

import static com.welnelio.esearch.App.alert;
import static com.welnelio.esearch.App.press;
import static com.welnelio.esearch.App.rows;
import static com.welnelio.esearch.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** 查号 O12 (feedback), O13 (about), O14 (share by the server's SMS): screens nothing starts. */
@RunWith(RobolectricTestRunner.class)
public class OldInfoTest {
	/**
	 * Set before each test from App.server, so a test's checks read the server returned for that
	 * test.
	 */
	private StubServer server;

	@AfterClass
	public static void tearDownClass() {
		App.stopServer();
	}

	@Before
	public void setUp() {
		server = App.server("2.6.0.9");
	}

	/** O12: the feedback goes to the server with the app's version; OK closes the screen. */
	@Test
	public void feedbackIsSent() {
		FeedBack feedback = Robolectric.buildActivity(FeedBack.class).setup().get();
		type(feedback, R.id.EditContent, "希望增加公交线路查询");
		type(feedback, R.id.EditName, "张三");
		type(feedback, R.id.EditPhone, "13912345678");
		feedback.findViewById(R.id.BtnSubmit).performClick();

		// The thanks alert must be confirmed before the screen finishes; the sent fields also
		// carry the version given to App.server and the app name.
		press(alert("谢谢您的反馈，我们会尽快处理！"), AlertDialog.BUTTON_POSITIVE);
		assertTrue(feedback.isFinishing());
		Map<String, String> sent = server.submissions("feedback").get(0);
		assertEquals("希望增加公交线路查询", sent.get("messageContent"));
		assertEquals("张三", sent.get("userName"));
		assertEquals("13912345678", sent.get("userPhone"));
		assertEquals("2.6.0.9", sent.get("version"));
		assertEquals("esearch", sent.get("appName"));
	}

	/** Feedback needs a content and a phone. */
	@Test
	public void feedbackWithoutContentOrPhoneIsRefused() {
		FeedBack feedback = Robolectric.buildActivity(FeedBack.class).setup().get();
		// Only the phone is filled at first, so the empty content is refused; the phone is then
		// cleared while content is present.
		type(feedback, R.id.EditPhone, "13912345678");
		feedback.findViewById(R.id.BtnSubmit).performClick();
		assertEquals("内容不可为空！", ShadowToast.getTextOfLatestToast());

		type(feedback, R.id.EditContent, "希望增加公交线路查询");
		type(feedback, R.id.EditPhone, "");
		feedback.findViewById(R.id.BtnSubmit).performClick();
		assertEquals("请输入有效的手机号码！", ShadowToast.getTextOfLatestToast());
		assertTrue(server.submissions("feedback").isEmpty());
	}

	/** The diagnostic code shows channel, product id and versionCode instead of sending. */
	@Test
	public void diagnosticCodeShowsBuildInfo() {
		FeedBack feedback = Robolectric.buildActivity(FeedBack.class).setup().get();
		// This content is answered with an alert of build info, and the server must receive
		// nothing.
		type(feedback, R.id.EditContent, "*#*#mobiletest#*#*");
		feedback.findViewById(R.id.BtnSubmit).performClick();
		alert("渠道： 下载\n产品ID：  esearch\nversionCode: 2609beta版");
		assertTrue(server.submissions("feedback").isEmpty());
	}

	/** O13: the version, the support number dialled, back. */
	@Test
	public void aboutShowsVersionAndDialsSupport() {
		AboutUs about = Robolectric.buildActivity(AboutUs.class).setup().get();
		assertEquals("版本号: 2.6.0.9Beta", text(about, R.id.version));
		about.findViewById(R.id.support).performClick();
		Intent dial = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:02088888888"), dial.getData());
		about.findViewById(R.id.BtnBack).performClick();
		assertTrue(about.isFinishing());
	}

	/** On a model that places no calls, back still closes the screen. */
	@Test
	public void aboutWithoutCallsStillGoesBack() {
		// GT-P1000 is the model the test uses for a device that places no calls; only the back
		// button is checked.
		ShadowBuild.setModel("GT-P1000");
		AboutUs about = Robolectric.buildActivity(AboutUs.class).setup().get();
		about.findViewById(R.id.BtnBack).performClick();
		assertTrue(about.isFinishing());
	}

	/** O14: the server's text, a friend picked from the contacts plus a typed one, sent by the server. */
	@Test
	public void shareGoesToPickedAndTypedFriends() {
		// Registers Contacts under the contacts authority, so the screen's contact queries return
		// the two fixed people.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		UserShareActivity share = Robolectric.buildActivity(UserShareActivity.class).setup().get();
		// The share text comes from the server, so the test waits for it to appear.
		Wait.until("the share text", () -> text(share, R.id.user_share_context).length() > 0);
		assertTrue(text(share, R.id.user_share_context).startsWith("我在用这款查号软件查商家电话"));

		share.findViewById(R.id.user_share_frientBtn).performClick();
		// The picker alert titled 选择好友 appears only after the contacts have loaded, so the test
		// waits for it.
		Wait.until("the contacts", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "选择好友".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		ListView people = (ListView) shadowOf(picker).getView();
		assertEquals(Arrays.asList("李四", "王五"), rows(people, R.id.TvName));
		// Row 1 is 王五; confirming writes name:number followed by a comma into the friends field.
		App.tap(people, 1);
		press(picker, AlertDialog.BUTTON_POSITIVE);
		assertEquals("王五:13900002222,", text(share, R.id.user_share_friendPhones));

		// A typed number is appended after the picked entry; the server must receive the numbers
		// alone, each followed by '|'.
		type(share, R.id.user_share_friendPhones, text(share, R.id.user_share_friendPhones) + "13800000000");
		type(share, R.id.user_share_name, "张三");
		type(share, R.id.user_share_phone, "13311112222");
		share.findViewById(R.id.userShareBtnBack).performClick();
		press(alert("软件分享成功"), AlertDialog.BUTTON_POSITIVE);
		assertTrue(share.isFinishing());
		Map<String, String> sent = server.submissions("share").get(0);
		assertEquals("13900002222|13800000000|", sent.get("samSenderPhonenum"));
		assertEquals("13311112222", sent.get("samUserPhonenum"));
		assertEquals("张三", sent.get("samUserName"));
		assertEquals("esearch", sent.get("samClassid"));
	}

	/** A second tap while the contacts still load opens no picker of its own. */
	@Test
	public void friendButtonWaitsForTheContacts() {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		UserShareActivity share = Robolectric.buildActivity(UserShareActivity.class).setup().get();
		List<Runnable> loads = new ArrayList<Runnable>();
		// Collecting the AsyncTask work in loads keeps the contacts load pending, so the second
		// tap lands while it is still running; the executor is reset before the held tasks run.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		share.findViewById(R.id.user_share_frientBtn).performClick();
		// Cancels the latest dialog, the one shown by the first tap, before tapping again.
		ShadowDialog.getLatestDialog().cancel();
		share.findViewById(R.id.user_share_frientBtn).performClick();
		ShadowPausedAsyncTask.overrideExecutor(null);
		for (Runnable load : loads) {
			load.run();
		}
		shadowOf(Looper.getMainLooper()).idle();
		// Counts shown alerts titled 选择好友; exactly one proves the second tap opened no picker of
		// its own.
		int pickers = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			pickers += d instanceof AlertDialog && "选择好友".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())) ? 1 : 0;
		}
		assertEquals(1, pickers);
	}

	/** Own number and every friend's must have 11 digits. */
	@Test
	public void shareWithAWrongNumberIsRefused() {
		UserShareActivity share = Robolectric.buildActivity(UserShareActivity.class).setup().get();
		// The own number has only ten digits while the friend number is valid, so only the own
		// number is refused.
		type(share, R.id.user_share_phone, "1331111222");
		type(share, R.id.user_share_friendPhones, "13800000000");
		share.findViewById(R.id.userShareBtnBack).performClick();
		assertEquals("您的电话号码有误，请重新填写", ShadowToast.getTextOfLatestToast());

		type(share, R.id.user_share_phone, "13311112222");
		// An entry written as name:number is checked by its number: 1390000 is too short, and an
		// entry with nothing after the colon is reported with an empty number.
		type(share, R.id.user_share_friendPhones, "13800000000,李四:1390000,");
		share.findViewById(R.id.userShareBtnBack).performClick();
		assertEquals("好友电话号码“1390000”无效，请重新输入", ShadowToast.getTextOfLatestToast());

		type(share, R.id.user_share_friendPhones, "13800000000,李四:");
		share.findViewById(R.id.userShareBtnBack).performClick();
		assertEquals("好友电话号码“”无效，请重新输入", ShadowToast.getTextOfLatestToast());
		assertTrue(server.submissions("share").isEmpty());
	}

	/**
	 * Sets the text directly, with no key events; an empty string clears the field.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The device's contacts: two people with one mobile number each. */
	public static class Contacts extends ContentProvider {
		/**
		 * One row per person: id, name and mobile number.
		 */
		private static final Object[][] PEOPLE = { { 1, "李四", "13900001111" }, { 2, "王五", "13900002222" } };

		@Override
		public boolean onCreate() {
			return true;
		}

		/** People (id, name, has number) or, for "contact_id=N", that person's numbers. */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor takes the caller's projection as its columns, so each row must match it:
			// three values for the people list, one number for a person.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (Object[] p : PEOPLE) {
				// The contacts URI lists every person with has-number 1; any other query gets the
				// number of the person whose id matches the selection contact_id=N.
				if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
					cursor.addRow(new Object[] { p[0], p[1], 1 });
				} else if (selection.equals("contact_id=" + p[0])) {
					cursor.addRow(new Object[] { p[2] });
				}
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		/**
		 * The screens only read contacts, so the write methods return null or 0.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
