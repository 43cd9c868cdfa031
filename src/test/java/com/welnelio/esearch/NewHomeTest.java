/*
 * Drives the city picker, the three home screens and the search entry points under Robolectric
 * against a local server, checking what each screen shows and which screen and extras each tap or
 * key starts. setUp calls App.server with a version string before every test, and the class-wide
 * teardown stops it; some tests stop and restart it mid-test so that loads fail. Most tests reach
 * a home through start, which places the device in 兰州市 and clicks past the guide, then build each
 * next activity from the intent the previous one started. Loaded data arrives asynchronously, so
 * checks on it sit behind Wait.until, while next pops started intents in order and asserts their
 * target class.
 */
package com.welnelio.esearch;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnelio.esearch.activity.AboutUsActivity;
import com.welnelio.esearch.activity.ChannelListActivity;
import com.welnelio.esearch.activity.ChannelSelectActivity;
import com.welnelio.esearch.activity.CitySelectActivity;
import com.welnelio.esearch.activity.FeedBackActivity;
import com.welnelio.esearch.activity.FollowActivity;
import com.welnelio.esearch.activity.GanSuRecruitActivity;
import com.welnelio.esearch.activity.HomeActivity;
import com.welnelio.esearch.activity.HomeNewActivity;
import com.welnelio.esearch.activity.HomeNewTempActivity;
import com.welnelio.esearch.activity.IntroduceVersionActivity;
import com.welnelio.esearch.activity.MainActivity;
import com.welnelio.esearch.activity.ScoreActivity;
import com.welnelio.esearch.activity.SecondCategoryActivity;
import com.welnelio.esearch.activity.WebViewActivity;
import com.welnelio.esearch.model.ChannelModel;
import com.welnelio.esearch.model.FirstCategoryModel;
import com.welnelio.esearch.provider.SearchProvider;
import com.welnelio.esearch.utils.data.SharedUtil;
import com.welnelio.esearch.view.banner.BannerPagerAdapter;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParser;

