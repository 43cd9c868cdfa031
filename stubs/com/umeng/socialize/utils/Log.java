/*
 * Stand-in for the Umeng share SDK's log switch (com.umeng.socialize.utils.Log), so the app's
 * code runs without the vendor jar: only the LOG flag the app sets; nothing reads it.
 */
package com.umeng.socialize.utils;

public class Log {
	public static boolean LOG = false;
}
