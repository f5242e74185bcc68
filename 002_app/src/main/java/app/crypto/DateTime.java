/*
 * Holds a date and time in an 8-byte wire form: a short year and six single bytes, with the month
 * stored as 1 to 12. fromCalendar and toCalendar convert to and from Calendar, while encode and
 * decode move the same fields in the same order, so a round trip keeps every field.
 */
package app.crypto;

import app.chat.net.RefreshSettings;

import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class DateTime extends MessageEncoder {
    public byte day;
    public byte hour;
    public byte minute;
    public byte month;
    public byte reserved;
    public byte second;
    public int year;

    public Calendar toCalendar() {
        return new GregorianCalendar(this.year, this.month - 1, this.day, this.hour, this.minute, this.second);
    }

    public void fromCalendar(Calendar calendar) {
        this.year = calendar.get(1);
        // Calendar months count from 0, so March (2) is stored as 3, and toCalendar subtracts the
        // 1 again.
        this.month = (byte)(calendar.get(2) + 1);
        this.day = (byte)calendar.get(5);
        // Field 11 is the 24-hour hour of day, so 3 PM is kept as 15.
        this.hour = (byte)calendar.get(11);
        this.minute = (byte)calendar.get(12);
        this.second = (byte)calendar.get(13);
    }

    public void copyFrom(DateTime dateTime) {
        this.year = dateTime.year;
        this.month = dateTime.month;
        this.day = dateTime.day;
        this.hour = dateTime.hour;
        this.minute = dateTime.minute;
        this.second = dateTime.second;
        this.reserved = dateTime.reserved;
        this.parsed = dateTime.parsed;
    }

    @Override
    public int encode(byte[] buff, int offset) {
        int start = offset;
        int size = RefreshSettings.writeShort(buff, offset, this.year);
        offset += size;
        buff[offset++] = this.month;
        buff[offset++] = this.day;
        buff[offset++] = this.hour;
        buff[offset++] = this.minute;
        buff[offset++] = this.second;
        buff[offset++] = this.reserved;
        // Two bytes of year plus six single bytes gives 8, matching size().
        return offset - start;
    }

    @Override
    public int size() {
        return 8;
    }

    @Override
    public int decode(RefreshSettings stream) throws IOException {
        this.year = stream.readShortValue();
        this.month = stream.readByteValue();
        this.day = stream.readByteValue();
        this.hour = stream.readByteValue();
        this.minute = stream.readByteValue();
        this.second = stream.readByteValue();
        this.reserved = stream.readByteValue();
        this.parsed = true;
        return this.size();
    }
}
