/*
 * Robolectric tests for the feedback and error-report screens, the update check and download, and
 * sharing and rating the app, all against the stub server. setUp gets a server and sets it to
 * offer version code 2610 with no forced update; single tests change these values, stop and
 * restart the server to make a post or download fail, or change the package it serves. Dialogs are
 * found by title through dialog(), which waits and scans shown dialogs from the newest end, and
 * title() and text() read a dialog's TextViews by id. Share and market targets are made resolvable
 * by registering ResolveInfo entries with the shadow package manager.
 */
package com.welnelio.esearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welnelio.esearch.activity.AdjustActivity;
import com.welnelio.esearch.activity.BrandDetailActivity;
import com.welnelio.esearch.activity.ChannelListActivity;
import com.welnelio.esearch.activity.DetailActivity;
import com.welnelio.esearch.activity.FeedBackActivity;
import com.welnelio.esearch.activity.HomeNewActivity;
import com.welnelio.esearch.activity.SecondCategoryActivity;

import java.io.File;
import java.util.Arrays;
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
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** N13 feedback and error reports, N14 the update check, N15 sharing and rating the app. */
@RunWith(RobolectricTestRunner.class)
public class NewServiceTest {
	/**
	 * The success dialog title shared by feedback and error reports;
	 * reportsClosedWhileSendingShowNoResult also checks that it is not showing.
	 */
	private static final String THANKS = "衷心感谢您的意见和建议，\n我们一定会尽快处理！";
	private StubServer server;

	@Before
	public void setUp() {
		server = App.server("2.6.1.0");
		// With 2610 the menu check offers an update; updateCheckWithoutNewerVersion lowers it to
		// 2609 to get the up-to-date message.
		server.setLatestNewVersionCode(2610);
		server.setNewUpdateForced(false);
	}

	@AfterClass
	public static void tearDown() {
		App.stopServer();
	}

	/**
	 * N13: feedback counts down from 500 and stops there; no text or a short phone number is
	 * refused unsent; a good one is posted and closes on the thanks.
	 */
	@Test
	public void feedbackChecksPostsAndCloses() {
		HomeNewActivity home = App.homeNew();
		home.findViewById(R.id.menu_feedback).performClick();
		FeedBackActivity feedback = App.open(home, FeedBackActivity.class);
		EditText msg = (EditText) feedback.findViewById(R.id.feedback_msg);
		EditText number = (EditText) feedback.findViewById(R.id.feedback_number);
		feedback.findViewById(R.id.feedback_submit).performClick();
		// An empty message is refused first, before any text is typed.
		ok(dialog("内容不能为空"));

		// The string is 520 nulls replaced by one character; the box keeps 500, so the counter
		// reads 0.
		NewRateTest.type(feedback, msg, new String(new char[520]).replace('\0', '好'));
		assertEquals(500, msg.length());
		assertEquals("0", App.text(feedback, R.id.feedback_num));
		msg.getText().clear();
		NewRateTest.type(feedback, msg, "搜索结果不准");
		// Six characters give 500 - 6 = 494.
		assertEquals("494", App.text(feedback, R.id.feedback_num));
		// Ten digits, one short, so submit is refused and nothing reaches "error".
		NewRateTest.type(feedback, number, "1391900000");
		feedback.findViewById(R.id.feedback_submit).performClick();
		ok(dialog("请输入有效的11位手机号码"));
		assertTrue(server.submissions("error").isEmpty());

		// Appending "2" to the ten digits makes the eleven-digit "13919000002" that is accepted.
		NewRateTest.type(feedback, number, "2");
		feedback.findViewById(R.id.feedback_submit).performClick();
		ok(dialog(THANKS));
		assertTrue(feedback.isFinishing());
		Map<String, String> sent = server.submissions("error").get(0);
		// Plain feedback is posted with type "1" and the phone number as typed.
		assertEquals(Arrays.asList("1", "搜索结果不准", "13919000002"),
				Arrays.asList(sent.get("type"), sent.get("message"), sent.get("phone")));
	}

