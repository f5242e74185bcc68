/*
 * Date and time to the second, carried as an 8-byte record: a 2-byte year, then month, day, hour,
 * minute, second and an extra byte. Month is kept 1-based, so toCalendar subtracts 1 and
 * fromCalendar adds 1. fromCalendar leaves extra untouched, while copyFrom also copies extra and
 * loaded.
 */
package app.message;

import app.chat.ByteCodec;

import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class DateStamp extends Message {
	public int year;
	public byte month;
	public byte day;
	public byte hour;
	public byte minute;
	public byte second;
	public byte extra;

	public DateStamp() {
	}

	public Calendar toCalendar() {
		return new GregorianCalendar(year, month-1, day, hour, minute, second);
	}

	public void fromCalendar(Calendar c) {
		year = c.get(Calendar.YEAR);
		// Example: March is Calendar.MONTH 2 and is stored as 3.
		month = (byte)(c.get(Calendar.MONTH)+1);
		day = (byte)c.get(Calendar.DAY_OF_MONTH);
		hour = (byte)c.get(Calendar.HOUR_OF_DAY);
		minute = (byte)c.get(Calendar.MINUTE);
		second = (byte)c.get(Calendar.SECOND);
	}

	public void copyFrom(DateStamp stamp) {
		year = stamp.year;
		month = stamp.month;
		day = stamp.day;
		hour = stamp.hour;
		minute = stamp.minute;
		second = stamp.second;
		extra = stamp.extra;
		this.loaded = stamp.loaded;
	}
	
	@Override
	public int serialize(byte[] data, int offset) {
		int i = offset;
		// The int year is written in two bytes.
		i += ByteCodec.writeShort(data, i, year);
		data[i++] = month;
		data[i++] = day;
		data[i++] = hour;
		data[i++] = minute;
		data[i++] = second;
		data[i++] = extra;
		return i-offset;
	}

	@Override
	public int getSize() {
		return 8;
	}

	@Override
	public int readFrom(ByteCodec sockAdapter) throws IOException {
		year = sockAdapter.readShort();
		month = sockAdapter.readByte();
		day = sockAdapter.readByte();
		hour = sockAdapter.readByte();
		minute = sockAdapter.readByte();
		second = sockAdapter.readByte();
		extra = sockAdapter.readByte();
		loaded = true;
		return getSize();
	}
}
