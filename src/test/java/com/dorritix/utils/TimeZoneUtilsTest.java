package com.dorritix.utils;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;

/**
 * The offset rule that message and alert times rest on: minutes to add to a clock time of one
 * zone to get that of another, at the given moment (not now).
 */
public class TimeZoneUtilsTest {

	private static Calendar gmt(int year, int month, int day) {
		Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		// clear() drops the current minutes, seconds and milliseconds, so each moment is exactly
		// noon GMT on that day.
		calendar.clear();
		calendar.set(year, month, day, 12, 0);
		return calendar;
	}

	@Test
	public void offsetFollowsDaylightSavingAtTheMoment() {
		// New York is UTC-5 in January and UTC-4 in July under daylight saving, giving -300 and
		// -240 minutes. Swapping the zones flips the sign.
		assertEquals(-300, TimeZoneUtils.getOffsetMinutes("GMT", "America/New_York", gmt(2024, Calendar.JANUARY, 15)));
		assertEquals(-240, TimeZoneUtils.getOffsetMinutes("GMT", "America/New_York", gmt(2024, Calendar.JULY, 15)));
		assertEquals(240, TimeZoneUtils.getOffsetMinutes("America/New_York", "GMT", gmt(2024, Calendar.JULY, 15)));
	}

	@Test
	public void zoneIndexByIdOrSameRules() {
		int paris = TimeZoneUtils.getTimeZoneId("Europe/Paris");
		assertEquals("Europe/Paris", TimeZoneUtils.ZONE_IDS[paris]);
		// A zone with the same rules as a listed one gets that entry's index.
		assertEquals("Europe/Paris", TimeZoneUtils.ZONE_IDS[TimeZoneUtils.getTimeZoneId("Europe/Brussels")]);
		// An offset that matches no listed zone falls back to index 0.
		assertEquals(0, TimeZoneUtils.getTimeZoneId("GMT+05:17"));
	}
}
