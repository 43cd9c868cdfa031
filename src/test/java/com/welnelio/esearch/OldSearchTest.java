/*
 * Robolectric tests of searching from home. They cover keyword results with paging, the no-result
 * and blank-keyword cases, offline behaviour, hot category icons, choosing a city (hot list,
 * province list, a city kept across starts) and search history. setUp starts the stub server
 * before each test, and each test builds its own home with App.home; the server is stopped once
 * after the class. City choice is split across two helpers: pickCity clicks the city on home and
 * opens the picker. cityChosen then checks the picker's result and hands it back to home with
 * receiveResult, because the test drives the two activities separately.
 */
package com.welnelio.esearch;

import static com.welnelio.esearch.App.alert;
import static com.welnelio.esearch.App.press;
import static com.welnelio.esearch.App.rows;
import static com.welnelio.esearch.App.search;
import static com.welnelio.esearch.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.welnelio.esearch.model.SearchParams;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 查号 O2 (keyword search and pages), O3 (hot categories), O4 (city), O5 (history). */
@RunWith(RobolectricTestRunner.class)
public class OldSearchTest {

	@AfterClass
	public static void tearDownClass() {
		// Runs once after every test of the class has finished.
		App.stopServer();
	}

	@Before
	public void setUp() {
		// Only the server is prepared here; each test builds its own home, so tests about a saved
		// city or a first start can control how home is created.
		App.server("2.6.0.9");
	}

	/** O2: 酒店 in 上海市 has 10 businesses, shown 8 a page. */
	@Test
	public void keywordSearchShowsCountAndPages() {
		LauncherActivity home = App.home();
		search(home, "酒店");
		NumberListActivity list = App.waitOpen(home, NumberListActivity.class);
		assertEquals("在 上海市 搜索 [酒店] 的结果", text(list, R.id.title));
		// 10 businesses shown 8 to a page give 2 pages: page 1 holds 8 rows and page 2 holds the
		// last 2.
		assertEquals("约10条", text(list, R.id.total_num));
		assertEquals("1/2", text(list, R.id.page_num_text));
		ListView rows = list.findViewById(R.id.list);
		assertEquals(8, rows.getAdapter().getCount());
		assertEquals("外滩江景酒店", rows(rows, R.id.name).get(0));
		assertEquals("021-63210001", rows(rows, R.id.call).get(0));
		// On the first page the previous button is hidden (INVISIBLE), not just disabled.
		assertEquals(View.INVISIBLE, list.findViewById(R.id.pre_page_btn).getVisibility());

		list.findViewById(R.id.next_page_btn).performClick();
		// The next page loads in the background, so the test waits for the page label before
		// checking the rows.
		Wait.until("page 2", () -> text(list, R.id.page_num_text).equals("2/2"));
		assertEquals(Arrays.asList("豫园精品酒店", "五角场商务酒店"), rows(rows, R.id.name));
		// On the last page the next button is hidden and the previous button is shown.
		assertEquals(View.INVISIBLE, list.findViewById(R.id.next_page_btn).getVisibility());
		assertEquals(View.VISIBLE, list.findViewById(R.id.pre_page_btn).getVisibility());

		list.findViewById(R.id.pre_page_btn).performClick();
		Wait.until("page 1", () -> text(list, R.id.page_num_text).equals("1/2"));
		assertEquals("外滩江景酒店", rows(rows, R.id.name).get(0));
	}

	/** O2: no business found → a dialog whose second button opens the clue screen. */
	@Test
	public void noResultOffersTheClueScreen() {
		LauncherActivity home = App.home();
		search(home, "火星");
		// The negative button of the no-result dialog is the clue button. It starts
		// UserClueActivity with the search's parameters as the "search" extra.
		press(alert("没有找到相关结果。您可以提供线索，帮助我们完善号码信息。"), AlertDialog.BUTTON_NEGATIVE);
		Intent clue = shadowOf(home).getNextStartedActivity();
		assertEquals(UserClueActivity.class.getName(), clue.getComponent().getClassName());
		SearchParams params = (SearchParams) clue.getSerializableExtra("search");
		// 021 is the city code that goes with the default 上海市, and content is the keyword exactly
		// as typed.
		assertEquals("021", params.cityCode);
		assertEquals("火星", params.content);
	}

	@Test
	public void blankKeywordIsRefused() {
		LauncherActivity home = App.home();
		// A keyword made only of spaces counts as blank: it gives a toast, no dialog and no new
		// activity.
		search(home, "  ");
		assertEquals("请输入合法的搜索关键词", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(home).peekNextStartedActivity());
	}

