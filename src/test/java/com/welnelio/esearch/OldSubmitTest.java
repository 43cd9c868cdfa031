package com.welnelio.esearch;

import static com.welnelio.esearch.App.alert;
import static com.welnelio.esearch.App.press;
import static com.welnelio.esearch.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welnelio.esearch.model.ResultItem;
import com.welnelio.esearch.model.ValueItem;

import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** 查号 O9 (clue about a missing business), O10 (correction), O11 (comment). */
@RunWith(RobolectricTestRunner.class)
public class OldSubmitTest {
	private static final ResultItem NANJING_ROAD = listing("21000002", "南京路商务酒店", "上海市黄浦区南京东路300号",
			"021-63210002");
	private static final ResultItem BUND = listing("21000001", "外滩江景酒店", "上海市黄浦区中山东一路18号",
			"021-63210001");
	private StubServer server;

	@AfterClass
	public static void tearDownClass() {
		App.stopServer();
	}

	@Before
	public void setUp() {
		server = App.server("2.6.0.9");
	}

	/** O9: from the no-result dialog, the clue goes to the server with the search's city and word. */
	@Test
	public void clueIsPostedAndAcknowledged() {
		UserClueActivity clue = clueScreen();
		type(clue, R.id.clueName, "火星餐厅");
		type(clue, R.id.clueaddress, "上海市黄浦区福州路1号");
		type(clue, R.id.cluephone, "13912345678");
		type(clue, R.id.clueclue, "新开的餐厅");
		clue.findViewById(R.id.cule_BtnSubmit).performClick();

		assertEquals("提交线索成功！", clueAnswer());
		Map<String, String> sent = server.submissions("clue").get(0);
		assertEquals("021", sent.get("region"));
		assertEquals("火星", sent.get("content"));
		assertEquals("火星餐厅", sent.get("orgName"));
		assertEquals("13912345678", sent.get("orgTel"));
		assertEquals("上海市黄浦区福州路1号", sent.get("address"));
		assertEquals("新开的餐厅", sent.get("reMark"));
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(clue.isFinishing());
	}

	/** Turning the device with no field focused keeps the typed clue. */
	@Test
	public void clueSurvivesTurningWithoutFocus() {
		UserClueActivity clue = clueScreen();
		type(clue, R.id.clueName, "火星餐厅");
		if (clue.getCurrentFocus() != null) {
			clue.getCurrentFocus().clearFocus();
		}
		clue.onConfigurationChanged(turned(clue));
		assertEquals("火星餐厅", App.text(clue, R.id.clueName));
	}

	/** A clue without a name, or with a phone shorter than 11, is not sent. */
	@Test
	public void clueWithoutNameOrWithShortPhoneIsRefused() {
		UserClueActivity clue = clueScreen();
		clue.findViewById(R.id.cule_BtnSubmit).performClick();
		assertEquals("商家名称不可为空！", ShadowToast.getTextOfLatestToast());

		type(clue, R.id.clueName, "火星餐厅");
		type(clue, R.id.cluephone, "6321");
		clue.findViewById(R.id.cule_BtnSubmit).performClick();
		assertEquals("请输入有效的号码！", ShadowToast.getTextOfLatestToast());
		assertTrue(server.submissions("clue").isEmpty());
	}

	/** The server's refusal is shown with its reason and the screen stays. */
	@Test
	public void clueRefusedByServerShowsTheReason() {
		UserClueActivity clue = clueScreen();
		type(clue, R.id.clueName, " ");
		clue.findViewById(R.id.cule_BtnSubmit).performClick();
		assertEquals("提交失败: 商户名称不能为空", clueAnswer());
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertFalse(clue.isFinishing());
	}

	/** With the server out of reach the clue is not taken, and the screen says so. */
	@Test
	public void clueWithoutServerIsReportedAsFailed() {
		UserClueActivity clue = clueScreen();
		type(clue, R.id.clueName, "火星餐厅");
		server.stop();
		clue.findViewById(R.id.cule_BtnSubmit).performClick();
		assertEquals("提交失败: 未知错误", clueAnswer());
	}

	/** O10: the form starts with the listing; the new number goes with the old values. */
	@Test
	public void correctionIsPostedWithOldAndNewValues() {
		DeBugInfoActivity debug = open(DeBugInfoActivity.class, NANJING_ROAD);
		assertEquals("南京路商务酒店", text(debug, R.id.debug_EditName));
		assertEquals("上海市黄浦区南京东路300号", text(debug, R.id.debugEditAddress));
		assertEquals("021-63210002", text(debug, R.id.debugEditPhone));
		type(debug, R.id.debugEditPhone, "021-63219999");
		type(debug, R.id.debug_EditContent, "电话已更换");
		debug.findViewById(R.id.debug_BtnSubmit).performClick();

		press(alert("纠错提交成功，感谢您的参与！"), AlertDialog.BUTTON_POSITIVE);
		assertTrue(debug.isFinishing());
		Map<String, String> sent = server.submissions("correction").get(0);
		assertEquals("21000002", sent.get("CH_id"));
		assertEquals("021-63210002", sent.get("oldTel"));
		assertEquals("021-63219999", sent.get("orgTel"));
		assertEquals("南京路商务酒店", sent.get("orgName"));
		assertEquals("电话已更换", sent.get("reMark"));
	}