/** N2 city select, N3 home, N17 the other two home screens, N18 search intents and suggestions. */
@RunWith(RobolectricTestRunner.class)
public class NewHomeTest {
	/**
	 * Prefix of the URLs that the loaded banners and recommendations are expected to carry: the
	 * loopback host and port 18114, where the served pages live.
	 */
	private static final String WEB = "http://127.0.0.1:18114/web/";
	/**
	 * Cast to MyApplication so tests can read getChannelList, the channel list the app holds for
	 * the current city.
	 */
	private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Runs before every test, so each one begins with the server answering. A test that stops
		// it must start it again with the same argument before anything else loads.
		App.server("2.6.1.0");
	}

	@AfterClass
	public static void tearDown() {
		// Static and class-wide, so this stops whichever server was started last, including one a
		// test restarted.
		App.stopServer();
	}

	/** The start in 兰州市, past its guide. */
	private static MainActivity start() {
		// These coordinates go with 兰州市, a city the server has data for, unlike 成都市 in the
		// unknown-city test.
		App.locatedIn("兰州市", 36.061, 103.834);
		MainActivity main = App.startNew(true);
		// help_start leaves the guide. MainActivity then starts a home or the city picker,
		// depending on the located city.
		main.findViewById(R.id.help_start).performClick();
		return main;
	}

	/** HomeNewActivity as the start opens it, once the server's recommendations are shown. */
	private static ActivityController<HomeNewActivity> home() {
		// getNextStartedActivity removes the intent from the shadow's queue, so a later call in
		// the same test sees only newer starts.
		Intent next = shadowOf(start()).getNextStartedActivity();
		assertEquals(HomeNewActivity.class.getName(), next.getComponent().getClassName());
		// setup() takes the activity through create, start and resume with the intent MainActivity
		// sent, so the home gets the same extras it would in the app.
		ActivityController<HomeNewActivity> c = Robolectric.buildActivity(HomeNewActivity.class, next).setup();
		// The banner pager turning visible is the sign that the recommendations came back. Without
		// this wait, tests would read empty views.
		Wait.until("the recommendations", () -> c.get().findViewById(R.id.banner_pager).getVisibility() == View.VISIBLE);
		return c;
	}

	/**
	 * Asserts the class of the next started activity and returns one extra as text. String.valueOf
	 * lets numeric and string extras both compare against strings, and a null key skips the read
	 * for screens whose extras the test ignores. Each call consumes one intent, so the calls must
	 * follow the order of the taps.
	 */
	private static String next(Activity from, Class<?> cls, String key) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return key == null ? null : String.valueOf(next.getExtras().get(key));
	}

	/**
	 * Collects ids so tests can check membership with contains, for example whether 兰州市's
	 * "62010020" is gone after the switch to 上海市.
	 */
	private static List<String> channelIds(List<ChannelModel> channels) {
		List<String> ids = new ArrayList<String>();
		for (ChannelModel c : channels) {
			ids.add(c.getId());
		}
		return ids;
	}

	private static void key(Activity a, int code) {
		// Down and up share one timestamp. Idling the main looper afterwards runs whatever the key
		// posted before the test checks the result.
		long t = SystemClock.uptimeMillis();
		a.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0));
		a.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_UP, code, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The banner page on show, or null before the pager is laid out. */
	private static ImageView shownPage(ViewPager pager) {
		// A ViewPager places each page at its own left offset and scrolls to show one, so the page
		// on screen is the child whose left equals scrollX. Before layout no child matches, and
		// the loop falls through to null.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return (ImageView) pager.getChildAt(i);
			}
		}
		return null;
	}

	/** Opens the city screen with the home's button and picks the city list's row. */
	private static void pickCity(Activity home, int button, int row) {
		// performClick starts the picker for a result. The request is read back so that
		// receiveResult can hand the picker's result to the home as the system would.
		home.findViewById(button).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
		CitySelectActivity city = Robolectric.buildActivity(CitySelectActivity.class, pick.intent).setup().get();
		// Tapping a row finishes the picker and sets its result intent, which receiveResult below
		// delivers with RESULT_OK.
		App.tap((ListView) city.findViewById(R.id.city_list), row);
		shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(city).getResultIntent());
	}

	/** Waits until the banner page on show has its picture from the server. */
	private static void bannerLoaded(ViewPager pager) {
		// shownPage is called twice so that a null page before layout fails the condition instead
		// of throwing. The drawable appears once the picture has downloaded.
		Wait.until("the banner picture", () -> shownPage(pager) != null && shownPage(pager).getDrawable() != null);
	}

	@Test
	public void cityPickFromHomeReloadsItsChannels() {
		HomeNewActivity home = home().get();
		// "62010020" is one of 兰州市's channels; the later assertFalse checks that it is gone.
		assertTrue(channelIds(app.getChannelList()).contains("62010020"));
		View dots = home.findViewById(R.id.banner_indicator);
		// The indicator's width stands for its dot count. It is read now, with 兰州市's three
		// banners, to compare after the switch.
		int threeDots = dots.getWidth();
		home.findViewById(R.id.rl_city).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
		// The request code is the view id R.id.home_city. receiveResult finds the request through
		// pick.intent, so the result comes back under this code.
		assertEquals(R.id.home_city, pick.requestCode);
		CitySelectActivity city = Robolectric.buildActivity(CitySelectActivity.class, pick.intent).setup().get();

		ListView list = (ListView) city.findViewById(R.id.city_list);
		// Rows 0 to 4 are the located city plus the hot cities under the 热门城市 header at row 1.
		// Rows 5 to 10 run alphabetically, from 北京市 under B to 天水市 under T.
		assertEquals(asList("兰州市", "兰州市", "上海市", "北京市", "广州市", "北京市", "白银市", "广州市", "兰州市", "上海市", "天水市"),
				App.rows(list, R.id.city_list_item_name));
		assertEquals("热门城市", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.city_list_item_title)).getText().toString());
		// the side bar's "G" (the 8th of #, A..Z) moves the list to 广州市
		View bar = city.findViewById(R.id.city_sideBar);
		// The bar holds 27 equal letters, # then A to Z, so G is index 7 and 7.5 / 27 of the
		// height is the middle of its slot. With a 540-pixel bar, that is y = 150.
		float y = bar.getHeight() * 7.5f / 27;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// Row 7 is the first row under G: the alphabetical 广州市, not the hot-city one at row 4.
		assertEquals(7, list.getSelectedItemPosition());

		TextView search = (TextView) city.findViewById(R.id.search_txt);
		// Setting the text shows search_part. "b" matches 北京市 and 白银市.
		search.setText("b");
		ListView found = (ListView) city.findViewById(R.id.city_search_list);
		assertEquals(View.VISIBLE, city.findViewById(R.id.search_part).getVisibility());
		assertEquals(asList("北京市", "白银市"), App.rows(found, R.id.city_search_item_name));
		// "SH" in capitals still matches 上海市, which becomes row 0 of the same result list.
		search.setText("SH");
		App.tap(found, 0);
		assertTrue(city.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(city).getResultCode());

		shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(city).getResultIntent());
		// Each wait polls its own sign of 上海市's data: the channel id 3101010 in the app's list and
		// the first tile's title. Both are needed because the loads finish after receiveResult
		// returns.
		Wait.until("上海市's channels", () -> channelIds(app.getChannelList()).contains("3101010"));
		Wait.until("上海市's recommendations", () -> "总工会".equals(App.text(home, R.id.tv_recommend_title_first)));
		assertEquals("上海市", App.text(home, R.id.tv_city));
		assertFalse(channelIds(app.getChannelList()).contains("62010020"));
		// the banner pages now hold 上海市's two banners, and the indicator two dots
		shadowOf(Looper.getMainLooper()).idle();
		// Fewer banners shrink the indicator, so its width drops below the three-dot value read
		// earlier.
		assertTrue(dots.getWidth() < threeDots);
		ViewPager banner = (ViewPager) home.findViewById(R.id.banner_pager);
		// Stepping back one page without animation and then idling lays out the neighbouring
		// banner, which for 上海市 is the one linking to shanghai_union.html.
		banner.setCurrentItem(banner.getCurrentItem() - 1, false);
		shadowOf(Looper.getMainLooper()).idle();
		shownPage(banner).performClick();
		assertEquals(WEB + "shanghai_union.html", next(home, WebViewActivity.class, "url"));
	}

	@Test
	public void cityWithOneBannerHidesTheIndicator() {
		HomeNewActivity home = home().get();
		assertEquals(View.VISIBLE, home.findViewById(R.id.banner_indicator).getVisibility());
		// Row 6 of the city list is 白银市, whose data has a single banner.
		pickCity(home, R.id.rl_city, 6);
		BannerPagerAdapter banners = (BannerPagerAdapter) ((ViewPager) home.findViewById(R.id.banner_pager)).getAdapter();
		// When getRealCount reaches 1, 白银市's data has arrived and the indicator can be checked.
		Wait.until("白银市's one banner", () -> banners.getRealCount() == 1);
		assertEquals(View.GONE, home.findViewById(R.id.banner_indicator).getVisibility());
	}

	@Test
	public void startInUnknownCityPickOpensHomeOfPickedCity() {
		App.locatedIn("成都市", 30.66, 104.06);
		// Here help_start leads to the city picker instead of a home, and the picker shows no back
		// button.
		MainActivity main = App.startNew(false);
		main.findViewById(R.id.help_start).performClick();
		CitySelectActivity city = App.open(main, CitySelectActivity.class);
		assertEquals(View.GONE, city.findViewById(R.id.btn_back).getVisibility());
		ListView list = (ListView) city.findViewById(R.id.city_list);
		// Row 0 carries the failed-location text. Tapping it only shows a toast and leaves the
		// picker open.
		assertEquals("定位失败", App.rows(list, R.id.city_list_item_name).get(0));
		App.tap(list, 0);
		assertEquals("暂无定位信息", ShadowToast.getTextOfLatestToast());
		assertFalse(city.isFinishing());
		// Row 2 is the hot-city 上海市. The picker finishes and starts a new home rather than
		// returning a result.
		App.tap(list, 2);
		assertTrue(city.isFinishing());
		HomeNewActivity home = App.open(city, HomeNewActivity.class);
		assertEquals("上海市", App.text(home, R.id.tv_city));
		Wait.until("上海市's recommendations", () -> "总工会".equals(App.text(home, R.id.tv_recommend_title_first)));
		assertTrue(channelIds(app.getChannelList()).contains("3101010"));
	}

	/** Waits for the dialog that offers to load again after a failed load. */
	private static Dialog retryDialog() {
		// Requiring dialog_msg separates the retry dialog from other dialogs, and isShowing skips
		// one that was already dismissed.
		Wait.until("the retry dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg) != null);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("加载失败，是否重新加载", ((TextView) d.findViewById(R.id.dialog_msg)).getText().toString());
		return d;
	}

	@Test
	public void failedHomeLoadsOfferARetryThatLoads() {
		MainActivity main = start();
		// Stopping the server before the home opens makes its first load fail.
		App.stopServer();
		HomeNewActivity home = App.open(main, HomeNewActivity.class);
		Dialog failed = retryDialog();
		// The server must be back before the confirm click, since that click starts the second
		// load.
		App.server("2.6.1.0");
		failed.findViewById(R.id.dialog_confirm).performClick();
		Wait.until("the recommendations", () -> "黄河风情游".equals(App.text(home, R.id.tv_recommend_title_first)));

		home.findViewById(R.id.rl_city).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
		CitySelectActivity city = Robolectric.buildActivity(CitySelectActivity.class, pick.intent).setup().get();
		App.tap((ListView) city.findViewById(R.id.city_list), 2);
		// This time the failing load is the city switch, so the retry dialog also covers loads
		// that follow a pick.
		App.stopServer();
		shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(city).getResultIntent());
		failed = retryDialog();
		App.server("2.6.1.0");
		failed.findViewById(R.id.dialog_confirm).performClick();
		Wait.until("上海市's recommendations", () -> "总工会".equals(App.text(home, R.id.tv_recommend_title_first)));
	}

	@Test
	public void homeShowsRecommendationsAndGridsAndRoutesTaps() {
		HomeNewActivity home = home().get();
		// The four tiles show the first four recommendations. The old home's list in a later test
		// shows the same items plus two more.
		assertEquals(asList("黄河风情游", "酒店", "爱车", "新版本介绍"), asList(App.text(home, R.id.tv_recommend_title_first),
				App.text(home, R.id.tv_recommend_title_second), App.text(home, R.id.tv_recommend_title_third),
				App.text(home, R.id.tv_recommend_title_forth)));
		assertEquals("中山桥、白塔山一日游", App.text(home, R.id.tv_recommend_content_first));
		home.findViewById(R.id.rl_recommend_first).performClick();
		Intent web = shadowOf(home).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		// The first recommendation is a web link, so it opens WebViewActivity with its url and
		// title. The second is a channel and opens ChannelListActivity by id.
		assertEquals(WEB + "yellow_river.html", web.getStringExtra("url"));
		assertEquals("黄河风情游", web.getStringExtra("title"));
		home.findViewById(R.id.rl_recommend_second).performClick();
		assertEquals("62010002", next(home, ChannelListActivity.class, "id"));

		ViewPager banner = (ViewPager) home.findViewById(R.id.banner_pager);
		assertEquals(View.VISIBLE, home.findViewById(R.id.banner_indicator).getVisibility());
		bannerLoaded(banner);
		// The first banner links to a page. Two pages on, at getCurrentItem() + 2, a banner links
		// to channel 62010001 instead.
		shownPage(banner).performClick();
		assertEquals(WEB + "food_festival.html", next(home, WebViewActivity.class, "url"));
		banner.setCurrentItem(banner.getCurrentItem() + 2, false);
		shadowOf(Looper.getMainLooper()).idle();
		shownPage(banner).performClick();
		assertEquals("62010001", next(home, ChannelListActivity.class, "id"));

		AdapterView<?> nearby = (AdapterView<?>) home.findViewById(R.id.gv_nearby);
		// Eight tiles: seven keywords, then 全部分类 at index 7, which opens the channel chooser
		// instead of a search.
		assertEquals(asList("银行", "营业厅", "医院", "4s店", "加油站", "停车场", "电影院", "全部分类"), App.rows(nearby, R.id.tv_name));
		App.tap(nearby, 5);
		Intent search = shadowOf(home).getNextStartedActivity();
		assertEquals("停车场", search.getStringExtra("keyWord"));
		// Passing true as the default means a missing extra fails the check. Grid taps send
		// is_search false, unlike the search intent in the last test.
		assertFalse(search.getBooleanExtra("is_search", true));
		App.tap(nearby, 7);
		next(home, ChannelSelectActivity.class, null);

		AdapterView<?> book = (AdapterView<?>) home.findViewById(R.id.gv_number_group);
		// The number book loads separately from the recommendations, so its grid stays empty until
		// the count turns positive.
		Wait.until("the number book", () -> book.getAdapter().getCount() > 0);
		assertEquals(asList("银行", "通信", "快递", "航空"), App.rows(book, R.id.tv_name));
		App.tap(book, 1);
		Intent second = shadowOf(home).getNextStartedActivity();
		assertEquals(SecondCategoryActivity.class.getName(), second.getComponent().getClassName());
		// The tapped category travels whole as a Serializable model, not as an id.
		assertEquals("通信", ((FirstCategoryModel) second.getSerializableExtra("model")).getName());
	}

	@Test
	public void menuOpensClosesAndEachEntryOpensItsScreen() {
		HomeNewActivity home = home().get();
		View follow = home.findViewById(R.id.menu_follow);
		assertFalse(follow.isShown());
		home.findViewById(R.id.iv_menu).performClick();
		assertTrue(follow.isShown());
		// With the menu open, back only closes it. The second back shows the exit toast naming the
		// app, and the home still keeps running.
		key(home, KeyEvent.KEYCODE_BACK);
		assertFalse(follow.isShown());
		assertFalse(home.isFinishing());
		key(home, KeyEvent.KEYCODE_BACK);
		assertEquals("再按一次退出" + home.getString(R.string.app_name), ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());

		// The menu key opens the same menu as iv_menu.
		key(home, KeyEvent.KEYCODE_MENU);
		assertTrue(follow.isShown());
		// items and screens pair by index, five of each, and every click must start exactly the
		// paired screen.
		int[] items = { R.id.menu_follow, R.id.menu_score, R.id.menu_guide, R.id.menu_feedback, R.id.menu_about };
		Class<?>[] screens = { FollowActivity.class, ScoreActivity.class, IntroduceVersionActivity.class,
				FeedBackActivity.class, AboutUsActivity.class };
		for (int i = 0; i < items.length; i++) {
			home.findViewById(items[i]).performClick();
			next(home, screens[i], null);
		}
		// These three entries start no screen. Two only show a toast, and share opens a dialog
		// with a close button and hides the menu.
		home.findViewById(R.id.menu_clean).performClick();
		assertEquals("清理完成", ShadowToast.getTextOfLatestToast());
		home.findViewById(R.id.menu_evaluat).performClick();
		assertEquals("请先下载软件市场", ShadowToast.getTextOfLatestToast());
		home.findViewById(R.id.menu_share).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		assertNotNull(share.findViewById(R.id.share_close));
		assertFalse(follow.isShown());
		home.findViewById(R.id.menu_apdate).performClick();
		Dialog checking = ShadowDialog.getLatestDialog();
		// The update check opens its own dialog, separate from the share dialog.
		assertNotSame(share, checking);
		assertTrue(checking.isShowing());
		// the check ends within the test, so its result reaches no later one
		Wait.until("the update check", () -> !checking.isShowing());
	}

	@Test
	public void cityScreenKeyOpensOldHomeThatShowsAndRoutesLikeHome() {
		HomeNewActivity newHome = home().get();
		newHome.findViewById(R.id.rl_city).performClick();
		CitySelectActivity city = Robolectric.buildActivity(CitySelectActivity.class,
				shadowOf(newHome).getNextStartedActivity()).setup().get();
		// Back on a picker opened from the new home finishes the picker and starts the old
		// HomeActivity.
		key(city, KeyEvent.KEYCODE_BACK);
		assertTrue(city.isFinishing());
		Intent next = shadowOf(city).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, next).setup();
		HomeActivity home = c.get();
		ListView recommend = (ListView) home.findViewById(R.id.jrtj_list);
		Wait.until("the recommendations", () -> recommend.getAdapter() != null);
		assertEquals("兰州市", App.text(home, R.id.city_txt));
		// The old home lists six recommendations, two more than the new home's four tiles, and its
		// pager holds three banners.
		assertEquals(asList("黄河风情游", "酒店", "爱车", "新版本介绍", "医疗保健", "购物"), App.rows(recommend, R.id.jrtj_list_i_title));
		assertEquals(3, ((ViewPager) home.findViewById(R.id.jrtj_view_pager)).getAdapter().getCount());
		ListView channels = (ListView) home.findViewById(R.id.home_class_list);
		assertEquals(asList("美食", "酒店", "休闲娱乐", "生活服务", "医疗保健", "爱车", "招聘", "交易"),
				App.rows(channels, R.id.class_list_i_name));
		AdapterView<?> grid = (AdapterView<?>) home.findViewById(R.id.category_grid);
		Wait.until("the number book", () -> grid.getAdapter() != null);
		assertEquals(asList("银行", "通信", "快递", "航空"), App.rows(grid, R.id.tv_name));

		App.tap(recommend, 5);
		// Row 5, 购物, is a channel recommendation and opens its list by id.
		assertEquals("62010007", next(home, ChannelListActivity.class, "id"));
		App.tap(channels, 6);
		// Row 6, 招聘, has its own screen, GanSuRecruitActivity, keyed by ChannelId. Other channels,
		// such as row 0, pass the whole ChannelModel.
		assertEquals("62010020", next(home, GanSuRecruitActivity.class, "ChannelId"));
		App.tap(channels, 0);
		assertEquals("美食", ((ChannelModel) shadowOf(home).getNextStartedActivity().getSerializableExtra("model")).getName());
		App.tap(grid, 0);
		next(home, SecondCategoryActivity.class, null);
		home.findViewById(R.id.home_menu).performClick();
		assertTrue(home.findViewById(R.id.menu_guide).isShown());
		home.findViewById(R.id.menu_guide).performClick();
		next(home, IntroduceVersionActivity.class, null);

		// The old home handles search intents through newIntent like the new home does, trimming
		// the spaces around the query.
		c.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, " 加油站 "));
		assertEquals("加油站", next(home, ChannelListActivity.class, "keyWord"));
		c.pause().stop().destroy(); // stops its pager timer
	}

	private static String tjTitle(ListView list, int i) {
		// getView with a null convertView builds a fresh row, so the title can be read at any
		// position whether or not the list has laid it out.
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.jrtj_list_i_title)).getText().toString();
	}

	@Test
	public void oldHomeOfCityWithoutRecommendationsThenAnotherCity() {
		// home() is called only for its side effects: it runs the start and waits for 兰州市's
		// recommendations before the city code changes.
		home();
		SharedUtil.setCityCode(app, "110100"); // 北京市, which has no recommendations
		// Built with no intent right after the city code was stored, so the list it shows is the
		// one expected for 北京市.
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = c.get();
		ListView recommend = (ListView) home.findViewById(R.id.jrtj_list);
		ViewPager pager = (ViewPager) home.findViewById(R.id.jrtj_view_pager);
		Wait.until("the recommendations", () -> recommend.getAdapter() != null);
		// the one channel row, padded with two placeholder rows
		assertEquals(3, recommend.getAdapter().getCount());
		assertEquals("购物", tjTitle(recommend, 0));
		// The two placeholder rows must come back as separate views.
		assertNotSame(recommend.getAdapter().getView(1, null, recommend), recommend.getAdapter().getView(2, null, recommend));
		// An empty pager means 北京市 has no banners.
		assertEquals(0, pager.getAdapter().getCount());

		pickCity(home, R.id.home_city, 2);
		Wait.until("上海市's recommendations", () -> "总工会".equals(tjTitle(recommend, 0)));
		// 上海市 gives five rows with no padding, and two pager pages for its two banners.
		assertEquals(5, recommend.getAdapter().getCount());
		assertEquals(asList("总工会", "酒店", "便民服务指南", "医疗保健", "总工会"), App.rows(recommend, R.id.jrtj_list_i_title));
		assertEquals(2, pager.getAdapter().getCount());
		c.pause().stop().destroy();
	}

	@Test
	public void tempHomeCityPickShowsThatCitysBanners() {
		start();
		// Built without an intent after start, the temp home is expected to load the same 兰州市 data
		// as the new home.
		HomeNewTempActivity home = Robolectric.buildActivity(HomeNewTempActivity.class).setup().get();
		ViewPager banner = (ViewPager) home.findViewById(R.id.banner_pager);
		bannerLoaded(banner);
		pickCity(home, R.id.rl_city, 2);
		Wait.until("上海市's recommendations", () -> "总工会".equals(App.text(home, R.id.tv_recommend_title_first)));
		// As on the new home, the page before the current one is 上海市's banner linking to
		// shanghai_union.html.
		banner.setCurrentItem(banner.getCurrentItem() - 1, false);
		shadowOf(Looper.getMainLooper()).idle();
		shownPage(banner).performClick();
		assertEquals(WEB + "shanghai_union.html", next(home, WebViewActivity.class, "url"));
	}

	@Test
	public void tempHomeShowsServerAndBookDataAndRoutesLikeHome() {
		start();
		HomeNewTempActivity home = Robolectric.buildActivity(HomeNewTempActivity.class).setup().get();
		Wait.until("the recommendations", () -> "黄河风情游".equals(App.text(home, R.id.tv_recommend_title_first)));
		assertEquals("新版本介绍", App.text(home, R.id.tv_recommend_title_forth));
		bannerLoaded((ViewPager) home.findViewById(R.id.banner_pager));
		AdapterView<?> book = (AdapterView<?>) home.findViewById(R.id.gv_number_group);
		Wait.until("the number book", () -> book.getAdapter().getCount() > 0);
		assertEquals(asList("银行", "通信", "快递", "航空"), App.rows(book, R.id.tv_name));
		home.findViewById(R.id.rl_recommend_forth).performClick();
		assertEquals(WEB + "new_version.html", next(home, WebViewActivity.class, "url"));
		// Nearby tile 0 is 银行, and the started list carries it as keyWord.
		App.tap((AdapterView<?>) home.findViewById(R.id.gv_nearby), 0);
		assertEquals("银行", next(home, ChannelListActivity.class, "keyWord"));
		home.findViewById(R.id.iv_menu).performClick();
		key(home, KeyEvent.KEYCODE_BACK);
		assertFalse(home.findViewById(R.id.menu_score).isShown());
		assertFalse(home.isFinishing());
		home.findViewById(R.id.iv_menu).performClick();
		home.findViewById(R.id.menu_score).performClick();
		next(home, ScoreActivity.class, null);
	}

	@Test
	public void searchIntentOnHomeOpensKeywordListAndProviderGivesSuggestions() throws Exception {
		// Registers SearchProvider under its authority so that the content resolver queries below
		// reach it.
		Robolectric.setupContentProvider(SearchProvider.class, SearchProvider.AUTHORITY);
		ActivityController<HomeNewActivity> c = home();
		// " 医院 " arrives with spaces and leaves trimmed, with is_search true, unlike the false
		// that grid taps send.
		c.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, " 医院 "));
		Intent list = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(ChannelListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("医院", list.getStringExtra("keyWord"));
		assertTrue(list.getBooleanExtra("is_search", false));

		Context ctx = RuntimeEnvironment.getApplication();
		PackageManager pm = ctx.getPackageManager();
		// All three homes must be singleTop, so a search delivered while one is on top goes to
		// that instance's onNewIntent. Each must also name R.xml.searchable as its searchable
		// meta-data.
		for (Class<?> cls : new Class<?>[] { HomeActivity.class, HomeNewActivity.class, HomeNewTempActivity.class }) {
			ActivityInfo info = pm.getActivityInfo(new ComponentName(ctx, cls), PackageManager.GET_META_DATA);
			assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, info.launchMode);
			assertEquals(R.xml.searchable, info.metaData.getInt("android.app.searchable"));
		}
		// The package manager must resolve the authority to SearchProvider, as a system lookup
		// would.
		assertEquals(SearchProvider.class.getName(), pm.resolveContentProvider(SearchProvider.AUTHORITY, 0).name);
		String authority = null;
		XmlResourceParser xml = ctx.getResources().getXml(R.xml.searchable);
		// Walks the whole XML; if more than one searchable tag appeared, the last one's authority
		// would be kept.
		while (xml.next() != XmlPullParser.END_DOCUMENT) {
			if (xml.getEventType() == XmlPullParser.START_TAG && "searchable".equals(xml.getName())) {
				authority = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "searchSuggestAuthority");
			}
		}
		assertEquals(SearchProvider.AUTHORITY, authority);

		Uri suggest = Uri.parse("content://" + authority + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
		Wait.until("the suggestion", () -> {
			// The query passes " ?" as selection and "医" as its argument. try-with-resources
			// closes each attempt's cursor before Wait.until retries.
			try (Cursor cursor = ctx.getContentResolver().query(suggest, null, " ?", new String[] { "医" }, null)) {
				// For the partial input 医, the first row's SUGGEST_COLUMN_TEXT_1 must read 医院.
				return cursor.moveToFirst()
						&& "医院".equals(cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
			}
		});
	}
}
