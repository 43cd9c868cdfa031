/*
 * Covers the newer program's number book, follow list, recruitment and trade lists, menu actions
 * and in-app web page against the stub server. setUp starts each test on a settled HomeNewActivity
 * in 兰州市 whose number-book grid has loaded, and tests move between screens by tapping views and
 * building each started activity with App.open. Follow state is checked directly in the app's
 * SQLite files, brand.db and category_follow.db, through open, brandFollowed and count. Logo
 * checks compare the shown bitmap with the matching file decoded from the unpacked picture data.
 */
package com.welnelio.esearch;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welnelio.esearch.activity.AboutUsActivity;
import com.welnelio.esearch.activity.BrandActivity;
import com.welnelio.esearch.activity.BrandDetailActivity;
import com.welnelio.esearch.activity.BrandNumListActivity;
import com.welnelio.esearch.activity.ChannelListActivity;
import com.welnelio.esearch.activity.ChannelSelectActivity;
import com.welnelio.esearch.activity.DetailActivity;
import com.welnelio.esearch.activity.FollowActivity;
import com.welnelio.esearch.activity.GSRecruitDetailActivity;
import com.welnelio.esearch.activity.GSTranDetailActivity;
import com.welnelio.esearch.activity.GanSuRecruitActivity;
import com.welnelio.esearch.activity.GanSuTransactionActivity;
import com.welnelio.esearch.activity.HomeNewActivity;
import com.welnelio.esearch.activity.IntroduceVersionActivity;
import com.welnelio.esearch.activity.SecondCategoryActivity;
import com.welnelio.esearch.activity.WebViewActivity;
import com.welnelio.esearch.model.DetailModel;
import com.welnelio.esearch.utils.data.DBUtil;
import com.welnelio.esearch.utils.data.UnZip;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** N9 number book, N10 follow list, N12 recruitment and trade, N16 clean, about, version, web page. */
@RunWith(RobolectricTestRunner.class)
public class NewBookTest {
	/**
	 * The home screen that every step of one test starts from; setUp replaces it before each test.
	 */
	private HomeNewActivity home;

	@Before
	public void setUp() {
		App.server("2.6.1.0");
		home = App.homeNew();
		// The number-book grid fills in the background, and banks taps it, so this wait must
		// finish before any test starts.
		Wait.until("the number book", () -> ((AdapterView<?>) home.findViewById(R.id.gv_number_group))
				.getAdapter().getCount() > 0);
	}

	@AfterClass
	public static void tearDown() {
		App.stopServer();
	}

