package com.welnelio.esearch;

import static com.welnelio.esearch.App.alert;
import static com.welnelio.esearch.App.press;
import static com.welnelio.esearch.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.ProgressBar;

import com.welnelio.esearch.http.NumberAccessor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;

import server.StubServer;

/** 查号 O1 (start, version check, exit) and O15 (upgrade). */
@RunWith(RobolectricTestRunner.class)
public class OldStartTest {
	/**
	 * The running stub server. Tests change its announced version or package or stop it, and
	 * failedDownloadOffersRetry replaces it with a new one.
	 */
	private StubServer server;

	@AfterClass
	public static void tearDownClass() {
		App.stopServer();
	}

	@Before
	public void setUp() {
		server = App.server("2.6.1.0");
	}

	/** O1: the splash shows the version, the check finds 2.6.1.0 and home offers the upgrade. */
	@Test
	public void startChecksVersionAndHomeOffersUpgrade() {
		LauncherWait splash = Robolectric.buildActivity(LauncherWait.class).setup().get();
		assertEquals("2.6.0.9", text(splash, R.id.TvAppVersion));

		LauncherActivity home = App.waitOpen(splash, LauncherActivity.class);
		// The splash finishes itself once it has started home.
		assertTrue(splash.isFinishing());
		assertEquals("上海市", text(home, R.id.city_text));
		AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(upgrade.isShowing());
		assertEquals("版本更新", shadowOf(upgrade).getTitle());
		assertEquals("更新内容：\n  1.修复搜索结果翻页的问题；2.优化名片显示。", shadowOf(upgrade).getMessage());
	}

