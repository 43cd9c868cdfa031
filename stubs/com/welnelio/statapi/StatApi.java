/*
 * Stand-in for the statistics SDK: the app reports its start, page resumes and pauses and its
 * exit here; this stand-in records nothing and sends nothing, so the app's code runs.
 */
package com.welnelio.statapi;

import android.app.Activity;
import android.content.Context;

public class StatApi {

	public static void init(Context context) {
	}

	public static void ActivityOnResume(Activity activity) {
	}

	public static void ActivityOnPause(Activity activity) {
	}

	public static void exit(Activity activity) {
	}
}
