/*
 * Pairs an integer key id with a calendar date. matches compares only the day through DateUtils,
 * while equals and hashCode use the full calendar value.
 */
package app.contacts.records;

import com.dorritix.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Objects;

public final class DateKey {
	private final int keyId;
	private final Calendar calendar;
	private final int slot;

	public DateKey(int keyId, Date date, int slot) {
		this.keyId = keyId;
		this.slot = slot;

		// A null date leaves the calendar at this default; month index 1 is February in Calendar,
		// so the default is 1 February 1970.
		calendar = new GregorianCalendar(1970, 1, 1);
		if (date != null) {
			calendar.setTime(date);
		}
	}

	public int getKeyId() {
		return keyId;
	}

	public boolean matches(int keyId, Calendar calendar) {
		return this.keyId == keyId && DateUtils.isSameDay(this.calendar, calendar);
	}

	@Override
	public boolean equals(Object that) {
		return this.keyId == ((DateKey)that).keyId
				&& this.calendar.equals(((DateKey)that).calendar);
	}

	@Override
	public int hashCode() {
		int hash = 5;
		hash = 17 * hash + this.keyId;
		hash = 17 * hash + Objects.hashCode(this.calendar);
		return hash;
	}
}
