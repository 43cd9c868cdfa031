package com.welnelio.esearch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.welnelio.esearch.activity.HomeNewActivity;
import com.welnelio.esearch.activity.MainActivity;
import com.welnelio.esearch.util.Constants;
import com.welnelio.esearch.utils.data.SharedUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StubServer;

/** Steps the tests share: starts against the server and moving from screen to screen. */
final class App {
	private App() {
	}

	/**
	 * Starts the server with the given latest version and forgets earlier submissions; resets what a
	 * new process would reset (the city database is copied on each cold start).
	 */
	static StubServer server(String latestVersion) {
		StubServer server = StubServer.start();
		server.clearSubmissions();
		server.setLatestOldVersion(latestVersion);
		server.setApk(320 * 1024, true);
		Constants.UPDATE_CITY_DB = true;
		return server;
	}

	/** Frees the server's port for test classes of other configurations. */
	static void stopServer() {
		StubServer.start().stop();
	}

	/** LauncherWait, then the home screen it opens. */
	static LauncherActivity home() {
		LauncherWait splash = Robolectric.buildActivity(LauncherWait.class).setup().get();
		return waitOpen(splash, LauncherActivity.class);
	}

	/** Builds the next screen that from started, which must be a cls. */
	static <T extends Activity> T open(Activity from, Class<T> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/** Waits until from starts a screen (after a background task), then builds it. */
	static <T extends Activity> T waitOpen(Activity from, Class<T> cls) {
		Wait.until(cls.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
		return open(from, cls);
	}

	/** Types the keyword on the home screen and searches. */
	static void search(LauncherActivity home, String keyword) {
		((TextView) home.findViewById(R.id.content_edit)).setText(keyword);
		home.findViewById(R.id.search_btn).performClick();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Waits for a showing alert dialog with this message. */
	static AlertDialog alert(String message) {
		Wait.until("a dialog saying " + message, () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses a dialog button (AlertDialog.BUTTON_*) and lets its handler run. */
	static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of view id in every row of the list, as its adapter draws them. */
	static List<String> rows(AdapterView<?> list, int id) {
		List<String> texts = new ArrayList<String>();
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			texts.add(((TextView) adapter.getView(i, null, list).findViewById(id)).getText().toString());
		}
		return texts;
	}

	/** Taps row i of the list. */
	static void tap(AdapterView<?> list, int i) {
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	/** Long-presses row i of the list. */
	static void longPress(AdapterView<?> list, int i) {
		View row = list.getAdapter().getView(i, null, list);
		list.getOnItemLongClickListener().onItemLongClick(list, row, i, i);
	}

	/** Takes the device off the network. */
	static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** Puts the device at lat/lng in the given city, for the location stand-in. */
	static void locatedIn(String city, double lat, double lng) {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
		Address address = new Address(Locale.CHINA);
		address.setLocality(city);
		address.setLatitude(lat);
		address.setLongitude(lng);
		shadowOf(LocationClient.getGeocoder(app)).setFromLocation(Collections.singletonList(address));
	}

	/**
	 * MainActivity in 兰州市 until its timer routes on: returns the splash once the location is
	 * matched (or given up) and three seconds have passed.
	 */
	static MainActivity startNew(boolean located) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Context app = RuntimeEnvironment.getApplication();
		if (located) {
			Wait.until("the location to be matched", () -> SharedUtil.getCityCode(app).length() > 0);
		} else {
			Wait.until("the databases", () -> app.getDatabasePath("brand.db").exists());
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return main;
	}

	/**
	 * The newer program started in 兰州市, past its guide: the home screen it opens, once its channels
	 * and recommendations are in, so that no late result of theirs reaches a later test.
	 */
	static HomeNewActivity homeNew() {
		locatedIn("兰州市", 36.061, 103.834);
		MainActivity main = startNew(true);
		main.findViewById(R.id.help_start).performClick();
		HomeNewActivity home = open(main, HomeNewActivity.class);
		Wait.until("the recommendations", () -> text(home, R.id.tv_recommend_title_first).length() > 0);
		return home;
	}
}
