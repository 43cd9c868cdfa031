/*
 * Formats the current time in the default time zone as a 24-hour date-time string.
 */
package com.welnelio.esearch.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtil {

	/**
	 * 当前日期时间，如 2012-05-01 08:30:00
	 */
	public static String getDateTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
