/*
 * Robolectric tests that drive the app from the home screen to dial shops and brands. They check
 * the rows written to score.db, the dialog or call-end overlay that takes stars, and the rating
 * posted to the stub server. Each test gets its server in setUp, and the class stops it once after
 * all tests. Helpers read score.db directly with SQL and find the overlay through the shadow
 * window manager. They also turn the next started intent into a controller, so a screen can be
 * paused and resumed to bring up the rating prompt. The call-end tests send broadcasts and idle
 * the main looper so receivers and the service run before the assertions.
 */
package com.welnelio.esearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnelio.esearch.activity.BrandDetailActivity;
import com.welnelio.esearch.activity.ChannelListActivity;
import com.welnelio.esearch.activity.DetailActivity;
import com.welnelio.esearch.activity.FollowActivity;
import com.welnelio.esearch.activity.HomeNewActivity;
import com.welnelio.esearch.activity.ScoreActivity;
import com.welnelio.esearch.activity.ScoreChangeActivity;
import com.welnelio.esearch.activity.SecondCategoryActivity;
import com.welnelio.esearch.db.ScoreDBHelper;
import com.welnelio.esearch.model.ScoreModel;
import com.welnelio.esearch.reciever.CallReceiver;
import com.welnelio.esearch.service.CallService;
import com.welnelio.esearch.utils.data.SharedUtil;
import com.welnelio.esearch.view.ScoreSubmitDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import server.StubServer;

/** N7 dialling and rating, N8 the score list and changing a score. */
@RunWith(RobolectricTestRunner.class)
public class NewRateTest {
	/**
	 * Assigned before every test; sentScore and the change-screen test read this test's first
	 * "score" submission from it.
	 */
	private StubServer server;

	@Before
	public void setUp() {
		// The tests take submissions("score").get(0) as this test's own rating, so they assume the
		// returned server holds no earlier submissions.
		server = App.server("2.6.1.0");
	}

	@AfterClass
	public static void tearDown() {
		// Static and run once per class, so the server is stopped only after the last test.
		App.stopServer();
	}

	/**
	 * N7: a search row's call icon offers the shop's two numbers; the chosen one is dialled and
	 * recorded, and back on the list the stars dialog posts the rating.
	 */
	@Test
	public void searchRowDialIsRecordedAndRatedOnReturn() {
		HomeNewActivity home = App.homeNew();
		// Index 2 of the nearby grid leads to the list whose results include the hospital.
		App.tap((GridView) home.findViewById(R.id.gv_nearby), 2);
		// start is used instead of App.open so the controller is kept for the pause and resume
		// that bring up the stars dialog.
		ActivityController<ChannelListActivity> controller = start(home, ChannelListActivity.class);
		ChannelListActivity list = controller.get();
		ListView lv = (ListView) list.findViewById(R.id.list);
		// Results arrive asynchronously, so the row index is looked up only after the name
		// appears.
		Wait.until("the results", () -> App.rows(lv, R.id.search_list_i_name).contains("城关中心医院"));
		int row = App.rows(lv, R.id.search_list_i_name).indexOf("城关中心医院");
		// getView with no recycled view builds a fresh row for that position, and clicking its
		// call icon runs the adapter's listener for that shop.
		lv.getAdapter().getView(row, null, lv).findViewById(R.id.search_list_i_call).performClick();

		Dialog chooser = ShadowDialog.getLatestDialog();
		ListView numbers = (ListView) chooser.findViewById(R.id.dial_many_list);
		// Numbers are listed as stored, with the hyphen; tapping index 1 dials the second one.
		assertEquals(Arrays.asList("0931-8456011", "0931-8456111"), App.rows(numbers, R.id.dialog_list_item_number));
		App.tap(numbers, 1);
		assertFalse(chooser.isShowing());
		// The hyphen is dropped when dialling: "0931-8456111" becomes "tel:09318456111".
		assertEquals("tel:09318456111", shadowOf(list).getNextStartedActivity().getDataString());
		// Row fields, in the order scores() builds them: item id 62011, type 1, name, digits-only
		// number, star 0 before rating, app-dial tag 1.
		assertEquals(Arrays.asList("62011|1|城关中心医院|09318456111|0|1"), scores());
		assertTrue(SharedUtil.getIS_114_DIAL(app()));

		// Pausing and resuming stands in for coming back from the dialer; the stars dialog shows
		// on resume.
		controller.pause().resume();
		Dialog rate = ShadowDialog.getLatestDialog();
		assertTrue(rate instanceof ScoreSubmitDialog && rate.isShowing());
		// Four stars update the same row from 0 to 4 and post star "4" with the same id, type and
		// number.
		rate.findViewById(R.id.dialog_star_4).performClick();
		assertFalse(rate.isShowing());
		assertEquals(Arrays.asList("62011|1|城关中心医院|09318456111|4|1"), scores());
		Map<String, String> sent = sentScore();
		assertEquals(Arrays.asList("62011", "1", "09318456111", "4"),
				Arrays.asList(sent.get("serialid"), sent.get("type"), sent.get("orgTel"), sent.get("star")));
		// The toast follows the server's answer, so it is waited for rather than read at once.
		Wait.until("the thanks", () -> "提交成功！".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * N7: after a dial from the shop detail, the end of the call (CallReceiver) starts CallService,
	 * whose overlay takes the stars, posts them with the shop's id and stops.
	 */
	@Test
	public void endOfCallOverlayPostsStars() {
		// The phone-state path of the call-end flow needs this permission, so it is granted before
		// any broadcast is sent.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		HomeNewActivity home = App.homeNew();
		App.tap((GridView) home.findViewById(R.id.gv_nearby), 0);
		ChannelListActivity list = App.open(home, ChannelListActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.list);
		Wait.until("the results", () -> App.rows(lv, R.id.search_list_i_name).contains("金城银行城关支行"));
		App.tap(lv, App.rows(lv, R.id.search_list_i_name).indexOf("金城银行城关支行"));
		DetailActivity detail = App.open(list, DetailActivity.class);
		detail.findViewById(R.id.dial_part).performClick();
		assertEquals("tel:09318456008", shadowOf(detail).getNextStartedActivity().getDataString());

		Context app = app();
		// Checks that the first receiver registered for outgoing calls is CallReceiver, so the
		// broadcasts below reach it.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(new Intent(Intent.ACTION_NEW_OUTGOING_CALL)).get(0) instanceof CallReceiver);
		// The outgoing number is announced first; the switch to IDLE then marks the end of that
		// call.
		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "09318456008"));
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_IDLE);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		// Idling delivers the broadcasts, so the service start is recorded before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(CallService.class.getName(), started.getComponent().getClassName());
		assertEquals("09318456008", started.getStringExtra("number"));

