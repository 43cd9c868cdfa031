package com.welnelio.esearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.welnelio.esearch.activity.CitySelectActivity;
import com.welnelio.esearch.activity.HomeNewActivity;
import com.welnelio.esearch.activity.MainActivity;
import com.welnelio.esearch.utils.ImageUtil;
import com.welnelio.esearch.utils.data.UnZip;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** N1: the newer program's start. */
@RunWith(RobolectricTestRunner.class)
public class NewStartTest {

	@Before
	public void setUp() {
		App.server("2.6.1.0");
	}

	@AfterClass
	public static void tearDown() {
		App.stopServer();
	}

	@Test
	public void firstStartShowsGuideThenHomeOfLocatedCity() throws IOException {
		App.locatedIn("兰州市", 36.061, 103.834);
		MainActivity main = App.startNew(true);
		Context app = RuntimeEnvironment.getApplication();
		// The first start must leave area.db and brand.db in the app's database directory.
		assertTrue(app.getDatabasePath("area.db").exists());
		assertTrue(app.getDatabasePath("brand.db").exists());
		File pic = new File(UnZip.getPicDataBasePath(app), "nearby_bank.png");
		// Reads the first four bytes of an unpacked picture; bytes 1 to 3 of a PNG signature spell
		// PNG, which shows the file was decoded.
		byte[] head = new byte[4];
		try (FileInputStream in = new FileInputStream(pic)) {
			in.read(head);
		}
		assertEquals("PNG", new String(head, 1, 3));

		ViewPager guide = (ViewPager) main.findViewById(R.id.help_view_pager);
		assertEquals(View.VISIBLE, guide.getVisibility());
		assertEquals(4, guide.getAdapter().getCount());
		// The guide's four pages are shown and nothing is started until help_start is clicked.
		assertFalse(shadowOf(main).getNextStartedActivity() != null);
		main.findViewById(R.id.help_start).performClick();
		HomeNewActivity home = App.open(main, HomeNewActivity.class);
		assertEquals("兰州市", App.text(home, R.id.tv_city));
	}

	@Test
	public void startInUnknownCityAsksForCity() {
		App.locatedIn("成都市", 30.66, 104.06);
		// The test treats 成都市 as a city the program does not serve, so the start button must open
		// CitySelectActivity with fromTag 1 instead of the home screen.
		MainActivity main = App.startNew(false);
		main.findViewById(R.id.help_start).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(CitySelectActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("fromTag", 0));
	}

	/** N1: decoding the unpacked pictures once more keeps those already decoded. */
	@Test
	public void decodingPicturesAgainKeepsThem() {
		App.startNew(false);
		Context app = RuntimeEnvironment.getApplication();
		// A second decode after the start must still return true and leave the picture non-empty.
		assertTrue(ImageUtil.localUnEncryPic(app));
		assertTrue(new File(UnZip.getPicDataBasePath(app), "nearby_bank.png").length() > 0);
	}
}