	/** Offline: home says so at start, and a search gives the same dialog instead of results. */
	@Test
	public void offlineHomeAndSearchShowTheNetworkDialog() {
		// The device goes offline before home is built, so home shows the network dialog as soon
		// as it starts.
		App.offline();
		LauncherActivity home = App.home();
		press(alert("网络不可用，请检查网络设置后再试。"), AlertDialog.BUTTON_POSITIVE);
		search(home, "酒店");
		// The search shows the same dialog again instead of opening results.
		AlertDialog again = alert("网络不可用，请检查网络设置后再试。");
		assertTrue(again.isShowing());
		assertNull(shadowOf(home).peekNextStartedActivity());
	}

	@Test
	public void offlinePageChangeKeepsThePage() {
		LauncherActivity home = App.home();
		search(home, "酒店");
		NumberListActivity list = App.waitOpen(home, NumberListActivity.class);
		// The device goes offline only after page 1 has loaded. Pressing next then shows the
		// dialog, and both the label and the rows stay on page 1.
		App.offline();
		list.findViewById(R.id.next_page_btn).performClick();
		alert("网络不可用，请检查网络设置后再试。");
		assertEquals("1/2", text(list, R.id.page_num_text));
		assertEquals("外滩江景酒店", rows(list.findViewById(R.id.list), R.id.name).get(0));
	}

	/** O3: the first hot icon is 川菜; a tap searches it. */
	@Test
	public void hotCategoryIconSearchesItsWord() {
		LauncherActivity home = App.home();
		// Hot icon 1 is labelled 川菜. Tapping it puts the word into the edit box and searches for
		// it.
		assertEquals("川菜", text(home, R.id.text_1));
		home.findViewById(R.id.img_1).performClick();
		NumberListActivity list = App.waitOpen(home, NumberListActivity.class);
		assertEquals("川菜", text(home, R.id.content_edit));
		assertEquals("约2条", text(list, R.id.total_num));
		// 2 results fit on one page, so the label reads 1/1 and the next button is hidden.
		assertEquals("1/1", text(list, R.id.page_num_text));
		assertEquals(Arrays.asList("蜀香川菜馆", "巴山川菜酒楼"), rows(list.findViewById(R.id.list), R.id.name));
		assertEquals(View.INVISIBLE, list.findViewById(R.id.next_page_btn).getVisibility());
	}

	/** O4: a hot city comes back to home, which shows it and searches by its code. */
	@Test
	public void hotCityIsShownAndSearched() {
		LauncherActivity home = App.home();
		ChangeCityActivity cities = pickCity(home);
		ListView hot = cities.findViewById(R.id.hot_city_list);
		// The first hot city is 北京市, and tapping it picks that city.
		assertEquals("北京市", rows(hot, R.id.city).get(0));
		App.tap(hot, 0);
		cityChosen(home, cities, "北京市");

		assertEquals("北京市", text(home, R.id.city_text));
		search(home, "酒店");
		NumberListActivity list = App.waitOpen(home, NumberListActivity.class);
		// The title uses the chosen city, and the rows are that city's results.
		assertEquals("在 北京市 搜索 [酒店] 的结果", text(list, R.id.title));
		assertEquals(Arrays.asList("王府井大酒店", "前门快捷酒店", "中关村商务酒店"),
				rows(list.findViewById(R.id.list), R.id.name));
	}

	/** O4: the all-city tab lists provinces; a province with cities opens to them. */
	@Test
	public void provinceOpensToItsCities() {
		LauncherActivity home = App.home();
		ChangeCityActivity cities = pickCity(home);
		// The all-city tab hides the hot list and shows the province list, which has 11 groups.
		cities.findViewById(R.id.all_city_btn).performClick();
		ExpandableListView all = cities.findViewById(R.id.province_list);
		assertEquals(View.VISIBLE, all.getVisibility());
		assertEquals(View.GONE, cities.findViewById(R.id.hot_city_list).getVisibility());
		assertEquals(11, all.getExpandableListAdapter().getGroupCount());

		// Group 4 is 广东省, which has cities. Tapping it expands the group and leaves the picker
		// open.
		App.tap(all, 4);
		assertTrue(all.isGroupExpanded(4));
		assertFalse(cities.isFinishing());
		// With group 4 expanded, the flat rows are groups 0 to 4 followed by its children, so flat
		// position 5 is 广州市.
		assertEquals(Arrays.asList("北京市", "上海市", "天津市", "重庆市", "广东省", "广州市", "深圳市"),
				rows(all, R.id.city).subList(0, 7));
		App.tap(all, 5);
		cityChosen(home, cities, "广州市");
		assertEquals("广州市", text(home, R.id.city_text));
	}

