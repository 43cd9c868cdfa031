/*
 * Robolectric tests that drive the result list for 酒店 in 上海市 through favourites, saving to
 * contacts, the detail screen and an offline detail. Before each test, setUp starts the stub
 * server, opens home, searches 酒店 and waits for NumberListActivity, then keeps home, list and rows
 * in fields for the test to use. The shared server is stopped once, after the whole class has run.
 * The helpers addToFavourites and detail wrap the long-press menu and the opening of a row's
 * detail, so the tests rely on the row order given in the class comment.
 */
package com.welnelio.esearch;

import static com.welnelio.esearch.App.alert;
import static com.welnelio.esearch.App.longPress;
import static com.welnelio.esearch.App.press;
import static com.welnelio.esearch.App.rows;
import static com.welnelio.esearch.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * 查号 O6 (favourites), O7 (save to contacts), O8 (detail). Rows of 酒店 in 上海市, page 1: 0 外滩江景酒店
 * (name card with map), 1 南京路商务酒店 (two numbers, map), 2 人民广场快捷酒店 (no card), 3 徐家汇花园酒店 (card
 * without map).
 */
@RunWith(RobolectricTestRunner.class)
public class OldResultTest {
	/**
	 * Home activity from setUp; the tests open the favourites screen from its button.
	 */
	private LauncherActivity home;
	private NumberListActivity list;
	/**
	 * The result ListView of page 1. Indexes passed to the helpers refer to the row order listed
	 * in the class comment.
	 */
	private ListView rows;

	@AfterClass
	public static void tearDownClass() {
		// Runs once after every test of the class, stopping the server that App.server started.
		App.stopServer();
	}

	@Before
	public void setUp() {
		// Runs before every test, so each test gets a fresh home and a fresh search; the version
		// string is handed to the stub server.
		App.server("2.6.0.9");
		home = App.home();
		App.search(home, "酒店");
		list = App.waitOpen(home, NumberListActivity.class);
		rows = list.findViewById(R.id.list);
	}

	/** O6: add two, list newest first, open one, delete one. */
	@Test
	public void favouritesAddListOpenAndDelete() throws InterruptedException {
		addToFavourites(0, "添加收藏成功！");
		// The short pause keeps the two adds apart in time, and the newest-first check below
		// relies on that order.
		Thread.sleep(5);
		addToFavourites(1, "添加收藏成功！");

		home.findViewById(R.id.favour_btn).performClick();
		MyFavourListActivity favourites = App.open(home, MyFavourListActivity.class);
		ListView favs = favourites.findViewById(R.id.list);
		// Row 1 was added last, so it is listed first.
		assertEquals(Arrays.asList("南京路商务酒店", "外滩江景酒店"), rows(favs, R.id.name));

		// Index 1 is the older favourite, 外滩江景酒店. The intent it starts must carry the city as
		// "cityname".
		App.tap(favs, 1);
		Intent open = shadowOf(favourites).peekNextStartedActivity();
		assertEquals("上海市", open.getStringExtra("cityname"));
		DetailActivity detail = App.open(favourites, DetailActivity.class);
		assertEquals("外滩江景酒店", text(detail, R.id.name));

		// Deleting index 0 removes 南京路商务酒店 through a confirm dialog and then a success dialog,
		// which leaves only the older entry.
		longPress(favs, 0);
		press(alert("您确定要删除此项收藏？"), AlertDialog.BUTTON_POSITIVE);
		press(alert("删除成功！"), AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("外滩江景酒店"), rows(favs, R.id.name));
	}

	/** A business is kept once; deleting the last favourite closes the list. */
	@Test
	public void favouriteIsKeptOnceAndLastDeleteClosesTheList() {
		addToFavourites(0, "添加收藏成功！");
		// Adding row 0 a second time is answered with the already-saved message and not stored
		// again, so the count below is 1.
		addToFavourites(0, "该商家已经被收藏，谢谢!");
		home.findViewById(R.id.favour_btn).performClick();
		MyFavourListActivity favourites = App.open(home, MyFavourListActivity.class);
		ListView favs = favourites.findViewById(R.id.list);
		assertEquals(1, favs.getAdapter().getCount());

		longPress(favs, 0);
		press(alert("您确定要删除此项收藏？"), AlertDialog.BUTTON_POSITIVE);
		press(alert("删除成功！"), AlertDialog.BUTTON_POSITIVE);
		// Deleting the only favourite must finish the favourites screen instead of leaving it
		// empty.
		assertTrue(favourites.isFinishing());
	}

	@Test
	public void noFavouritesOpensNoList() {
		// With nothing stored, the favourites button shows a dialog and starts no activity.
		home.findViewById(R.id.favour_btn).performClick();
		alert("暂无收藏，请添加！");
		assertNull(shadowOf(home).peekNextStartedActivity());
	}