		// The service is built from the recorded intent, so it sees the same "number" extra;
		// startCommand gets flags 0 and start id 1.
		ServiceController<CallService> service = Robolectric.buildService(CallService.class, started).create()
				.startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		View overlay = overlay();
		overlay.findViewById(R.id.dialog_star_5).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After the star tap the overlay is removed, so no TYPE_PHONE view is found.
		assertEquals(null, overlay());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		Map<String, String> sent = sentScore();
		assertEquals(Arrays.asList("62008", "1", "09318456008", "5"),
				Arrays.asList(sent.get("serialid"), sent.get("type"), sent.get("orgTel"), sent.get("star")));
		assertEquals(Arrays.asList("62008|1|金城银行城关支行|09318456008|5|1"), scores());
		service.destroy();
		// The flag that was set after the in-app dial is cleared once the service is destroyed.
		assertFalse(SharedUtil.getIS_114_DIAL(app));
	}

	/** N7: the end of an incoming call after an outgoing one hands on no outgoing number. */
	@Test
	public void incomingCallEndGetsNoEarlierOutgoingNumber() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		app().sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "09318456008"));
		callState(TelephonyManager.CALL_STATE_IDLE);
		// getNextStartedService consumes the intent, so the next read sees only the later start.
		assertEquals("09318456008", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getStringExtra("number"));
		// RINGING then IDLE is an incoming call ending; its service start must carry a null number
		// rather than the earlier outgoing one.
		callState(TelephonyManager.CALL_STATE_RINGING);
		callState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getStringExtra("number"));
	}

	/**
	 * N7: a brand's number and a followed shop's number (from the chooser of its two numbers)
	 * are recorded with their own ids and types; the brand screen asks for stars on return.
	 */
	@Test
	public void brandAndFollowedShopDialsAreRecorded() {
		HomeNewActivity home = App.homeNew();
		App.tap((GridView) home.findViewById(R.id.gv_nearby), 2);
		ChannelListActivity list = App.open(home, ChannelListActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.list);
		Wait.until("the results", () -> App.rows(lv, R.id.search_list_i_name).contains("城关中心医院"));
		App.tap(lv, App.rows(lv, R.id.search_list_i_name).indexOf("城关中心医院"));
		// Following the hospital here puts it in the follow list used at the end of the test.
		App.open(list, DetailActivity.class).findViewById(R.id.detail_follow).performClick();

		App.tap((GridView) home.findViewById(R.id.gv_number_group), 0);
		SecondCategoryActivity banks = App.open(home, SecondCategoryActivity.class);
		ListView brands = (ListView) banks.findViewById(R.id.brand_list);
		// Brand row index 1; the brand's number list then dials its second entry.
		brands.getAdapter().getView(1, null, brands).performClick();
		ActivityController<BrandDetailActivity> brand = start(banks, BrandDetailActivity.class);
		App.tap((ListView) brand.get().findViewById(R.id.number_list), 1);
		assertEquals("tel:4006695311", shadowOf(brand.get()).getNextStartedActivity().getDataString());
		brand.pause().resume();
		Dialog rate = ShadowDialog.getLatestDialog();
		assertTrue(rate instanceof ScoreSubmitDialog && rate.isShowing());
		// Closing the dialog without stars leaves the brand row's star at 0, as the final row
		// check shows.
		rate.findViewById(R.id.socre_dialog_close).performClick();
		assertFalse(rate.isShowing());

		home.findViewById(R.id.menu_follow).performClick();
		FollowActivity follow = App.open(home, FollowActivity.class);
		ListView shops = (ListView) follow.findViewById(R.id.category_list);
		shops.getAdapter().getView(0, null, shops).findViewById(R.id.follow_list_i_call).performClick();
		ListView numbers = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dial_many_list);
		App.tap(numbers, 0);
		assertEquals("tel:09318456011", shadowOf(follow).getNextStartedActivity().getDataString());
		// Rows come back in ID order, so the brand dial, made first, precedes the followed shop's;
		// the brand is recorded as item 1, type 2.
		assertEquals(Arrays.asList("1|2|东岳银行|4006695311|0|1", "62011|1|城关中心医院|09318456011|0|1"), scores());
	}

	/**
	 * N8: the score lists split rated and unrated dials; a row's comment icon opens the change
	 * screen, which refuses no stars, posts stars and comment, and the lists show the change.
	 */
	@Test
	public void scoreListsAndChangingAScore() {
		// score.db is seeded through the app's own helper before the home screen opens, so the
		// score screen loads these rows.
		ScoreDBHelper db = new ScoreDBHelper(app());
		db.insert(score("62001", "1", "金城牛肉面馆", "0931-8456001"));
		db.insert(score("1", "2", "东岳银行", "95311"));
		// This rates the brand row with 3 stars, which puts it in the rated list and leaves the
		// noodle shop unrated.
		db.setStar("2", "3");
		db.close();
		HomeNewActivity home = App.homeNew();
		home.findViewById(R.id.menu_score).performClick();
		ActivityController<ScoreActivity> controller = start(home, ScoreActivity.class);
		ScoreActivity scores = controller.get();
		// Each tab is opened in turn so each page's list is built before it is read.
		ListView all = page(scores, R.id.menu_all, R.id.score_all_list);
		ListView has = page(scores, R.id.menu_has, R.id.score_has_list);
		ListView no = page(scores, R.id.menu_no, R.id.score_no_list);
		// Sorted because the order of the all-scores list is not what this test checks.
		assertEquals(Arrays.asList("东岳银行", "金城牛肉面馆"), sorted(App.rows(all, R.id.score_list_i_name)));
		assertEquals(Arrays.asList("东岳银行"), App.rows(has, R.id.score_list_i_name));
		assertTrue(App.rows(has, R.id.score_list_i_time).get(0).startsWith("评价时间："));
		assertEquals(Arrays.asList("金城牛肉面馆"), App.rows(no, R.id.score_list_i_name));
		// Trimmed because the label may carry padding around the text.
		assertEquals("待评分", App.rows(no, R.id.score_list_i_time).get(0).trim());

		no.getAdapter().getView(0, null, no).findViewById(R.id.score_list_i_comment).performClick();
		Intent next = shadowOf(scores).getNextStartedActivity();
		assertEquals("金城牛肉面馆", ((ScoreModel) next.getSerializableExtra("model")).getName());
		ScoreChangeActivity change = Robolectric.buildActivity(ScoreChangeActivity.class, next).setup().get();
		// With no star chosen, submit shows a toast and posts nothing.
		change.findViewById(R.id.submit_btn).performClick();
		assertEquals("请先为商户评分", ShadowToast.getTextOfLatestToast());
		assertTrue(server.submissions("score").isEmpty());
		change.findViewById(R.id.img_star_4).performClick();
		EditText comment = (EditText) change.findViewById(R.id.comment_msg);
		type(change, comment, "汤很鲜");
		// Three characters typed leaves 500 - 3 = 497 on the counter.
		assertEquals("497", ((TextView) change.findViewById(R.id.score_comment_num)).getText().toString());
		change.findViewById(R.id.submit_btn).performClick();
		// Submitting posts and then finishes the screen, so the test waits for finishing before
		// reading the submission.
		Wait.until("the change screen to close", change::isFinishing);
		Map<String, String> sent = server.submissions("score").get(0);
		assertEquals(Arrays.asList("62001", "4", "汤很鲜"),
				Arrays.asList(sent.get("serialid"), sent.get("star"), sent.get("comment")));

		// Resuming reloads the lists: both rows are now rated and none is left unrated.
		controller.pause().resume();
		assertEquals(2, has.getAdapter().getCount());
		assertEquals(0, no.getAdapter().getCount());
		int row = App.rows(has, R.id.score_list_i_name).indexOf("金城牛肉面馆");
		assertEquals("评价内容：  汤很鲜", ((TextView) has.getAdapter().getView(row, null, has)
				.findViewById(R.id.score_list_i_comment_txt)).getText().toString());
	}


	/** The phone's call state changes to state, and CallReceiver hears of it. */
	private static void callState(int state) {
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
		app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		// Idling lets CallReceiver handle the broadcast and start CallService before the caller
		// reads the started service.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Builds the screen that from started, keeping its controller to leave it and come back. */
	private static <T extends Activity> ActivityController<T> start(Activity from, Class<T> cls) {
		// Consumes the recorded intent and checks it targets cls, so a wrong navigation fails here
		// rather than later.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		// setup runs create, start and resume, so the returned controller can later pause and
		// resume the screen.
		return Robolectric.buildActivity(cls, next).setup();
	}

	/** Taps a tab of the score screen and returns the list of the page it shows. */
	private static ListView page(ScoreActivity scores, int tab, int list) {
		scores.findViewById(tab).performClick();
		// Idling lets the tab switch finish before the page's list is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) scores.findViewById(list);
	}

	/** Taps the text box (it takes the focus) and types into it. */
	static void type(Activity activity, EditText box, String text) {
		box.requestFocus();
		// Makes getCurrentFocus report the box, for screen code that reads the focused view.
		shadowOf(activity).setCurrentFocus(box);
		// Appending to the Editable fires the box's text watchers, which update the character
		// counters the tests read.
		box.getText().append(text);
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The first rating the server received. */
	private Map<String, String> sentScore() {
		// Posting is asynchronous, so this waits until at least one rating has arrived.
		Wait.until("the rating to be posted", () -> !server.submissions("score").isEmpty());
		return server.submissions("score").get(0);
	}

	/** CallService's overlay window, or null when none is shown. */
	private static View overlay() {
		WindowManager wm = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			// The overlay is told apart by its window type; the first TYPE_PHONE view is returned.
			if (((WindowManager.LayoutParams) v.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_PHONE) {
				return v;
			}
		}
		return null;
	}

	/** score.db's rows: item id, type, name, number, star, app-dial tag. */
	private static List<String> scores() {
		List<String> rows = new ArrayList<String>();
		// Opened read-only on the file the app writes, so the rows reflect exactly what the app
		// stored.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath("score.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		// ORDER BY ID gives insertion order; every column is read as a string, so star and tag
		// come out as "0", "4" and so on.
		Cursor c = db.rawQuery("SELECT ITEM_ID, ITEM_TYPE, NAME, NUMBER, STAR, APP_DIAL_TAG FROM score ORDER BY ID", null);
		while (c.moveToNext()) {
			rows.add(c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3) + "|"
					+ c.getString(4) + "|" + c.getString(5));
		}
		c.close();
		db.close();
		return rows;
	}

	private static ScoreModel score(String itemId, String type, String name, String number) {
		ScoreModel m = new ScoreModel();
		m.setItemID(itemId);
		m.setItemType(type);
		m.setName(name);
		m.setNumber(number);
		// Star "0" seeds the row as unrated, like a fresh dial row.
		m.setStar("0");
		return m;
	}

	private static List<String> sorted(List<String> list) {
		// Sorts the given list in place and returns that same list.
		Collections.sort(list);
		return list;
	}
}
