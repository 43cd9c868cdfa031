package com.welnelio.esearch;

import static com.welnelio.esearch.App.rows;
import static com.welnelio.esearch.App.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.welnelio.esearch.activity.AdjustActivity;
import com.welnelio.esearch.activity.ChannelListActivity;
import com.welnelio.esearch.activity.ChannelSelectActivity;
import com.welnelio.esearch.activity.CitySelectActivity;
import com.welnelio.esearch.activity.DetailActivity;
import com.welnelio.esearch.activity.GanSuRecruitActivity;
import com.welnelio.esearch.activity.GanSuTransactionActivity;
import com.welnelio.esearch.activity.HomeNewActivity;
import com.welnelio.esearch.activity.NearListActivity;
import com.welnelio.esearch.model.DetailModel;
import com.welnelio.esearch.utils.data.SharedUtil;

import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** N4 keyword search, N5 browsing a channel with its filters, N6 the shop detail. */
@RunWith(RobolectricTestRunner.class)
public class NewShopTest {

	@Before
	public void setUp() {
		App.server("2.6.1.0");
	}

	@AfterClass
	public static void tearDown() {
		App.stopServer();
	}

	/** N4: the search view's keyword lists the server's shops; scrolling to the end adds page 2. */
	@Test
	public void keywordSearchListsShopsAndLoadsNextPage() {
		HomeNewActivity home = App.homeNew();
		// The search manager must show ll_search before the query is set; setQuery with true also
		// submits it.
		home.findViewById(R.id.rl_search_manager).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.ll_search).getVisibility());
		((SearchView) home.findViewById(R.id.search_view)).setQuery("牛肉面", true);

		// The submitted keyword starts ChannelListActivity, whose title wraps the keyword in
		// quotes after 搜索.
		ChannelListActivity list = App.open(home, ChannelListActivity.class);
		assertEquals("搜索\"牛肉面\"", text(list, R.id.channel_list_title));
		ListView lv = listOf(list);
		// The first page holds ten rows, and the list fills after the request returns, so the row
		// checks wait for that count.
		Wait.until("page 1", () -> lv.getAdapter().getCount() == 10);
		// getView with a null convertView builds row 0 straight from the adapter, so its fields
		// can be read without laying out the ListView.
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("金城牛肉面馆", text(row, R.id.search_list_i_name));
		assertEquals("0931-8456001", text(row, R.id.search_list_i_number));
		assertEquals("兰州市城关区张掖路88号", text(row, R.id.search_list_i_zone));
		assertEquals("231m", text(row, R.id.search_list_i_distance));

		// Reports a scroll with first 0, visible 10 and total 10, so the last row shows, followed
		// by an idle state; after this pair the test expects the next page to be requested.
		AbsListView.OnScrollListener scroll = shadowOf(lv).getOnScrollListener();
		scroll.onScroll(lv, 0, 10, 10);
		scroll.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Page 2 adds one row, so the count goes from 10 to 11, index 0 is unchanged and the new
		// shop sits at index 10.
		Wait.until("page 2", () -> lv.getAdapter().getCount() == 11);
		assertEquals("金城牛肉面馆", rows(lv, R.id.search_list_i_name).get(0));
		assertEquals("夏官营牛肉面馆", rows(lv, R.id.search_list_i_name).get(10));
	}

	/** N4: the spoken words (typed into the speech dialog) search too; no match shows no_msg_remain. */
	@Test
	public void voiceSearchWithoutMatchShowsNoResult() {
		HomeNewActivity home = App.homeNew();
		// The speech dialog is taken as the latest dialog, and its first EditText and first Button
		// are found depth-first in its decor view.
		home.findViewById(R.id.iv_search_voice).performClick();
		Dialog voice = ShadowDialog.getLatestDialog();
		View words = voice.getWindow().getDecorView();
		// The typed words end in a full stop, and the list title must show the keyword without it.
		find(words, EditText.class).setText("潜水艇。");
		find(words, Button.class).performClick();

		ChannelListActivity list = App.open(home, ChannelListActivity.class);
		assertEquals("搜索\"潜水艇\"", text(list, R.id.channel_list_title));
		// When nothing matches, the test waits for no_msg_remain to appear and then expects an
		// empty adapter.
		Wait.until("no result", () -> list.findViewById(R.id.no_msg_remain).getVisibility() == View.VISIBLE);
		assertEquals(0, listOf(list).getAdapter().getCount());
	}

	/** N5: the nearby grid searches by the group's name, titled without "搜索". */
	@Test
	public void nearbyGridSearchesItsGroup() {
		HomeNewActivity home = App.homeNew();
		GridView grid = (GridView) home.findViewById(R.id.gv_nearby);
		// peekNextStartedActivity reads the Intent from cell 0 without taking it off the queue, so
		// App.open can still follow it.
		tap(grid, 0);
		Intent next = shadowOf(home).peekNextStartedActivity();
		// The default is true, so the check passes only when is_search is present and false.
		assertFalse(next.getBooleanExtra("is_search", true));
		ChannelListActivity list = App.open(home, ChannelListActivity.class);
		assertEquals("银行", text(list, R.id.channel_list_title));
		expectRows(list, "金城银行城关支行");
	}

	/**
	 * N5: ChannelSelectActivity routes 招聘 and 交易 to their screens and other channels to the list,
	 * whose sort, near and class filters each change what the server returns.
	 */
	@Test
	public void channelListFilters() {
		HomeNewActivity home = App.homeNew();
		// Grid cell 7 leads to ChannelSelectActivity instead of straight to a result list.
		tap((GridView) home.findViewById(R.id.gv_nearby), 7);
		ChannelSelectActivity select = App.open(home, ChannelSelectActivity.class);
		ListView channels = (ListView) select.findViewById(R.id.lv_channel);
		// Channel names are read from the rows, so each tap uses indexOf and does not depend on
		// row order; 购物 must not be offered.
		List<String> names = rows(channels, R.id.class_list_i_name);
		assertFalse(names.contains("购物"));
		tap(channels, names.indexOf("招聘"));
		// getNextStartedActivity removes each Intent it returns, so the read after the 交易 tap sees
		// only that Intent.
		Intent recruit = shadowOf(select).getNextStartedActivity();
		assertEquals(GanSuRecruitActivity.class.getName(), recruit.getComponent().getClassName());
		assertEquals("62010020", recruit.getStringExtra("ChannelId"));
		tap(channels, names.indexOf("交易"));
		Intent trade = shadowOf(select).getNextStartedActivity();
		assertEquals(GanSuTransactionActivity.class.getName(), trade.getComponent().getClassName());
		assertEquals("62010021", trade.getStringExtra("ChannelId"));

		// Only this channel is followed into the list; the three shops are the result before any
		// filter is applied.
		tap(channels, names.indexOf("生活服务"));
		ChannelListActivity list = App.open(select, ChannelListActivity.class);
		assertEquals("生活服务", text(list, R.id.channel_list_title));
		expectRows(list, "金城银行城关支行", "电信营业厅东方红广场店", "东方红广场停车场");

		// Each filter tab opens its menu inside menu_container; picking an entry must update the
		// tab's label and reload the rows.
		list.findViewById(R.id.menu_sort).performClick();
		ListView sorts = menuList(list, R.id.sort_menu_list);
		// Sort entry 1 keeps the same three shops but moves 东方红广场停车场 ahead of 电信营业厅东方红广场店.
		tap(sorts, 1);
		assertEquals("离我最近", text(list, R.id.menu_sort_txt));
		expectRows(list, "金城银行城关支行", "东方红广场停车场", "电信营业厅东方红广场店");

		list.findViewById(R.id.menu_near).performClick();
		ListView near = menuList(list, R.id.class_right);
		// The near menu shows the near_items array unchanged; entry 1 is 500米 and narrows the
		// result to one shop.
		assertEquals(Arrays.asList(list.getResources().getStringArray(R.array.near_items)),
				rows(near, R.id.name));
		tap(near, 1);
		assertEquals("500米", text(list, R.id.menu_near_txt));
		expectRows(list, "金城银行城关支行");

		list.findViewById(R.id.menu_class).performClick();
		// The class menu has two lists: picking a first-level class fills class_right with its
		// subclasses, led by its 全部 entry.
		ListView first = menuList(list, R.id.class_left);
		ListView second = menuList(list, R.id.class_right);
		tap(first, rows(first, R.id.name).indexOf("美食"));
		assertEquals(Arrays.asList("全部美食", "牛肉面", "川菜", "火锅"), rows(second, R.id.name));
		// Index 2 of [全部美食, 牛肉面, 川菜, 火锅] is 川菜.
		tap(second, 2);
		assertEquals("川菜", text(list, R.id.menu_class_txt));
		expectRows(list, "陇上川菜馆");
	}

	/** N5: in a city other than the located one the near filter lists that city's districts. */
	@Test
	public void otherCityNearFilterListsDistricts() {
		HomeNewActivity home = App.homeNew();
		home.findViewById(R.id.rl_city).performClick();
		// The picker Intent is peeked, not taken, so it can be handed back to home together with
		// the picker's result.
		Intent pick = shadowOf(home).peekNextStartedActivity();
		CitySelectActivity cities = App.open(home, CitySelectActivity.class);
		EditText initials = (EditText) cities.findViewById(R.id.search_txt);
		// the box being typed into holds the focus (Robolectric keeps an activity's focus apart)
		shadowOf(cities).setCurrentFocus(initials);
		// The initials SH filter the city list, and row 0 is the city the test expects to be 上海.
		initials.setText("SH");
		tap((ListView) cities.findViewById(R.id.city_search_list), 0);
		// Hands the picker's result Intent to home as the answer to the peeked request, as if
		// CitySelectActivity had finished with RESULT_OK.
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
		// The switch is complete once the application's first channel id starts with 3101, the
		// prefix these tests expect for 上海's channels.
		Wait.until("上海's channels", () -> ((MyApplication) home.getApplication()).getChannelList()
				.get(0).getId().startsWith("3101"));

		home.findViewById(R.id.rl_search_manager).performClick();
		((SearchView) home.findViewById(R.id.search_view)).setQuery("工会", true);
		ChannelListActivity list = App.open(home, ChannelListActivity.class);
		expectRows(list, "上海市总工会职工服务中心", "徐汇区总工会服务站");
		list.findViewById(R.id.menu_near).performClick();
		// Outside the located city, the near tab fills sort_menu_list with districts, not
		// class_right with distances; index 2 is 徐汇区.
		ListView districts = menuList(list, R.id.sort_menu_list);
		assertEquals(Arrays.asList("全部行政区", "黄浦区", "徐汇区"), rows(districts, R.id.name));
		tap(districts, 2);
		assertEquals("徐汇区", text(list, R.id.menu_near_txt));
		expectRows(list, "徐汇区总工会服务站");
	}

	/**
	 * N6: a row opens the detail: pictures, name, first number, the description that expands, web,
	 * address, follow and unfollow, share, save contact and the error report.
	 */
	@Test
	public void detailShowsShopAndActs() {
		// noodleShop leads to the detail of shop 62016, whose name, numbers and address are
		// checked below.
		DetailActivity detail = noodleShop();
		// The first child of img_list holds one view per picture, and this shop has two.
		ViewGroup pictures = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.img_list)).getChildAt(0);
		assertEquals(2, pictures.getChildCount());
		assertEquals("西固牛肉面馆", text(detail, R.id.detail_name));
		assertEquals("0931-8456016", text(detail, R.id.detail_number));
		assertEquals("兰州市西固区福利西路10号", text(detail, R.id.add_txt));
		TextView des = (TextView) detail.findViewById(R.id.des_txt);
		assertTrue(des.getText().toString().startsWith("西固牛肉面馆开在福利西路口"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.des_btn).getVisibility());
		// The description starts collapsed at four lines with des_btn shown; each click on
		// des_part toggles between 4 and 5 lines, and the main looper is idled so any work posted
		// by the click has run.
		assertEquals(4, des.getMaxLines());
		detail.findViewById(R.id.des_part).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, des.getMaxLines());
		detail.findViewById(R.id.des_part).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, des.getMaxLines());

		// The web row opens the shop's page on the local test server as an ACTION_VIEW Intent.
		detail.findViewById(R.id.web_part).performClick();
		Intent web = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://127.0.0.1:18114/web/shop_62016.html", web.getDataString());

		// Follow must add the shop id to category_follow.db and the second click must remove it;
		// both states are read back through followedShops.
		detail.findViewById(R.id.detail_follow).performClick();
		assertEquals("已收藏", text(detail, R.id.follow_txt));
		assertEquals(Arrays.asList("62016"), followedShops());
		detail.findViewById(R.id.detail_follow).performClick();
		assertEquals("收藏", text(detail, R.id.follow_txt));
		assertTrue(followedShops().isEmpty());

		// Share wraps an ACTION_SEND in a chooser; its text is the name, then the first number and
		// the second number joined by ';'.
		detail.findViewById(R.id.detail_share).performClick();
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("西固牛肉面馆 0931-8456016;13919000016", send.getStringExtra(Intent.EXTRA_TEXT));

		// Save contact fills a contact insert Intent with the name and both numbers, the second as
		// SECONDARY_PHONE.
		detail.findViewById(R.id.detail_save).performClick();
		Intent save = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, save.getAction());
		assertEquals("西固牛肉面馆", save.getStringExtra(ContactsContract.Intents.Insert.NAME));
		assertEquals("0931-8456016", save.getStringExtra(ContactsContract.Intents.Insert.PHONE));
		assertEquals("13919000016", save.getStringExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE));

		// The error report starts AdjustActivity with type 1 and the shop's DetailModel; the
		// default 0 would fail the type check.
		detail.findViewById(R.id.detail_adjust).performClick();
		Intent adjust = shadowOf(detail).getNextStartedActivity();
		assertEquals(AdjustActivity.class.getName(), adjust.getComponent().getClassName());
		assertEquals(1, adjust.getIntExtra("type", 0));
		assertEquals("62016", ((DetailModel) adjust.getSerializableExtra("model")).getId());
	}

	/** N6: the map row: no map app gives a toast; one app is offered, and a remembered pick opens directly. */
	@Test
	public void detailMapChooser() {
		DetailActivity detail = noodleShop();
		// With no activity that handles geo Intents, tapping the address only shows a toast.
		detail.findViewById(R.id.add_part).performClick();
		assertEquals("您的手机没有安装地图软件", ShadowToast.getTextOfLatestToast());

		ComponentName map = new ComponentName("com.example.map", "com.example.map.MapActivity");
		// Registers com.example.map for ACTION_VIEW with the geo scheme; CATEGORY_DEFAULT is added
		// because implicit activity Intents are matched only against filters that carry it.
		shadowOf(detail.getPackageManager()).addActivityIfNotPresent(map);
		IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
		geo.addCategory(Intent.CATEGORY_DEFAULT);
		geo.addDataScheme("geo");
		shadowOf(detail.getPackageManager()).addIntentFilterForActivity(map, geo);
		detail.findViewById(R.id.add_part).performClick();
		Dialog chooser = ShadowDialog.getLatestDialog();
		((CheckBox) chooser.findViewById(R.id.remember_sel)).setChecked(true);
		tap((ListView) chooser.findViewById(R.id.listView), 0);
		Intent open = shadowOf(detail).getNextStartedActivity();
		assertEquals("com.example.map", open.getPackage());
		// The geo URI starts with the shop's latitude and longitude, 36.0960 and 103.6250, the
		// same values passed to the nearby list.
		assertTrue(open.getDataString().startsWith("geo:36.0960,103.6250"));
		assertEquals("com.example.map", SharedUtil.getString(detail, "Save_Map_Pkg"));

		// With the pick remembered, the next tap must start the stored package straight away.
		detail.findViewById(R.id.add_part).performClick();
		assertEquals("com.example.map", shadowOf(detail).getNextStartedActivity().getPackage());
	}

	/** N6: 附近 lists the shops around this one, leaving it out. */
	@Test
	public void nearbyShopsLeaveThisShopOut() {
		DetailActivity detail = noodleShop();
		detail.findViewById(R.id.near_part).performClick();
		Intent next = shadowOf(detail).peekNextStartedActivity();
		// near_part passes the coordinates as strings, together with the shop's ID, so the nearby
		// list can leave this shop out.
		assertEquals("36.0960", next.getStringExtra("lat"));
		assertEquals("103.6250", next.getStringExtra("lon"));
		assertEquals("62016", next.getStringExtra("ID"));
		NearListActivity near = App.open(detail, NearListActivity.class);
		ListView lv = listOf(near);
		Wait.until("nearby shops", () -> lv.getAdapter().getCount() > 0);
		assertFalse(rows(lv, R.id.search_list_i_name).contains("西固牛肉面馆"));
	}

	/** N6: opened with only an ID (as the follow list does), the detail fetches the shop. */
	@Test
	public void detailByIdFetchesShop() {
		// Only ID is put in the Intent, as the follow list does, so the detail has to load the
		// shop itself.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class);
		intent.putExtra("ID", "62004");
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
		// The name is filled after setup returns, once the fetch finishes, so the test waits for
		// it to be non-empty.
		Wait.until("the shop", () -> text(detail, R.id.detail_name).length() > 0);
		assertEquals("黄河景观大酒店", text(detail, R.id.detail_name));
		assertEquals("兰州市城关区滨河东路500号", text(detail, R.id.add_txt));
	}

	/** N6: an ID the server does not know shows the failure; the rows then do nothing. */
	@Test
	public void detailByUnknownIdFailsAndRowsDoNothing() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class);
		intent.putExtra("ID", "99999");
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
		// Dismisses the failure alert with its positive button; every row is then clicked while no
		// shop is loaded.
		App.press(App.alert("获取信息失败，请稍后再试"), AlertDialog.BUTTON_POSITIVE);
		for (int id : new int[] {R.id.web_part, R.id.dial_part, R.id.add_part, R.id.near_part,
				R.id.detail_follow, R.id.detail_share, R.id.detail_adjust, R.id.detail_save}) {
			detail.findViewById(id).performClick();
		}
		// getNextStartedActivity returns null only if none of the eight clicks started an
		// activity.
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	/** N5, N6: a class browsed in the class menu but not picked leaves all channels chosen. */
	@Test
	public void classBrowsedWithoutPickKeepsAllChannels() {
		// browseWithoutPick runs first on the search result list and then on the nearby list of
		// the shop found.
		HomeNewActivity home = App.homeNew();
		home.findViewById(R.id.rl_search_manager).performClick();
		((SearchView) home.findViewById(R.id.search_view)).setQuery("西固牛肉面", true);
		ChannelListActivity list = App.open(home, ChannelListActivity.class);
		expectRows(list, "西固牛肉面馆");
		browseWithoutPick(list);
		tap(listOf(list), 0);
		DetailActivity detail = App.open(list, DetailActivity.class);
		detail.findViewById(R.id.near_part).performClick();
		browseWithoutPick(App.open(detail, NearListActivity.class));
	}

	/** N6: after a class with no shops nearby, 全部频道 lists the shops without the no-data panel. */
	@Test
	public void nearbyNoDataPanelGoesWhenShopsCome() {
		DetailActivity detail = noodleShop();
		detail.findViewById(R.id.near_part).performClick();
		NearListActivity near = App.open(detail, NearListActivity.class);
		near.findViewById(R.id.menu_class).performClick();
		ListView first = menuList(near, R.id.class_left);
		// 招聘 and its first subclass form the class that the test expects to have no shops nearby.
		tap(first, rows(first, R.id.name).indexOf("招聘"));
		ListView second = menuList(near, R.id.class_right);
		// A new row view from the adapter is clicked, so the pick must come from the row's own
		// click listener, not from the ListView's item click.
		second.getAdapter().getView(0, null, second).performClick();
		View noData = near.findViewById(R.id.no_msg_remain);
		Wait.until("no shops", () -> noData.getVisibility() == View.VISIBLE);
		near.findViewById(R.id.menu_class).performClick();
		ListView all = menuList(near, R.id.class_left);
		// Entry 0 of the first-level list is 全部频道, which brings back every channel.
		all.getAdapter().getView(0, null, all).performClick();
		Wait.until("the shops", () -> listOf(near).getAdapter().getCount() > 0);
		// The no-data panel must be hidden again once shops arrive.
		assertEquals(View.GONE, noData.getVisibility());
	}

	// ---------------------------------------------------------------- steps

	/** Browses 美食 in the class menu, closes it and opens it again: all channels are still chosen. */
	private static void browseWithoutPick(Activity list) {
		// The tab is clicked four times: to open, to close after browsing 美食, to reopen and check
		// that class_right has no adapter, and to close again so the caller sees no menu open.
		View tab = list.findViewById(R.id.menu_class);
		tab.performClick();
		ListView first = menuList(list, R.id.class_left);
		tap(first, rows(first, R.id.name).indexOf("美食"));
		tab.performClick();
		tab.performClick();
		assertNull(menuList(list, R.id.class_right).getAdapter());
		tab.performClick();
	}

	/** Searches 西固牛肉面 and opens its row. */
	private static DetailActivity noodleShop() {
		HomeNewActivity home = App.homeNew();
		home.findViewById(R.id.rl_search_manager).performClick();
		((SearchView) home.findViewById(R.id.search_view)).setQuery("西固牛肉面", true);
		ChannelListActivity list = App.open(home, ChannelListActivity.class);
		// expectRows makes sure the search found exactly this one shop, so row 0 is that shop.
		expectRows(list, "西固牛肉面馆");
		tap(listOf(list), 0);
		return App.open(list, DetailActivity.class);
	}

	private static ListView listOf(Activity activity) {
		// The search list and the nearby list both keep their results under R.id.list.
		return (ListView) activity.findViewById(R.id.list);
	}

	/** The list in the open filter menu. */
	private static ListView menuList(Activity activity, int id) {
		// Looking inside menu_container keeps ids such as class_right from matching a view
		// elsewhere in the activity.
		return (ListView) activity.findViewById(R.id.menu_container).findViewById(id);
	}

	/** Waits until the result list shows exactly these shop names. */
	private static void expectRows(Activity activity, String... names) {
		// The whole list is compared, order included. If the wait fails with an AssertionError,
		// assertEquals runs the same comparison again so the failure shows the expected rows
		// against the actual ones.
		ListView lv = listOf(activity);
		List<String> expected = Arrays.asList(names);
		try {
			Wait.until("rows " + expected, () -> expected.equals(rows(lv, R.id.search_list_i_name)));
		} catch (AssertionError e) {
			assertEquals(expected, rows(lv, R.id.search_list_i_name));
		}
	}

	/**
	 * Delegates to App.text for views of an activity; the View overload below reads a TextView
	 * inside a row or dialog.
	 */
	private static String text(Activity activity, int id) {
		return App.text(activity, id);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Searches depth-first, parent before children, and returns the first view of the class or a
	 * subclass; returns null when none matches.
	 */
	private static <T extends View> T find(View view, Class<T> cls) {
		if (cls.isInstance(view)) {
			return cls.cast(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), cls);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Shop ids in category_follow.db. */
	private static List<String> followedShops() {
		// Opens category_follow.db read-only and collects SHOP_ID from every row of
		// category_follow; an empty list means no shop is followed. try-with-resources closes the
		// cursor, and the database is closed after the loop.
		Context app = RuntimeEnvironment.getApplication();
		List<String> ids = new java.util.ArrayList<String>();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("category_follow.db").getPath(),
				null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = db.rawQuery("select SHOP_ID from category_follow", null)) {
			while (c.moveToNext()) {
				ids.add(c.getString(0));
			}
		}
		db.close();
		return ids;
	}
}