	/** N13: a shop's error report (type 1 from the detail) sends the shop's name, numbers and address. */
	@Test
	public void shopErrorReportIsPosted() {
		HomeNewActivity home = App.homeNew();
		App.tap((GridView) home.findViewById(R.id.gv_nearby), 2);
		ChannelListActivity list = App.open(home, ChannelListActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.list);
		Wait.until("the results", () -> App.rows(lv, R.id.search_list_i_name).contains("城关中心医院"));
		App.tap(lv, App.rows(lv, R.id.search_list_i_name).indexOf("城关中心医院"));
		DetailActivity detail = App.open(list, DetailActivity.class);
		detail.findViewById(R.id.detail_adjust).performClick();
		AdjustActivity adjust = App.open(detail, AdjustActivity.class);

		NewRateTest.type(adjust, (EditText) adjust.findViewById(R.id.adjust_msg), "急诊电话已改");
		assertEquals("494", App.text(adjust, R.id.adjust_txt_num));
		NewRateTest.type(adjust, (EditText) adjust.findViewById(R.id.adjust_number), "13919000002");
		adjust.findViewById(R.id.adjust_submit).performClick();
		ok(dialog(THANKS));
		assertTrue(adjust.isFinishing());
		Map<String, String> sent = server.submissions("error").get(0);
		// The posted message joins the typed text, shop name, both numbers (separated by ';') and
		// address with '-'; orgid is the shop id 62011.
		assertEquals(Arrays.asList("2", "62011", "13919000002",
				"急诊电话已改-城关中心医院-0931-8456011;0931-8456111-兰州市城关区东岗西路100号"),
				Arrays.asList(sent.get("type"), sent.get("orgid"), sent.get("phone"), sent.get("message")));
	}

	/**
	 * N13: a brand's error report (type 2) names the brand and its number; with the server away
	 * the failure is shown and the screen stays for another try.
	 */
	@Test
	public void brandErrorReportFailsThenIsPosted() {
		HomeNewActivity home = App.homeNew();
		App.tap((GridView) home.findViewById(R.id.gv_number_group), 0);
		SecondCategoryActivity banks = App.open(home, SecondCategoryActivity.class);
		ListView brands = (ListView) banks.findViewById(R.id.brand_list);
		brands.getAdapter().getView(1, null, brands).performClick();
		BrandDetailActivity brand = App.open(banks, BrandDetailActivity.class);
		brand.findViewById(R.id.fuction_adjust).performClick();
		AdjustActivity adjust = App.open(brand, AdjustActivity.class);
		NewRateTest.type(adjust, (EditText) adjust.findViewById(R.id.adjust_msg), "热线打不通");
		NewRateTest.type(adjust, (EditText) adjust.findViewById(R.id.adjust_number), "13919000002");

		// With the server stopped the post fails, the failure dialog shows and the screen stays
		// open.
		App.stopServer();
		adjust.findViewById(R.id.adjust_submit).performClick();
		ok(dialog("对不起，反馈失败，请稍后再试！"));
		assertFalse(adjust.isFinishing());
		// The field is replaced so that submissions are read from the restarted server.
		server = App.server("2.6.1.0");
		adjust.findViewById(R.id.adjust_submit).performClick();
		ok(dialog(THANKS));
		assertTrue(adjust.isFinishing());
		Map<String, String> sent = server.submissions("error").get(0);
		// A brand report joins text, brand name and number with '-', with no address part, and
		// orgid is the brand id "1".
		assertEquals(Arrays.asList("2", "1", "热线打不通-东岳银行-95311"),
				Arrays.asList(sent.get("type"), sent.get("orgid"), sent.get("message")));
	}

