/*
 * Checks the old launch path with the stub server stopped. The splash shows its version, starts
 * LauncherActivity on its own, and the home screen built from that Intent comes up with a city and
 * a search field.
 */
package com.welnelio.esearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LauncherStartTest {

	@Test
	public void startsWithoutServerAndOpensHome() {
		// Stops the stub server so the launch runs with nothing answering on its port.
		server.StubServer.start().stop();
		ActivityController<LauncherWait> wait = Robolectric.buildActivity(LauncherWait.class).setup();
		LauncherWait splash = wait.get();
		assertEquals("2.6.0.9", ((TextView) splash.findViewById(R.id.TvAppVersion)).getText().toString());

		// The next screen is started after background work, so the test polls for it rather than
		// reading it at once.
		Wait.until("LauncherActivity to start", () -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());

		LauncherActivity home = Robolectric.buildActivity(LauncherActivity.class, next).setup().get();
		// With no server and no location set, the city shown is expected to be 上海市.
		assertEquals("上海市", ((TextView) home.findViewById(R.id.city_text)).getText().toString());
		assertNotNull((EditText) home.findViewById(R.id.content_edit));
	}
}