	/** With name, address and phone all empty the correction is not sent, even with a remark. */
	@Test
	public void correctionWithOnlyARemarkIsRefused() {
		DeBugInfoActivity debug = open(DeBugInfoActivity.class, NANJING_ROAD);
		type(debug, R.id.debug_EditName, "");
		type(debug, R.id.debugEditAddress, "");
		type(debug, R.id.debugEditPhone, "");
		type(debug, R.id.debug_EditContent, "已经搬走");
		debug.findViewById(R.id.debug_BtnSubmit).performClick();
		assertEquals("提交内容不可为空！", ShadowToast.getTextOfLatestToast());
		assertTrue(server.submissions("correction").isEmpty());
	}

	@Test
	public void correctionOfAnUnknownListingShowsTheReason() {
		DeBugInfoActivity debug = open(DeBugInfoActivity.class, listing("99999999", "不存在的商家", "", ""));
		debug.findViewById(R.id.debug_BtnSubmit).performClick();
		press(alert("纠错失败：未找到该商户"), AlertDialog.BUTTON_POSITIVE);
		assertFalse(debug.isFinishing());
	}

	@Test
	public void correctionWithoutServerIsReportedAsFailed() {
		DeBugInfoActivity debug = open(DeBugInfoActivity.class, NANJING_ROAD);
		server.stop();
		debug.findViewById(R.id.debug_BtnSubmit).performClick();
		press(alert("纠错失败：未知错误"), AlertDialog.BUTTON_POSITIVE);
		assertFalse(debug.isFinishing());
	}

	/** O11: the comment is posted; OK hands it back as the screen's result. */
	@Test
	public void commentIsPostedAndReturned() {
		DPInfoActivity dp = open(DPInfoActivity.class, BUND);
		type(dp, R.id.dp_content, "江景很美，服务周到");
		dp.findViewById(R.id.BtnDP).performClick();

		press(alert("点评提交成功，感谢您的参与！"), AlertDialog.BUTTON_POSITIVE);
		assertEquals(Activity.RESULT_OK, shadowOf(dp).getResultCode());
		assertEquals("江景很美，服务周到", shadowOf(dp).getResultIntent().getStringExtra("dpinfo"));
		assertTrue(dp.isFinishing());
		Map<String, String> sent = server.submissions("comment").get(0);
		assertEquals("21000001", sent.get("CH_id"));
		assertEquals("江景很美，服务周到", sent.get("dpcontent"));
	}

	/** After turning the device the new button posts the comment typed before. */
	@Test
	public void commentIsPostedAfterTurning() {
		DPInfoActivity dp = open(DPInfoActivity.class, BUND);
		type(dp, R.id.dp_content, "江景很美");
		dp.onConfigurationChanged(turned(dp));
		dp.findViewById(R.id.BtnDP).performClick();
		press(alert("点评提交成功，感谢您的参与！"), AlertDialog.BUTTON_POSITIVE);
		assertEquals("江景很美", server.submissions("comment").get(0).get("dpcontent"));
	}

	@Test
	public void emptyCommentRefusedByServerShowsTheReason() {
		DPInfoActivity dp = open(DPInfoActivity.class, BUND);
		dp.findViewById(R.id.BtnDP).performClick();
		press(alert("点评失败：点评内容不能为空"), AlertDialog.BUTTON_POSITIVE);
		assertFalse(dp.isFinishing());
	}

	/** Offline, the comment screen says so and closes on OK. */
	@Test
	public void offlineCommentScreenCloses() {
		App.offline();
		DPInfoActivity dp = open(DPInfoActivity.class, BUND);
		press(alert("网络不可用，请检查网络设置后再试。"), AlertDialog.BUTTON_POSITIVE);
		assertTrue(dp.isFinishing());
	}

	/** Home, a search without result, then the clue button of its dialog. */
	private static UserClueActivity clueScreen() {
		LauncherActivity home = App.home();
		App.search(home, "火星");
		press(alert("没有找到相关结果。您可以提供线索，帮助我们完善号码信息。"), AlertDialog.BUTTON_NEGATIVE);
		return App.open(home, UserClueActivity.class);
	}

	/** Text of the clue screen's answer dialog, once it shows. */
	private static String clueAnswer() {
		Wait.until("the clue answer", () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && shadowOf(d).getView() != null
					&& shadowOf(d).getView().findViewById(R.id.clue_dialog_custom_tv) != null;
		});
		View view = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		return ((TextView) view.findViewById(R.id.clue_dialog_custom_tv)).getText().toString();
	}

	/** A screen nothing starts, built with the listing it is about as its "resultitem" extra. */
	private static <T extends Activity> T open(Class<T> cls, ResultItem listing) {
		return Robolectric.buildActivity(cls, new Intent().putExtra("resultitem", listing)).setup().get();
	}

	private static Configuration turned(Activity activity) {
		Configuration config = new Configuration(activity.getResources().getConfiguration());
		config.orientation = Configuration.ORIENTATION_LANDSCAPE;
		return config;
	}

	private static ResultItem listing(String serial, String name, String address, String phone) {
		ResultItem item = new ResultItem();
		item.addItem(new ValueItem("产品序列号", serial));
		item.addItem(new ValueItem("公司名称", name));
		item.addItem(new ValueItem("地址", address));
		item.addItem(new ValueItem("首查电话", phone));
		return item;
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}
}
