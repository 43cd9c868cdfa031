/*
 * Exercises both add-shop forms end to end against the stub server. Each test starts the newer
 * program in 兰州市, searches, opens a form from a list's footer, fills it, picks a category through
 * AddBusiCategoryActivity, answers the camera and album Intents with real files, submits, and
 * checks what the server recorded. Album is registered under the album authority, so picked
 * content Uris resolve to files in the cache directory, which png and write fill with one fixed
 * PNG. setUp resets the server and the location before every test, and tearDown stops the server
 * once after the class.
 */
package com.welnelio.esearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.welnelio.esearch.activity.AddBusiCategoryActivity;
import com.welnelio.esearch.activity.AddShopActivity;
import com.welnelio.esearch.activity.AddShopActivityT;
import com.welnelio.esearch.activity.ChannelListActivity;
import com.welnelio.esearch.activity.DetailActivity;
import com.welnelio.esearch.activity.HomeNewActivity;
import com.welnelio.esearch.activity.NearListActivity;
import com.welnelio.esearch.utils.data.SharedUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** N11: adding a shop from the channel list (AddShopActivityT) and from the near list (AddShopActivity). */
@RunWith(RobolectricTestRunner.class)
public class NewAddShopTest {

	/**
	 * Bytes of one fixed PNG, written for every camera shot and album file so that the forms read
	 * a real image.
	 */
	private static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