	/** N13: feedback and a report whose screen is closed while they are sent show no result there. */
	@Test
	public void reportsClosedWhileSendingShowNoResult() {
		HomeNewActivity home = App.homeNew();
		home.findViewById(R.id.menu_feedback).performClick();
		ActivityController<FeedBackActivity> feedback = Robolectric.buildActivity(FeedBackActivity.class,
				shadowOf(home).getNextStartedActivity()).setup();
		App.tap((GridView) home.findViewById(R.id.gv_number_group), 0);
		SecondCategoryActivity banks = App.open(home, SecondCategoryActivity.class);
		ListView brands = (ListView) banks.findViewById(R.id.brand_list);
		brands.getAdapter().getView(1, null, brands).performClick();
		BrandDetailActivity brand = App.open(banks, BrandDetailActivity.class);
		brand.findViewById(R.id.fuction_adjust).performClick();
		ActivityController<AdjustActivity> adjust = Robolectric.buildActivity(AdjustActivity.class,
				shadowOf(brand).getNextStartedActivity()).setup();

		// Background work of the app's AsyncTasks is held until runAll, so both screens can be
		// destroyed while their posts are pending.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		closeWhileSending(feedback, R.id.feedback_msg, R.id.feedback_number, R.id.feedback_submit);
		closeWhileSending(adjust, R.id.adjust_msg, R.id.adjust_number, R.id.adjust_submit);
		// Runs the held posts, then idles so their main-thread results are delivered to the
		// destroyed screens.
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Any dialog may be left showing, but none may show the thanks title.
			assertFalse(d.isShowing() && THANKS.equals(title(d)));
		}
	}

	/**
	 * N14: the silent check at start reaches the server and shows nothing; the menu's check offers
	 * the newer version, downloads it with progress and starts its install.
	 */
	@Test
	public void updateIsCheckedDownloadedAndInstalled() {
		// The data directory reports 100000 blocks with 50000 free and available, so the download
		// has room.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
		int checks = server.upgradeChecks();
		HomeNewActivity home = App.homeNew();
		// The start-up check reaches the server once without showing a dialog.
		Wait.until("the silent check", () -> server.upgradeChecks() == checks + 1);
		home.findViewById(R.id.menu_apdate).performClick();
		Dialog update = dialog("版本更新");
		assertEquals(checks + 2, server.upgradeChecks());
		// The menu check adds a second request, and exactly one update dialog is shown, so the
		// silent check showed none.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> "版本更新".equals(title(d))).count());
		assertEquals("检测的最新版本，请及时更新。", text(update, R.id.dialog_msg));
		assertEquals(View.VISIBLE, update.findViewById(R.id.dialog_cancel).getVisibility());

		update.findViewById(R.id.dialog_confirm).performClick();
		// The install button becomes enabled only when the download completes.
		Wait.until("the download", () -> update.findViewById(R.id.dialog_install).isEnabled());
		assertEquals("已下载：100%", text(update, R.id.dialog_msg));
		assertEquals(100, ((ProgressBar) update.findViewById(R.id.is_updating_pb)).getProgress());
		update.findViewById(R.id.dialog_install).performClick();
		Intent install = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The saved file's length must equal the 320 * 1024 = 327680 bytes the server sends.
		assertEquals(320 * 1024, new File(install.getData().getPath()).length());
	}

	/** N14: a download that fails, or gets an empty package, offers to try again, and trying again downloads. */
	@Test
	public void failedUpdateDownloadOffersRetryThatDownloads() {
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
		HomeNewActivity home = App.homeNew();
		home.findViewById(R.id.menu_apdate).performClick();
		Dialog update = dialog("版本更新");
		// Stopped after the dialog opens, so only the download fails.
		App.stopServer();
		update.findViewById(R.id.dialog_confirm).performClick();
		AlertDialog failed = App.alert("软件下载失败，是否重试?");
		server = App.server("2.6.1.0");
		// The restarted server serves an empty package with its length, so the retry fails again.
		server.setApk(0, true);
		// Here the negative button is the one that tries again.
		App.press(failed, AlertDialog.BUTTON_NEGATIVE);
		failed = App.alert("软件下载失败，是否重试?");
		// Now a 320 KiB package is served, so the second retry completes.
		server.setApk(320 * 1024, true);
		App.press(failed, AlertDialog.BUTTON_NEGATIVE);
		Wait.until("the download", () -> update.findViewById(R.id.dialog_install).isEnabled());
		assertEquals("已下载：100%", text(update, R.id.dialog_msg));
	}

	/** N14: a package sent without its length is still downloaded whole. */
	@Test
	public void updateWithoutLengthDownloadsAll() {
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
		// false makes the server omit the package length; the saved file must still be 320 * 1024
		// bytes.
		server.setApk(320 * 1024, false);
		HomeNewActivity home = App.homeNew();
		home.findViewById(R.id.menu_apdate).performClick();
		Dialog update = dialog("版本更新");
		update.findViewById(R.id.dialog_confirm).performClick();
		Wait.until("the download", () -> update.findViewById(R.id.dialog_install).isEnabled());
		update.findViewById(R.id.dialog_install).performClick();
		assertEquals(320 * 1024, new File(shadowOf(home).getNextStartedActivity().getData().getPath()).length());
	}

	/** N14: with no newer version the check says so and offers nothing to cancel. */
	@Test
	public void updateCheckWithoutNewerVersion() {
		server.setLatestNewVersionCode(2609);
		HomeNewActivity home = App.homeNew();
		home.findViewById(R.id.menu_apdate).performClick();
		Dialog update = dialog("版本更新");
		assertEquals("您已是最新版本啦！", text(update, R.id.dialog_msg));
		// With no newer version there is nothing to cancel; confirm only closes the dialog and
		// starts no activity.
		assertEquals(View.GONE, update.findViewById(R.id.dialog_cancel).getVisibility());
		update.findViewById(R.id.dialog_confirm).performClick();
		assertFalse(update.isShowing());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	/** N14: refusing a forced update closes the app. */
	@Test
	public void refusedForcedUpdateClosesApp() {
		server.setNewUpdateForced(true);
		HomeNewActivity home = App.homeNew();
		home.findViewById(R.id.menu_apdate).performClick();
		Dialog update = dialog("版本更新");
		// For a forced update the cancel button reads as exit and leads to a confirm dialog.
		assertEquals("退出", text(update, R.id.dialog_cancel));
		update.findViewById(R.id.dialog_cancel).performClick();
		Dialog sure = dialog("提示");
		assertEquals("您确定要取消更新吗？", text(sure, R.id.dialog_msg));
		// Confirming the refusal finishes the home screen and kills the process.
		sure.findViewById(R.id.dialog_cancel).performClick();
		assertTrue(home.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	/**
	 * N15: each share button sends the app's text to its app, or through the chooser when that
	 * app is missing; the QR button shows the code; rating opens the market, or asks for one.
	 */
	@Test
	public void shareAndRateTheApp() {
		HomeNewActivity home = App.homeNew();
		home.findViewById(R.id.menu_share).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		// No share app is registered yet, so this button goes through a chooser wrapping a send
		// with no package.
		share.findViewById(R.id.share_qq).performClick();
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertNull(send.getPackage());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(home.getString(R.string.app_download_url)));

		int[] buttons = { R.id.share_weixin_friend, R.id.share_weixin_circle, R.id.share_sina_weibo, R.id.share_qq,
				R.id.share_qq_zone };
		// Paired with buttons by index; the first two buttons use the same package.
		String[] apps = { "com.tencent.mm", "com.tencent.mm", "com.sina.weibo", "com.tencent.mobileqq", "com.qzone" };
		for (String app : apps) {
			// Each package is registered as a handler for a text/plain send, so every button can
			// target its own app.
			installed(new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(app), app);
		}
		for (int i = 0; i < buttons.length; i++) {
			share.findViewById(buttons[i]).performClick();
			Intent sent = shadowOf(home).getNextStartedActivity();
			assertEquals(Intent.ACTION_SEND, sent.getAction());
			assertEquals(apps[i], sent.getPackage());
		}
		share.findViewById(R.id.share_qr_code).performClick();
		Dialog qr = ShadowDialog.getLatestDialog();
		qr.findViewById(R.id.share_eqcode_dialog_close_btn).performClick();
		assertFalse(qr.isShowing());

		home.findViewById(R.id.menu_evaluat).performClick();
		// With no market app resolving the details URI, rating shows a toast and starts nothing.
		assertEquals("请先下载软件市场", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
		Uri market = Uri.parse("market://details?id=" + home.getPackageName());
		// Once some app answers the market URI, rating starts an activity with exactly that URI.
		installed(new Intent(Intent.ACTION_VIEW, market), "com.example.market");
		home.findViewById(R.id.menu_evaluat).performClick();
		assertEquals(market, shadowOf(home).getNextStartedActivity().getData());
	}


	/** Makes an app of this package answer the intent. */
	private static void installed(Intent intent, String pkg) {
		// The ResolveInfo needs an activityInfo; the activity name only has to be set, its value
		// is not checked.
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = pkg;
		info.activityInfo.name = pkg + ".Main";
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		shadowOf(pm).addResolveInfoForIntent(intent, info);
	}

	/**
	 * Waits for a shown dialog (make_sure_dialog) with this title, the newest such one; another
	 * screen's loading dialog may have been shown after it.
	 */
	private static Dialog dialog(String title) {
		// A one-element array lets the lambda pass its match out, since a lambda cannot assign a
		// local variable.
		Dialog[] found = new Dialog[1];
		Wait.until("a dialog titled " + title, () -> {
			List<Dialog> shown = ShadowDialog.getShownDialogs();
			// Scans from the newest dialog and stops at the first showing one whose title matches,
			// so a later loading dialog does not hide an older match.
			for (int i = shown.size() - 1; i >= 0 && found[0] == null; i--) {
				Dialog d = shown.get(i);
				found[0] = d.isShowing() && title.equals(title(d)) ? d : null;
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Types a message and a number, sends them and closes the screen before the request runs. */
	private static void closeWhileSending(ActivityController<? extends Activity> c, int msg, int number,
			int submit) {
		Activity screen = c.get();
		NewRateTest.type(screen, (EditText) screen.findViewById(msg), "热线打不通");
		NewRateTest.type(screen, (EditText) screen.findViewById(number), "13919000002");
		screen.findViewById(submit).performClick();
		// The screen is destroyed right after submit, while the post is still held by the paused
		// executor.
		c.pause().stop().destroy();
	}

	/** Confirms the one-button dialog. */
	private static void ok(Dialog d) {
		d.findViewById(R.id.dialog_confirm).performClick();
	}

	private static String title(Dialog d) {
		return text(d, R.id.dialog_title);
	}

	private static String text(Dialog d, int id) {
		View v = d.findViewById(id);
		// Gives null when the view is missing or is not a TextView, so dialogs without a title
		// view never match in dialog().
		return v instanceof TextView ? ((TextView) v).getText().toString() : null;
	}
}
