package com.dorritix.utils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The date helpers of {@link Utils} under the names their 001 callers use.
 */
public class DateUtils extends Utils {

	public static DateFormat getFormat(final int kind) {
		return getDateFormat(kind);
	}

	/**
	 * There are overloads for Calendar and Date, each mapped to its own Utils helper, so callers
	 * keep their argument types.
	 */
	public static boolean isSameDay(final Calendar one, final Calendar two) {
		return isSameCalendarDay(one, two);
	}

	public static boolean isSameDay(final Date one, final Date two) {
		return isSameDate(one, two);
	}
}