	@Test
	public void numberBookGroupsMoreAndBrandDetail() {
		SecondCategoryActivity second = banks();
		assertEquals("银行", App.text(second, R.id.top_title));
		ListView rows = (ListView) second.findViewById(R.id.brand_list);
		// The grouped list interleaves a group title, its brand rows, a 更多 row, then the next
		// group's title and brands. Row 7 is therefore the more row, and row 9 is a brand.
		assertEquals(asList("全国性银行", "东岳银行", "瀚海银行", "锦程银行", "安泰银行", "长河银行", "鼎信银行",
				"更多全国性银行", "城市商业银行", "陇原商业银行", "申江商业银行"), names(rows));

		row(rows, 7).performClick();
		BrandActivity more = App.open(second, BrandActivity.class);
		assertEquals("全国性银行", App.text(more, R.id.top_title));
		ListView brands = (ListView) more.findViewById(R.id.brand_list);
		// The more screen lists one brand beyond the six in the grouped list: 华祥银行.
		assertEquals(asList("东岳银行", "瀚海银行", "锦程银行", "安泰银行", "长河银行", "鼎信银行", "华祥银行"),
				App.rows(brands, R.id.brand_list_i_title));
		App.tap(brands, 0);
		BrandDetailActivity detail = App.open(more, BrandDetailActivity.class);
		assertEquals("东岳银行", App.text(detail, R.id.top_title));
		logo((ImageView) detail.findViewById(R.id.brand_logo), "logo_dongyue.png");
		assertEquals(asList("95311", "400-669-5311"),
				App.rows((ListView) detail.findViewById(R.id.number_list), R.id.num));
		// The detail shows two numbers while the full list has four, so all_number_part is visible
		// and opens BrandNumListActivity.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.all_number_part).getVisibility());
		detail.findViewById(R.id.all_number_txt).performClick();
		BrandNumListActivity all = App.open(detail, BrandNumListActivity.class);
		assertEquals(asList("95311", "400-669-5311", "0931-8765311", "021-6325 5311"),
				App.rows((ListView) all.findViewById(R.id.brand_num_list), R.id.num));

		// The web part starts an outside ACTION_VIEW, not the in-app WebViewActivity.
		detail.findViewById(R.id.web_part).performClick();
		Intent web = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://127.0.0.1:18114/web/dongyue.html", web.getDataString());
		// Follow toggles. The label and the brand's is_followed column in brand.db change
		// together: 1 after the first press, 0 after the second.
		detail.findViewById(R.id.fuction_follow).performClick();
		assertEquals("已收藏", App.text(detail, R.id.follow_txt));
		assertEquals("1", brandFollowed("1"));
		// Share wraps, inside a chooser, an ACTION_SEND whose text is the brand name followed by
		// its first number.
		detail.findViewById(R.id.fuction_share).performClick();
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("东岳银行 95311", send.getStringExtra(Intent.EXTRA_TEXT));
		detail.findViewById(R.id.fuction_follow).performClick();
		assertEquals("收藏", App.text(detail, R.id.follow_txt));
		assertEquals("0", brandFollowed("1"));

		// a brand row of the grouped list opens its detail directly; two numbers: no "all" row
		row(rows, 9).performClick();
		BrandDetailActivity direct = App.open(second, BrandDetailActivity.class);
		assertEquals("陇原商业银行", App.text(direct, R.id.top_title));
		assertEquals(2, ((ListView) direct.findViewById(R.id.number_list)).getAdapter().getCount());
		// Only two numbers exist here, so there is no "all" row.
		assertEquals(View.GONE, direct.findViewById(R.id.all_number_part).getVisibility());
	}

