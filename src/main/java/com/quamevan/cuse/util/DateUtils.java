/*
 * Formats a millisecond time as a calendar date in the device's default time zone and drops the
 * time of day.
 */
package com.quamevan.cuse.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	/** A millisecond time as its date, yyyy-MM-dd. */
	public static String getDateToStringNoDetail(long milliseconds) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(milliseconds));
	}
}