	@Test
	public void sameVersionOnServerGivesNoUpgradeDialog() {
		// The announced version equals the installed one, so no upgrade dialog appears.
		server.setLatestOldVersion("2.6.0.9");
		App.home();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** O1: 2.6.0.10 is newer than 2.6.0.9, though it sorts before it as text. */
	@Test
	public void twoDigitVersionPartIsNewer() {
		server.setLatestOldVersion("2.6.0.10");
		App.home();
		assertEquals("版本更新", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	/** The ad for a city name that the city list does not hold: none (the server has none), no failure. */
	@Test
	public void adForCityNotInListIsNoneWithoutFailing() {
		assertNull(NumberAccessor.downloadAdmob(RuntimeEnvironment.getApplication(), "火星市"));
	}

	/** Back while the check runs asks to exit and holds the start; 取消 then goes on to home. */
	@Test
	public void backOnSplashAsksToExitAndCancelGoesOn() throws InterruptedException {
		List<Runnable> check = new ArrayList<Runnable>();
		// AsyncTasks started while the splash is being built are collected in check instead of
		// running, so the back key arrives while the version check is still pending. Passing null
		// afterwards ends the override.
		ShadowPausedAsyncTask.overrideExecutor(check::add);
		LauncherWait splash = Robolectric.buildActivity(LauncherWait.class).setup().get();
		ShadowPausedAsyncTask.overrideExecutor(null);
		splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = alert("您确定要退出查号吗？");

		// The queued check runs on its own thread, and then the main looper is idled so its result
		// gets handled. The open exit dialog must still keep home from starting.
		Thread t = new Thread(check.get(0));
		t.start();
		t.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull("the dialog holds the start back", shadowOf(splash).peekNextStartedActivity());

		// 取消 closes the dialog, the start goes on to home, and the process is not killed.
		press(exit, AlertDialog.BUTTON_NEGATIVE);
		App.open(splash, LauncherActivity.class);
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void backOnHomeAndOkEndsTheProcess() {
		server.setLatestOldVersion("2.6.0.9");
		LauncherActivity home = App.home();
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		press(alert("您确定要退出查号吗？"), AlertDialog.BUTTON_POSITIVE);
		assertTrue(home.isFinishing());
		// OK on the exit dialog both finishes home and kills the process.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	/** O15: 确定 → UpgradeActivity downloads to 100% → 安装 offers the downloaded package. */
	@Test
	public void upgradeDownloadsAndOffersInstall() {
		UpgradeActivity upgrade = upgradeScreen();

		// The download runs in the background, so the test waits until the label reads 100%.
		Wait.until("the download", () -> text(upgrade, R.id.upgrade_sd).equals("已完成：100%"));
		assertEquals(100, ((ProgressBar) upgrade.findViewById(R.id.upgrade_pb)).getProgress());
		File apk = new File(Environment.getExternalStorageDirectory(), "download/ESearch.apk");
		// The file has the server's package size: 320 × 1024 = 327680 bytes.
		assertEquals(320 * 1024, apk.length());
		// Once the download is done, the cancel button (upgradeBtn) is disabled, and setupBtn is
		// used to install.
		assertFalse(upgrade.findViewById(R.id.upgradeBtn).isEnabled());

		upgrade.findViewById(R.id.setupBtn).performClick();
		Intent install = shadowOf(upgrade).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(apk), install.getData());
	}

	/** A package of 22 MB still counts up to 100%. */
	@Test
	public void largeUpgradeReachesItsEnd() {
		// 22 × 1024 × 1024 = 23068672 bytes, sent with a length; the percentage must still reach
		// 100 for a package this large.
		server.setApk(22 * 1024 * 1024, true);
		UpgradeActivity upgrade = upgradeScreen();
		Wait.until("the download", () -> upgrade.findViewById(R.id.setupBtn).isEnabled());
		assertEquals("已完成：100%", text(upgrade, R.id.upgrade_sd));
	}

	/** Without a length from the server the whole package is still downloaded. */
	@Test
	public void upgradeWithoutLengthDownloadsAll() {
		server.setApk(320 * 1024, false);
		UpgradeActivity upgrade = upgradeScreen();
		Wait.until("the download", () -> upgrade.findViewById(R.id.setupBtn).isEnabled());
		assertEquals(320 * 1024, new File(Environment.getExternalStorageDirectory(), "download/ESearch.apk").length());
	}

	/** With the server gone, or an empty package, the download says it failed; 重试 then downloads it. */
	@Test
	public void failedDownloadOffersRetry() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		LauncherActivity home = App.home();
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		// The server is stopped before the download screen opens, so the first attempt fails. A
		// new server with an empty package then makes the first retry fail too, and only the 320
		// KB package lets the second retry finish.
		server.stop();
		UpgradeActivity upgrade = App.open(home, UpgradeActivity.class);
		AlertDialog failed = alert("下载失败，是否重试？");
		server = App.server("2.6.1.0");
		server.setApk(0, true);
		press(failed, AlertDialog.BUTTON_POSITIVE);
		failed = alert("下载失败，是否重试？");
		server.setApk(320 * 1024, true);
		press(failed, AlertDialog.BUTTON_POSITIVE);
		Wait.until("the download", () -> upgrade.findViewById(R.id.setupBtn).isEnabled());
		assertEquals("已完成：100%", text(upgrade, R.id.upgrade_sd));
	}

	@Test
	public void cancelDownloadAsksFirst() {
		UpgradeActivity upgrade = upgradeScreen();
		// Pressing upgradeBtn during the download asks for confirmation first; confirming finishes
		// the screen.
		upgrade.findViewById(R.id.upgradeBtn).performClick();
		press(alert("您确定要取消更新吗？"), AlertDialog.BUTTON_POSITIVE);
		assertTrue(upgrade.isFinishing());
	}

	@Test
	public void noSdCardRefusesTheDownload() {
		// With storage removed, the screen refuses with a dialog, stays at 0% and finishes when OK
		// is pressed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		LauncherActivity home = App.home();
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		UpgradeActivity upgrade = App.open(home, UpgradeActivity.class);
		press(alert("SD卡不可用，无法下载新版本。"), AlertDialog.BUTTON_POSITIVE);
		assertTrue(upgrade.isFinishing());
		assertEquals("已完成：0%", text(upgrade, R.id.upgrade_sd));
	}

	/** Home, its upgrade dialog's 确定, then the download screen. */
	private static UpgradeActivity upgradeScreen() {
		// The storage state is set before home is built, so the download screen finds a mounted
		// card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		LauncherActivity home = App.home();
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		return App.open(home, UpgradeActivity.class);
	}
}