	@Test
	public void followListOpensEditsAndDeletes() {
		// With nothing followed, the empty hint shows and the edit button is hidden.
		FollowActivity empty = follows();
		assertEquals(View.VISIBLE, empty.findViewById(R.id.no_msg_remain).getVisibility());
		assertEquals(View.GONE, empty.findViewById(R.id.top_edit).getVisibility());

		// Follows one shop (first nearby entry, first result) and one brand (row 1 of the bank
		// list) through their detail screens.
		App.tap((AdapterView<?>) home.findViewById(R.id.gv_nearby), 0);
		ChannelListActivity shops = App.open(home, ChannelListActivity.class);
		ListView found = (ListView) shops.findViewById(R.id.list);
		Wait.until("the shops", () -> found.getAdapter() != null && found.getAdapter().getCount() > 0);
		App.tap(found, 0);
		App.open(shops, DetailActivity.class).findViewById(R.id.detail_follow).performClick();
		SecondCategoryActivity second = banks();
		row((ListView) second.findViewById(R.id.brand_list), 1).performClick();
		App.open(second, BrandDetailActivity.class).findViewById(R.id.fuction_follow).performClick();

		FollowActivity follow = follows();
		ListView shopList = (ListView) follow.findViewById(R.id.category_list);
		ListView brandList = (ListView) follow.findViewById(R.id.brand_list);
		assertEquals(asList("金城银行城关支行"), App.rows(shopList, R.id.follow_list_i_name));
		assertEquals(asList("东岳银行"), App.rows(brandList, R.id.follow_list_i_name));
		assertEquals(View.GONE, follow.findViewById(R.id.no_msg_remain).getVisibility());
		App.tap(shopList, 0);
		Intent shop = shadowOf(follow).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), shop.getComponent().getClassName());
		// A shop row reopens DetailActivity with the shop's ID and from set to follow.
		assertEquals("62008", shop.getStringExtra("ID"));
		assertEquals("follow", shop.getStringExtra("from"));
		logo((ImageView) brandList.getAdapter().getView(0, null, brandList).findViewById(R.id.follow_list_i_logo),
				"logo_dongyue.png");
		App.tap(brandList, 0);
		BrandDetailActivity brand = App.open(follow, BrandDetailActivity.class);
		assertEquals("东岳银行", App.text(brand, R.id.top_title));
		logo((ImageView) brand.findViewById(R.id.brand_logo), "logo_dongyue.png");
		assertEquals("已收藏", App.text(brand, R.id.follow_txt));

		// Edit mode relabels the button 完成 and swaps each row's call button for a delete button.
		follow.findViewById(R.id.top_edit).performClick();
		assertEquals("完成", App.text(follow, R.id.top_edit));
		delete(shopList, "确定要删除以下商家信息么？");
		assertEquals(0, shopList.getAdapter().getCount());
		// The deletion reaches category_follow.db, not just the adapter.
		assertEquals(0, count("category_follow.db", "select * from category_follow"));
		// The brand is still listed, so the empty hint stays hidden until both lists are empty.
		assertEquals(View.GONE, follow.findViewById(R.id.no_msg_remain).getVisibility());
		delete(brandList, "确定要删除以下品牌信息么？");
		assertEquals(0, brandList.getAdapter().getCount());
		assertEquals("0", brandFollowed("1"));
		assertEquals(View.VISIBLE, follow.findViewById(R.id.no_msg_remain).getVisibility());
		assertEquals(View.GONE, follow.findViewById(R.id.top_edit).getVisibility());
	}

	/** N10: a followed shop without a logo shows the plain one, also in a row that showed another's. */
	@Test
	public void followedShopWithoutLogoShowsPlainLogo() {
		// Rows are written directly through DBUtil.addFollow: the first with a logo file name, the
		// second with none.
		follow("金城银行城关支行", "logo_62008.png");
		follow("电信营业厅东方红广场店", null);
		ListView shops = (ListView) follows().findViewById(R.id.category_list);
		View row = row(shops, 0);
		ImageView logo = (ImageView) row.findViewById(R.id.follow_list_i_logo);
		// Waits until row 0 shows its real logo, so the view that gets reused starts out holding a
		// non-default picture.
		Wait.until("the logo", () -> shadowOf(logo.getDrawable()).getCreatedFromResId() != R.drawable.list_default_logo);
		// Rebinding that same row view to the logo-less shop must replace the picture with
		// list_default_logo rather than keep the old one.
		shops.getAdapter().getView(1, row, shops);
		// Runs pending main-thread work before the check, so a late image callback would show up
		// in the assertion.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.list_default_logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void recruitPagesWithMoreAndTradeDetail() {
		// Grid entry 7 opens channel selection; channels are then found by name, not by position.
		App.tap((AdapterView<?>) home.findViewById(R.id.gv_nearby), 7);
		ChannelSelectActivity channels = App.open(home, ChannelSelectActivity.class);
		ListView channelList = (ListView) channels.findViewById(R.id.lv_channel);
		App.tap(channelList, App.rows(channelList, R.id.class_list_i_name).indexOf("招聘"));
		GanSuRecruitActivity recruit = App.open(channels, GanSuRecruitActivity.class);
		assertEquals("62010020", recruit.getIntent().getStringExtra("ChannelId"));
		ListView jobs = (ListView) recruit.findViewById(R.id.recruitlist);
		// A single footer means the first page has loaded and more pages remain; a page holds 20
		// items.
		Wait.until("the first page", () -> jobs.getFooterViewsCount() == 1);
		assertEquals(20, items(jobs));
		assertEquals("服务员", rowText(jobs, 0, R.id.title));

		// a failed page keeps the footer and is asked for again
		App.stopServer();
		more(jobs).performClick();
		Wait.until("the failure", () -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(20, items(jobs));
		App.server("2.6.1.0");
		more(jobs).performClick();
		// After the restart, the second page brings the total to 26 and, as the last page, removes
		// the footer.
		Wait.until("the second page", () -> items(jobs) == 26);
		assertEquals(0, jobs.getFooterViewsCount());
		App.tap(jobs, 25);
		GSRecruitDetailActivity job = App.open(recruit, GSRecruitDetailActivity.class);
		assertEquals(asList("会计", "2014-05-03", "3500-4500元/月", "黄河火锅城", "兰州市安宁区安宁西路66号", "安宁区", "1",
				"大专", "负责门店账务和报税，有会计证。", "0931-8456003"), texts(job, R.id.title, R.id.time, R.id.money,
				R.id.name, R.id.add, R.id.place, R.id.number, R.id.education, R.id.intro, R.id.phone));

		App.tap(channelList, App.rows(channelList, R.id.class_list_i_name).indexOf("交易"));
		GanSuTransactionActivity trade = App.open(channels, GanSuTransactionActivity.class);
		ListView goods = (ListView) trade.findViewById(R.id.tranlist);
		// All six trade items fit on one page, so no footer is added.
		Wait.until("the trade page", () -> items(goods) == 6);
		assertEquals(0, goods.getFooterViewsCount());
		App.tap(goods, 0);
		GSTranDetailActivity item = App.open(trade, GSTranDetailActivity.class);
		assertEquals(asList("九成新双门冰箱转让", "2014-05-27", "600元", "王先生", "兰州市城关区雁滩路12号", "13919000101",
				"用了一年，因搬家转让，制冷良好，自提。"), texts(item, R.id.title, R.id.time, R.id.price, R.id.name,
				R.id.add, R.id.phone, R.id.intro));
	}

	/** N12: leaving the trade or recruit list while its first page loads closes the loading dialog. */
	@Test
	public void listsLeftWhileLoadingCloseTheirDialog() {
		// A paused executor keeps each list's first-page task from running, so its loading dialog
		// is still up when the activity is torn down.
		ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
		for (Class<? extends Activity> cls : asList(GanSuTransactionActivity.class,
				GanSuRecruitActivity.class)) {
			ActivityController<? extends Activity> list = Robolectric.buildActivity(cls,
					new Intent(home, cls)).setup();
			// Picks the showing dialog whose context wraps this very activity, because the
			// previous pass of the loop left its own dialog among those shown.
			Dialog loading = ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()
					&& ((ContextWrapper) d.getContext()).getBaseContext() == list.get()).findFirst().get();
			// Going through pause, stop and destroy must dismiss that dialog.
			list.pause().stop().destroy();
			assertFalse(loading.isShowing());
		}
	}

	@Test
	public void menuCleansCacheAndShowsAboutAndVersion() throws IOException {
		// One file sits in an image-cache subfolder and one in the external cache. Clean must
		// delete both, yet keep the cache directory itself.
		File cached = new File(home.getCacheDir(), "uil-images/a.png");
		File external = new File(home.getExternalCacheDir(), "b.tmp");
		cached.getParentFile().mkdirs();
		new FileOutputStream(cached).close();
		new FileOutputStream(external).close();
		home.findViewById(R.id.menu_clean).performClick();
		assertFalse(cached.exists());
		assertFalse(external.exists());
		assertTrue(home.getCacheDir().isDirectory());
		assertEquals("清理完成", ShadowToast.getTextOfLatestToast());

		home.findViewById(R.id.menu_about).performClick();
		AboutUsActivity about = App.open(home, AboutUsActivity.class);
		assertEquals("2.6.0.9", App.text(about, R.id.about_version));
		assertEquals("114", App.text(about, R.id.num_txt));
		about.findViewById(R.id.num_part).performClick();
		Intent dial = shadowOf(about).getNextStartedActivity();
		// Either a dial or a call Intent is accepted for the 114 number.
		assertTrue(asList(Intent.ACTION_DIAL, Intent.ACTION_CALL).contains(dial.getAction()));
		assertEquals("tel:114", dial.getDataString());

		home.findViewById(R.id.menu_guide).performClick();
		IntroduceVersionActivity version = App.open(home, IntroduceVersionActivity.class);
		assertEquals(asList("查号", "2.6.0.9"), texts(version, R.id.app_name, R.id.app_version));
	}

	@Test
	public void webPageFollowsProgressTitleAndHistory() {
		// Waits for the first recommendation's expected title so the tap opens that page.
		Wait.until("the recommendations", () -> App.text(home, R.id.tv_recommend_title_first).equals("黄河风情游"));
		home.findViewById(R.id.rl_recommend_first).performClick();
		WebViewActivity page = App.open(home, WebViewActivity.class);
		WebView web = (WebView) page.findViewById(R.id.web_view);
		ShadowWebView shadow = shadowOf(web);
		String first = "http://127.0.0.1:18114/web/yellow_river.html";
		assertEquals(first, shadow.getLastLoadedUrl());
		assertEquals("黄河风情游", App.text(page, R.id.top_title));
		View back = page.findViewById(R.id.option_left);
		View forward = page.findViewById(R.id.option_right);
		ProgressBar progress = (ProgressBar) page.findViewById(R.id.web_progress);
		// The history is empty at first, so both arrows start disabled.
		assertFalse(back.isEnabled());
		assertFalse(forward.isEnabled());

		// Chrome client callbacks are invoked by hand: progress below 100 shows the bar, 100 hides
		// it, and a received title replaces the screen title.
		shadow.getWebChromeClient().onProgressChanged(web, 40);
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertEquals(40, progress.getProgress());
		shadow.getWebChromeClient().onReceivedTitle(web, "中山桥一日游");
		assertEquals("中山桥一日游", App.text(page, R.id.top_title));
		shadow.getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(View.GONE, progress.getVisibility());
		// After the first page finishes there is a single history entry, so back stays disabled.
		loaded(shadow, web, first);
		assertFalse(back.isEnabled());

		// a link opens a second page: back, then forward, then refresh
		loaded(shadow, web, "http://127.0.0.1:18114/web/guide.html");
		assertTrue(back.isEnabled());
		assertFalse(forward.isEnabled());
		back.performClick();
		assertEquals(1, shadow.getGoBackInvocations());
		// The page-finished callback is fired again for the first page after back; then back is
		// expected off and forward on.
		shadow.getWebViewClient().onPageFinished(web, first);
		assertFalse(back.isEnabled());
		assertTrue(forward.isEnabled());
		forward.performClick();
		assertEquals(1, shadow.getGoForwardInvocations());
		page.findViewById(R.id.option_refresh).performClick();
		assertEquals(1, shadow.getReloadInvocations());
		// the Back key steps back through the pages before it leaves the screen
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(2, shadow.getGoBackInvocations());
		assertFalse(page.isFinishing());
	}

	/** The first number-book category (银行) from the home screen's grid. */
	private SecondCategoryActivity banks() {
		// Index 0 of the number-book grid is the 银行 category.
		AdapterView<?> grid = (AdapterView<?>) home.findViewById(R.id.gv_number_group);
		App.tap(grid, 0);
		return App.open(home, SecondCategoryActivity.class);
	}

	/** Waits until the view shows the named picture from the unpacked pic.zip. */
	private static void logo(ImageView view, String name) {
		// Decodes the expected file once, then polls until the view's bitmap has the same pixels,
		// since logos load in the background.
		File pic = new File(UnZip.getPicDataBasePath(view.getContext()), name);
		Bitmap picture = BitmapFactory.decodeFile(pic.getPath());
		Wait.until("the logo " + name, () -> view.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(picture));
	}

	private FollowActivity follows() {
		home.findViewById(R.id.menu_follow).performClick();
		return App.open(home, FollowActivity.class);
	}

	/** Follows a shop of this name and logo, as the shop detail's follow does. */
	private static void follow(String name, String icon) {
		// Only the name and icon are set, which is all the follow list's rows show.
		DetailModel shop = new DetailModel();
		shop.setName(name);
		shop.setIconUrl(icon);
		DBUtil.addFollow(RuntimeEnvironment.getApplication(), shop);
	}

	/** As the WebView does when a page has loaded: the page joins the history, then the client hears. */
	private static void loaded(ShadowWebView shadow, WebView web, String url) {
		// History comes first, so the client's page-finished handler sees the new entry when it
		// sets the arrows.
		shadow.pushEntryToHistory(url);
		shadow.getWebViewClient().onPageFinished(web, url);
	}

	/** Opens the row's delete (edit mode) and confirms the dialog. */
	private static void delete(ListView list, String question) {
		View row = row(list, 0);
		// Edit mode must be on: delete is visible and call is INVISIBLE, which keeps its space in
		// the row.
		assertEquals(View.VISIBLE, row.findViewById(R.id.follow_list_i_delete).getVisibility());
		assertEquals(View.INVISIBLE, row.findViewById(R.id.follow_list_i_call).getVisibility());
		row.findViewById(R.id.follow_list_i_delete).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(question, ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
		// Confirming must both delete and dismiss the dialog.
		dialog.findViewById(R.id.dialog_confirm).performClick();
		assertFalse(dialog.isShowing());
	}

	private static View row(ListView list, int i) {
		// Builds a new row view each call, with no recycled view, so clicks and checks act on what
		// the adapter binds now.
		return list.getAdapter().getView(i, null, list);
	}

	/** Titles, brand names and "more" rows of the grouped brand list. */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = row(list, i);
			// Group titles are plain TextView rows; every other row keeps its text in tv_name.
			names.add(((TextView) (v instanceof TextView ? v : v.findViewById(R.id.tv_name))).getText().toString());
		}
		return names;
	}

	/** Rows of a paged list, without its "more" footer. */
	private static int items(ListView list) {
		// Leaves out the footer: a paged list showing 20 items plus its more row gives 20, and a
		// list with no adapter yet gives 0.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private static View more(ListView list) {
		// The footer comes right after the items, so its position equals the item count.
		return row(list, items(list));
	}

	private static String rowText(ListView list, int i, int id) {
		return ((TextView) row(list, i).findViewById(id)).getText().toString();
	}

	private static List<String> texts(Activity activity, int... ids) {
		List<String> texts = new ArrayList<String>();
		for (int id : ids) {
			texts.add(App.text(activity, id));
		}
		return texts;
	}

	/** is_followed of a brand in brand.db. */
	private static String brandFollowed(String id) {
		SQLiteDatabase db = open("brand.db");
		// Reads is_followed as a string from the first row of the brand with this id.
		try (Cursor c = db.rawQuery("select is_followed from brand where id = ?", new String[] { id })) {
			c.moveToFirst();
			return c.getString(0);
		} finally {
			// Closes the connection after each query, so a later check opens the file again.
			db.close();
		}
	}

	private static int count(String name, String sql) {
		SQLiteDatabase db = open(name);
		try (Cursor c = db.rawQuery(sql, null)) {
			// getCount gives the number of rows the query matched.
			return c.getCount();
		} finally {
			db.close();
		}
	}

	private static SQLiteDatabase open(String name) {
		// Opens the app's own database file read-write by its path from getDatabasePath.
		return SQLiteDatabase.openDatabase(
				RuntimeEnvironment.getApplication().getDatabasePath(name).getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
	}
}
