/*
 * Drives either launch path of the program under Robolectric and prints each screen's visible text
 * to standard output instead of asserting anything. oldVersion builds the splash, waits for the
 * screen it starts and builds that screen from the started Intent. newVersion places the device in
 * 兰州市, passes MainActivity's guide and builds whichever screen its start button asks for. Both
 * hand every built activity to print, which walks the window's view tree and then the latest
 * dialog if it is still showing.
 */
package com.welnelio.esearch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts a program under Robolectric and prints what each screen shows. Run by the README's start
 * commands (mvn test -Dtest=AppStart#oldVersion, or #newVersion); the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void oldVersion() {
		Activity splash = Robolectric.buildActivity(LauncherWait.class).setup().get();
		print(splash);
		// The splash starts its next screen from a background task, so the test polls until an
		// Intent is queued instead of reading it at once.
		Wait.until("the next screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity home = Robolectric.buildActivity(LauncherActivity.class, next).setup().get();
		// Runs the posted main-thread work so the home screen's first updates are in place before
		// it is printed.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		print(home);
	}

	@Test
	public void newVersion() {
		App.locatedIn("兰州市", 36.061, 103.834);
		com.welnelio.esearch.activity.MainActivity main = App.startNew(false);
		print(main);
		main.findViewById(R.id.help_start).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		// Any component name not ending in HomeNewActivity is built as CitySelectActivity from the
		// same Intent.
		Class<? extends Activity> cls = next.getComponent().getClassName().endsWith("HomeNewActivity")
				? com.welnelio.esearch.activity.HomeNewActivity.class
				: com.welnelio.esearch.activity.CitySelectActivity.class;
		Activity home = Robolectric.buildActivity(cls, next).setup().get();
		// Waits three seconds of wall time so the home screen's background requests can land
		// before its views are printed.
		long end = System.currentTimeMillis() + 3000;
		Wait.until("the home screen's requests", () -> System.currentTimeMillis() > end);
		print(home);
	}

	static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView(), "  ");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog");
			print(dialog.getWindow().getDecorView(), "  ");
		}
	}

	private static void print(View view, String indent) {
		// A hidden view cuts off its whole subtree, so the children of a GONE or INVISIBLE group
		// are never printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Shown text wins; an empty field falls back to its hint in parentheses, and a view
			// with neither prints nothing.
			String shown = text.getText().length() > 0 ? text.getText().toString()
					: text.getHint() != null ? "(" + text.getHint() + ")" : "";
			if (shown.length() > 0) {
				System.out.println(indent + view.getClass().getSimpleName() + ": " + shown.replace('\n', ' '));
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Passes the same indent down, so the output is a flat list rather than a nested tree.
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent);
			}
		}
	}
}
