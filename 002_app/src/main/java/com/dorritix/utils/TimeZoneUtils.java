package com.dorritix.utils;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Time zone offsets, and the table of time zones that the server and the local records store
 * by index. Index 0 stands for no zone (the local clock time); the "TimeZoneText" string list
 * of the locale bundle names the zones in the same order.
 */
public class TimeZoneUtils {

	/**
	 * The array position is the stored index and must line up with the TimeZoneText list, so zones
	 * may only be appended; inserting or reordering changes the meaning of saved values.
	 */
	public static final String[] ZONE_IDS = {
		"",
		"Pacific/Midway", "Pacific/Honolulu", "America/Anchorage", "America/Los_Angeles",
		"America/Phoenix", "America/Denver", "America/Chicago", "America/Mexico_City",
		"America/New_York", "America/Indiana/Indianapolis", "America/Halifax", "America/Caracas",
		"America/St_Johns", "America/Sao_Paulo", "America/Argentina/Buenos_Aires", "Atlantic/South_Georgia",
		"Atlantic/Azores", "Atlantic/Reykjavik", "Europe/London", "Europe/Paris",
		"Europe/Berlin", "Africa/Lagos", "Europe/Athens", "Africa/Cairo",
		"Africa/Johannesburg", "Europe/Moscow", "Asia/Riyadh", "Africa/Nairobi",
		"Asia/Tehran", "Asia/Dubai", "Asia/Kabul", "Asia/Karachi",
		"Asia/Kolkata", "Asia/Kathmandu", "Asia/Dhaka", "Asia/Yangon",
		"Asia/Bangkok", "Asia/Shanghai", "Asia/Singapore", "Australia/Perth",
		"Asia/Tokyo", "Asia/Seoul", "Australia/Adelaide", "Australia/Darwin",
		"Australia/Sydney", "Australia/Brisbane", "Pacific/Guam", "Pacific/Noumea",
		"Pacific/Auckland", "Pacific/Fiji", "Pacific/Tongatapu"
	};

	/**
	 * These aliases are the same array, so writing an element through any of them changes all.
	 */
	public static final String[] TIME_ZONE_IDS = ZONE_IDS;

	public static final String[] timeZoneIds = ZONE_IDS;

	public static final String[] zoneMap = ZONE_IDS;

	/**
	 * Returns the minutes to add to a clock time of zone fromId to get the clock time of zone
	 * toId at the given moment.
	 */
	public static int getOffsetMinutes(final String fromId, final String toId, final Calendar when) {
		long time = when.getTimeInMillis();
		// Offsets include daylight saving at that moment. For example, Europe/London to Asia/Tokyo
		// in January gives 540 - 0 = 540. Unknown ids, including "", act as GMT.
		return (TimeZone.getTimeZone(toId).getOffset(time) - TimeZone.getTimeZone(fromId).getOffset(time)) / 60000;
	}

	public static int getOffset(final String fromId, final String toId, final Calendar when) {
		return getOffsetMinutes(fromId, toId, when);
	}

	public static int getZoneOffset(final String fromId, final String toId, final Calendar when) {
		return getOffsetMinutes(fromId, toId, when);
	}

	public static int getZoneOffsetMinutes(final String fromId, final String toId, final Calendar when) {
		return getOffsetMinutes(fromId, toId, when);
	}

	public static int getTimeZoneOffset(final String fromId, final String toId, final Calendar when) {
		return getOffsetMinutes(fromId, toId, when);
	}

	public static int getAdjustedOffset(final String fromId, final String toId, final Calendar when) {
		return getOffsetMinutes(fromId, toId, when);
	}

	/**
	 * Returns the table index of a zone: that of the same id, else of the first zone with the same
	 * standard offset and the same use of daylight saving, else 0.
	 */
	public static int getTimeZoneId(final String id) {
		// Starts at 1 so index 0 is never matched by id.
		for(int i = 1; i < ZONE_IDS.length; i++) {
			if(ZONE_IDS[i].equals(id))
				return i;
		}
		TimeZone zone = TimeZone.getTimeZone(id);
		// TimeZone.getTimeZone turns unknown ids into GMT. Without this guard they would match
		// Atlantic/Reykjavik (raw 0, no daylight saving). A literal "GMT" still maps to 18.
		if(zone.getID().equals("GMT") && !"GMT".equals(id))
			return 0;
		for(int i = 1; i < ZONE_IDS.length; i++) {
			TimeZone other = TimeZone.getTimeZone(ZONE_IDS[i]);
			// The first match wins: "Europe/Rome" maps to 20 (Europe/Paris), never to
			// Europe/Berlin.
			if(other.getRawOffset() == zone.getRawOffset() && other.useDaylightTime() == zone.useDaylightTime())
				return i;
		}
		return 0;
	}
}