	/** A province without cities (天津市) is itself the city. */
	@Test
	public void provinceWithoutCitiesIsPicked() {
		LauncherActivity home = App.home();
		ChangeCityActivity cities = pickCity(home);
		cities.findViewById(R.id.all_city_btn).performClick();
		// Group 2, 天津市, has no children, so tapping it picks it and finishes the picker.
		App.tap(cities.findViewById(R.id.province_list), 2);
		cityChosen(home, cities, "天津市");
	}

	/** The chosen city is saved when home stops and shown by the next home. */
	@Test
	public void chosenCityIsKeptForTheNextStart() {
		// Start goes through the splash so that home receives the intent the splash builds; the
		// second home below is started with the same intent.
		LauncherWait splash = Robolectric.buildActivity(LauncherWait.class).setup().get();
		// The splash starts home only after its own work ends, so the test waits until it has
		// started an activity.
		Wait.until("home", () -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent start = shadowOf(splash).getNextStartedActivity();
		ActivityController<LauncherActivity> home = Robolectric
				.buildActivity(LauncherActivity.class, start).setup();
		ChangeCityActivity cities = pickCity(home.get());
		App.tap(cities.findViewById(R.id.hot_city_list), 0);
		cityChosen(home.get(), cities, "北京市");
		// Home is taken through pause, stop and destroy, and the city is saved during these steps;
		// a new home built from the same intent must then show 北京市.
		home.pause().stop().destroy();

		LauncherActivity next = Robolectric.buildActivity(LauncherActivity.class, start).setup().get();
		assertEquals("北京市", text(next, R.id.city_text));
	}

	/** O5: history lists newest first without repeats; a tap runs it again; 清除列表 clears it. */
	@Test
	public void historyRerunsAndClears() {
		LauncherActivity home = App.home();
		// 酒店 is searched twice, but the history keeps one entry for it with the newest first, so
		// the list below is 酒店, then 川菜.
		for (String keyword : new String[] { "酒店", "川菜", "酒店" }) {
			search(home, keyword);
			App.waitOpen(home, NumberListActivity.class);
		}
		home.findViewById(R.id.history_btn).performClick();
		AlertDialog history = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("搜索历史", shadowOf(history).getTitle());
		assertEquals(Arrays.asList("上海市 - 酒店", "上海市 - 川菜"), Arrays.asList(shadowOf(history).getItems()));

		// Tapping item 1 runs 川菜 again: it refills the edit box and opens its 2 results.
		shadowOf(history).clickOnItem(1);
		NumberListActivity list = App.waitOpen(home, NumberListActivity.class);
		assertEquals("川菜", text(home, R.id.content_edit));
		assertEquals("约2条", text(list, R.id.total_num));

		home.findViewById(R.id.history_btn).performClick();
		// The history dialog's positive button is 清除列表. It asks for confirmation, and after
		// confirming, the history button reports that there is no history.
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		press(alert("确定要清除历史记录吗？"), AlertDialog.BUTTON_POSITIVE);
		home.findViewById(R.id.history_btn).performClick();
		alert("暂无历史记录");
	}

	/** Taps the city on home and opens ChangeCityActivity for its result. */
	private static ChangeCityActivity pickCity(LauncherActivity home) {
		home.findViewById(R.id.city).performClick();
		// The picker must be started for a result, with request code 0.
		ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(0, pick.requestCode);
		return App.open(home, ChangeCityActivity.class);
	}

	/** Checks the picker's answer and hands it back to home. */
	private static void cityChosen(LauncherActivity home, ChangeCityActivity cities, String name) {
		// The picker finishes itself with RESULT_OK and puts the city name under "CityName".
		assertTrue(cities.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(cities).getResultCode());
		Intent result = shadowOf(cities).getResultIntent();
		assertEquals(name, result.getStringExtra("CityName"));
		// receiveResult hands the picker's result to home as if the picker had returned, matched
		// against the intent that started the picker.
		shadowOf(home).receiveResult(cities.getIntent(), Activity.RESULT_OK, result);
	}
}