	/** O7: add_method[1] opens the contacts' insert screen with the name and the number without "-". */
	@Test
	public void saveToContactsOpensTheInsertScreen() {
		longPress(rows, 0);
		// Item 1 of the long-press menu is 保存到通讯录, as the items checked in addToFavourites show.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent insert = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, insert.getData());
		assertEquals("外滩江景酒店", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
		// The phone extra is the listing's 021-63210001 with the dash removed.
		assertEquals("02163210001", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
	}

	/** O8: name, address, numbers, the name card; a chooser for two numbers; SMS share; the map. */
	@Test
	public void detailShowsCardCallsSharesAndMaps() {
		// Row 1 has two numbers and a map, so it covers both the number chooser and the map
		// button.
		DetailActivity detail = detail(1);
		assertEquals("南京路商务酒店", text(detail, R.id.name));
		assertEquals("上海市黄浦区南京东路300号", text(detail, R.id.address));
		// The two numbers are shown joined by ";" in a single field.
		assertEquals("021-63210002;13800210002", text(detail, R.id.call));
		assertEquals("营业时间：全天\n简介：步行街旁，交通方便，提供免费宽带。\n", text(detail, R.id.detail));

		detail.findViewById(R.id.call_btn).performClick();
		AlertDialog numbers = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("选择电话", shadowOf(numbers).getTitle());
		assertEquals(Arrays.asList("021-63210002", "13800210002"), Arrays.asList(shadowOf(numbers).getItems()));
		// Item 1 is the second number. Picking it starts ACTION_DIAL for that number only, so
		// nothing is called directly.
		shadowOf(numbers).clickOnItem(1);
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:13800210002"), dial.getData());

		detail.findViewById(R.id.sms_btn).performClick();
		Intent sms = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		// The SMS body is built from the city, name and address plus the same ";"-joined phone
		// text shown above.
		assertEquals("我发现在上海市有一家很不错的商家，想跟您一起分享它！\n南京路商务酒店,地址：上海市黄浦区南京东路300号,"
				+ "电话：021-63210002;13800210002。\n免费拨打118114可获得更多详细信息！号码百事通。", sms.getStringExtra("sms_body"));

		assertTrue(detail.findViewById(R.id.map_btn).isEnabled());
		detail.findViewById(R.id.map_btn).performClick();
		ShowMapActivity map = App.open(detail, ShowMapActivity.class);
		Intent at = map.getIntent();
		// The coordinates come as the "lat" and "log" extras and are compared with a tolerance of
		// 1e-4.
		assertEquals(31.2381, at.getDoubleExtra("lat", 0), 1e-4);
		assertEquals(121.4847, at.getDoubleExtra("log", 0), 1e-4);
		assertTrue(text(map, R.id.map).startsWith("南京路商务酒店\n"));
	}

	@Test
	public void singleNumberDialsAtOnce() {
		// Row 0 has a single number, so the call button dials it at once, without the chooser.
		DetailActivity detail = detail(0);
		detail.findViewById(R.id.call_btn).performClick();
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:021-63210001"), dial.getData());
	}

	/** Without a name card, or with one that has no coordinates, the map stays off. */
	@Test
	public void mapStaysOffWithoutCoordinates() {
		// Row 2 has no name card, so its detail text stays empty and the map button stays
		// disabled.
		DetailActivity noCard = detail(2);
		assertEquals("", text(noCard, R.id.detail));
		assertFalse(noCard.findViewById(R.id.map_btn).isEnabled());

		// Row 3 has card text but no coordinates, and that alone keeps the map button off.
		DetailActivity cardOnly = detail(3);
		assertEquals("营业时间：全天\n简介：花园式酒店，设中西餐厅和会议室。\n", text(cardOnly, R.id.detail));
		assertFalse(cardOnly.findViewById(R.id.map_btn).isEnabled());
	}

	@Test
	public void offlineDetailShowsTheListingAndTheNetworkDialog() {
		// The device goes offline only after the list has loaded. The detail still shows the name
		// from the listing, but the card text stays empty and the network dialog appears.
		App.offline();
		App.tap(rows, 0);
		DetailActivity detail = App.open(list, DetailActivity.class);
		alert("网络不可用，请检查网络设置后再试。");
		assertEquals("外滩江景酒店", text(detail, R.id.name));
		assertEquals("", text(detail, R.id.detail));
	}

	/** Long-presses result row i, picks add_method[0] and checks the answer. */
	private void addToFavourites(int i, String answer) {
		longPress(rows, i);
		AlertDialog methods = ShadowAlertDialog.getLatestAlertDialog();
		// The long-press menu has exactly these two items in this order, and index 0 is 收藏.
		assertEquals(Arrays.asList("收藏", "保存到通讯录"), Arrays.asList(shadowOf(methods).getItems()));
		shadowOf(methods).clickOnItem(0);
		// The expected answer dialog is closed with its positive button before the test goes on.
		press(alert(answer), AlertDialog.BUTTON_POSITIVE);
	}

	/** Opens result row i and waits for its name card. */
	private DetailActivity detail(int i) {
		App.tap(rows, i);
		DetailActivity detail = App.open(list, DetailActivity.class);
		// The detail shows a dialog while the name card loads. Once the latest dialog is no longer
		// showing, the load has ended and the card fields can be checked.
		Wait.until("the name card", () -> !ShadowDialog.getLatestDialog().isShowing());
		return detail;
	}
}