	/** The album: answers a picture's Uri with its file path in the _data column. */
	public static class Album extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * Ignores the projection and selection and always returns one row: the file in the album
		 * directory named by the Uri's last segment. For example, images/pic2.png gives
		 * album/pic2.png, whether or not that file exists.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { new File(dir(), uri.getLastPathSegment()).getPath() });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		/**
		 * The tests only read from this provider, so insert, delete and update change nothing.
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

	private StubServer server;

	/**
	 * Runs before each test. App.server clears earlier submissions, so every per-test count starts
	 * from zero. The device is placed in 兰州市, which homeNew waits to see matched, and the album
	 * provider is registered for the picks.
	 */
	@Before
	public void setUp() {
		server = App.server("2.6.1.0");
		App.locatedIn("兰州市", 36.061, 103.834);
		Robolectric.buildContentProvider(Album.class).create("album");
	}

	/**
	 * Runs once after the whole class, not after each test.
	 */
	@AfterClass
	public static void tearDown() {
		App.stopServer();
	}

	@Test
	public void channelListFooterAddsShopThenUploadsLicenceAndPictures() throws IOException {
		// The KTV result list ends with the footer that opens AddShopActivityT.
		AddShopActivityT add = footer(search("KTV"), AddShopActivityT.class);
		fill(add, "黄河人家", "0931-8000001");
		// Each press of add_shop_number adds a number row. The second row added is deleted again,
		// leaving one extra row, so orgTel later joins the two numbers with a semicolon.
		add.findViewById(R.id.add_shop_number).performClick();
		ViewGroup numbers = (ViewGroup) add.findViewById(R.id.add_shop_number_part);
		((TextView) numbers.getChildAt(0).findViewById(R.id.add_shop_txt)).setText("0931-8000002");
		add.findViewById(R.id.add_shop_number).performClick();
		numbers.getChildAt(1).findViewById(R.id.add_shop_delete).performClick();
		assertEquals(1, numbers.getChildCount());
		// Row 1 of the first list offers 星级酒店 and 快捷酒店; picking index 1 shows 快捷酒店, which is later
		// sent as typeId 6201000202.
		assertEquals("快捷酒店", category(add, 1, Arrays.asList("星级酒店", "快捷酒店"), 1));

		// Without a licence picture the submit is refused with a toast.
		add.findViewById(R.id.submit).performClick();
		assertEquals("营业执照不能为空", ShadowToast.getTextOfLatestToast());
		String licence = camera(add, R.id.shop_license_from_camera);
		// The logo uses a file Uri, while pic2 and pic3 below use content Uris that Album resolves
		// to the files png just wrote.
		album(add, R.id.shop_logo_from_ablum, Uri.fromFile(png("logo.png")));
		String pic1 = camera(add, R.id.shop_pic_from_camera);
		png("pic2.png");
		album(add, R.id.shop_pic_from_ablum, Uri.parse("content://album/images/pic2.png"));
		png("pic3.png");
		album(add, R.id.shop_pic_from_ablum, Uri.parse("content://album/images/pic3.png"));
		// a picture whose provider gives no file path is not kept
		album(add, R.id.shop_pic_from_ablum, Uri.parse("content://cloud/pic4.png"));
		// Only album has a provider here, so the cloud pick fails with 操作失败 and the grid keeps
		// three pictures: the camera shot, pic2 and pic3.
		assertEquals("操作失败", ShadowToast.getTextOfLatestToast());
		GridView grid = (GridView) add.findViewById(R.id.shop_pic_gridview);
		assertEquals(3, grid.getAdapter().getCount());
		// Tapping grid index 2 opens the viewer showing position 3, because positions are shown
		// 1-based. Deleting there lowers the total to 2 and removes pic3 from the grid too.
		App.tap(grid, 2);
		Dialog pics = ShadowDialog.getLatestDialog();
		assertEquals("3", ((TextView) pics.findViewById(R.id.pic_position)).getText().toString());
		pics.findViewById(R.id.show_pic_dialog_delete).performClick();
		assertEquals("2", ((TextView) pics.findViewById(R.id.pic_total)).getText().toString());
		assertEquals(2, grid.getAdapter().getCount());
		pics.findViewById(R.id.show_pic_dialog_back).performClick();

		// The licence and picture uploads each carry the id from the shop record as orgId, which
		// the checks below match.
		add.findViewById(R.id.submit).performClick();
		Dialog done = result("上传成功");
		assertEquals("我们会尽快处理", ((TextView) done.findViewById(R.id.dialog_msg)).getText().toString());
		List<Map<String, String>> shops = server.submissions("shop");
		assertEquals(1, shops.size());
		Map<String, String> shop = shops.get(0);
		assertEquals("黄河人家", shop.get("orgName"));
		assertEquals("0931-8000001;0931-8000002", shop.get("orgTel"));
		assertEquals("6201000202", shop.get("typeId"));
		assertEquals("620100", shop.get("cityCode"));
		// The logo travels inside the shop record under fileField orgLogo, not as a separate
		// upload.
		assertEquals("orgLogo", shop.get("fileField"));
		assertEquals("logo.png", shop.get("file"));
		String id = shop.get("id");
		List<Map<String, String>> licences = server.submissions("license");
		assertEquals(1, licences.size());
		assertEquals(id, licences.get(0).get("orgId"));
		assertEquals(new File(licence).getName(), licences.get(0).get("file"));
		List<Map<String, String>> sent = server.submissions("pic");
		// The two pictures left after the deletion are sent in grid order: the camera shot, then
		// pic2.
		assertEquals(2, sent.size());
		assertEquals(id, sent.get(0).get("orgId"));
		assertEquals(new File(pic1).getName(), sent.get(0).get("file"));
		assertEquals("pic2.png", sent.get(1).get("file"));
	}

	@Test
	public void failedPictureIsSentAgainOnRetry() throws IOException {
		AddShopActivityT add = footer(search("KTV"), AddShopActivityT.class);
		fill(add, "黄河人家", "0931-8000001");
		category(add, 1, Arrays.asList("星级酒店", "快捷酒店"), 0);
		camera(add, R.id.shop_license_from_camera);
		File pic = png("pic2.png");
		album(add, R.id.shop_pic_from_ablum, Uri.fromFile(pic));
		assertTrue(pic.delete());

		add.findViewById(R.id.submit).performClick();
		Dialog failed = result("上传失败");
		// No picture reached the server on the failed attempt.
		assertEquals(0, server.submissions("pic").size());
		png("pic2.png");
		// Confirm on the failure dialog retries the upload; exactly one picture then arrives.
		failed.findViewById(R.id.dialog_confirm).performClick();
		result("上传成功");
		List<Map<String, String>> sent = server.submissions("pic");
		assertEquals(1, sent.size());
		assertEquals("pic2.png", sent.get(0).get("file"));
	}

	@Test
	public void nearListFooterAddsShopInOneUpload() throws IOException {
		// A 4S店 search leads through the shop detail's near part to NearListActivity, whose footer
		// opens AddShopActivity. That form sends the shop and its logo in one request.
		ChannelListActivity list = search("4S店");
		Wait.until("the search result", () -> ((ListView) list.findViewById(R.id.list)).getAdapter().getCount() > 0);
		App.tap((ListView) list.findViewById(R.id.list), 0);
		DetailActivity detail = App.open(list, DetailActivity.class);
		detail.findViewById(R.id.near_part).performClick();
		AddShopActivity add = footer(App.open(detail, NearListActivity.class), AddShopActivity.class);

		// Checks run in order, name first and then category; neither refused submit sends a shop.
		add.findViewById(R.id.submit).performClick();
		assertEquals("名称不能为空", ShadowToast.getTextOfLatestToast());
		fill(add, "安宁汽修厂", "0931-8000003");
		add.findViewById(R.id.submit).performClick();
		assertEquals("分类不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.submissions("shop").size());
		// Row 7 of the first list holds only 招聘, which is sent as typeId 62010020.
		assertEquals("招聘", category(add, 7, Arrays.asList("招聘"), 0));
		String logo = camera(add, R.id.logo_from_camera);

		add.findViewById(R.id.submit).performClick();
		Dialog done = result("上传成功");
		Map<String, String> shop = server.submissions("shop").get(0);
		assertEquals("安宁汽修厂", shop.get("orgName"));
		assertEquals("兰州市安宁区", shop.get("orgAddress"));
		assertEquals("0931-8000003", shop.get("orgTel"));
		assertEquals("62010020", shop.get("typeId"));
		assertEquals("620100", shop.get("cityCode"));
		assertEquals(new File(logo).getName(), shop.get("file"));

		// Confirming the success dialog clears the category, so the next shop is refused until a
		// category is picked again.
		done.findViewById(R.id.dialog_confirm).performClick();
		assertEquals("", App.text(add, R.id.category));
		fill(add, "安宁洗车店", "0931-8000004");
		// Clears the earlier 分类不能为空 toast so the check below can only pass on a toast from this
		// submit.
		ShadowToast.reset();
		add.findViewById(R.id.submit).performClick();
		assertEquals("分类不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.submissions("shop").size());
		category(add, 7, Arrays.asList("招聘"), 0);
		// a picture whose provider gives no file path: the shop goes up without it
		album(add, R.id.logo_from_ablum, Uri.parse("content://cloud/logo.png"));
		add.findViewById(R.id.submit).performClick();
		result("上传成功");
		shop = server.submissions("shop").get(1);
		assertEquals("安宁洗车店", shop.get("orgName"));
		// With no resolvable logo, the shop upload carries no file part.
		assertEquals(null, shop.get("file"));
	}

	/** HomeNewActivity in 兰州市 searches the keyword: the channel list it opens. */
	private static ChannelListActivity search(String keyword) {
		// homeNew returns only after the recommendations are in; setQuery with submit set to true
		// then starts ChannelListActivity.
		HomeNewActivity home = App.homeNew();
		((SearchView) home.findViewById(R.id.search_view)).setQuery(keyword, true);
		return App.open(home, ChannelListActivity.class);
	}

	/** Waits for the list's end footer and clicks it: the add-shop screen it opens. */
	private static <T extends Activity> T footer(Activity list, Class<T> cls) {
		ViewGroup bottom = (ViewGroup) list.findViewById(R.id.bottom_fuction_view);
		// The footer is filled in after the list's results load, so the test polls for it to be
		// visible with a child before clicking that first child.
		Wait.until("the add-shop footer", () -> bottom.getVisibility() == View.VISIBLE && bottom.getChildCount() > 0);
		bottom.getChildAt(0).performClick();
		return App.open(list, cls);
	}

	/**
	 * Every form gets the same address, 兰州市安宁区, which the near-list test reads back as orgAddress.
	 */
	private static void fill(Activity add, String name, String phone) {
		((TextView) add.findViewById(R.id.name)).setText(name);
		((TextView) add.findViewById(R.id.address)).setText("兰州市安宁区");
		((TextView) add.findViewById(R.id.shop_number)).setText(phone);
	}

	/**
	 * Opens AddBusiCategoryActivity from the form, picks first category row first (its second list
	 * must read seconds) then second row second, and hands the result back: the category shown.
	 */
	private static String category(Activity add, int first, List<String> seconds, int second) {
		add.findViewById(R.id.category_part).performClick();
		// The form asks for a result, and the test checks its request code before building the
		// picker from the same Intent.
		IntentForResult asked = shadowOf(add).getNextStartedActivityForResult();
		assertEquals(1023, asked.requestCode);
		AddBusiCategoryActivity pick = Robolectric.buildActivity(AddBusiCategoryActivity.class, asked.intent).setup().get();
		App.tap((ListView) pick.findViewById(R.id.first_category), first);
		ListView list = (ListView) pick.findViewById(R.id.second_category);
		assertEquals(seconds, App.rows(list, R.id.tv_name));
		App.tap(list, second);
		// Picking a second-level row finishes the picker; its result Intent is then handed back to
		// the form with receiveResult, as the system does when a screen finishes.
		assertTrue(pick.isFinishing());
		shadowOf(add).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
		return App.text(add, R.id.category);
	}

	/** Takes a picture: writes a PNG where the camera was told to, then returns to the form. */
	private static String camera(Activity add, int button) throws IOException {
		add.findViewById(button).performClick();
		Intent shot = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		// The form keeps the path it gave the camera under imgFile in shared preferences. The test
		// writes the PNG there, since no camera app runs.
		String path = SharedUtil.getString(add, "imgFile");
		write(new File(path));
		// RESULT_OK comes with no data, so the form has to read the picture from the saved path.
		shadowOf(add).receiveResult(shot, Activity.RESULT_OK, null);
		return path;
	}

	/** Picks the picture at uri from the album. */
	private static void album(Activity add, int button, Uri uri) {
		add.findViewById(button).performClick();
		Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The picked Uri is returned as the result Intent's data, the way a gallery answers
		// ACTION_PICK.
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
	}

	/** Waits for the upload's result dialog with this title. */
	private static Dialog result(String title) {
		Wait.until("the dialog " + title, () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// A dialog without a dialog_title view, or one that is not showing, never matches, so
			// an earlier dialog cannot end the wait.
			TextView t = d == null ? null : (TextView) d.findViewById(R.id.dialog_title);
			return t != null && d.isShowing() && title.equals(t.getText().toString());
		});
		return ShadowDialog.getLatestDialog();
	}

	private static File dir() {
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album");
		// Both the provider and png need this directory; mkdirs does nothing if it already exists.
		dir.mkdirs();
		return dir;
	}

	private static File png(String name) throws IOException {
		File f = new File(dir(), name);
		write(f);
		return f;
	}

	private static void write(File f) throws IOException {
		// The camera path comes from the form, so its parent directory may not exist yet.
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(PNG);
		}
	}
}
