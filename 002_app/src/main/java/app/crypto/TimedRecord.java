/*
 * Holds four ints and two DateTime values and converts them to bytes in the order int, int, date,
 * int, int, date. Encode and decode follow this order. size() is 16 fixed bytes plus both dates'
 * sizes, and decode returns that computed size rather than counting bytes.
 */
package app.crypto;

import app.chat.net.RefreshSettings;

import java.io.IOException;

/**
 * Datensatz mit vier Integer-Werten und zwei DateTime-Attributen.
 */
public class TimedRecord extends MessageEncoder {
	public int requestId;
	public int requestFlags;
	/**
	 * Both DateTime fields are created at construction because decode fills the existing objects
	 * instead of replacing them.
	 */
	public DateTime timestamp = new DateTime();
	public int timeoutSeconds;
	public int attemptCount;
	public DateTime payload = new DateTime();

	public TimedRecord() {
	}

	@Override
	public int encode(final byte[] data, int pos) {
		final int originalPos = pos;
		pos += RefreshSettings.writeInt(data, pos, this.requestId);
		pos += RefreshSettings.writeInt(data, pos, this.requestFlags);
		pos += this.timestamp.encode(data, pos);
		pos += RefreshSettings.writeInt(data, pos, this.timeoutSeconds);
		pos += RefreshSettings.writeInt(data, pos, this.attemptCount);
		pos += this.payload.encode(data, pos);
		return pos - originalPos;
	}

	@Override
	public int size() {
		// The zeros mark where the two dates sit in the layout; their lengths are added at the
		// end.
		return 4 + 4 + 0 + 4 + 4 + 0 + this.timestamp.size() + this.payload.size();
	}

	@Override
	public int decode(final RefreshSettings rs)
			throws IOException {
		this.requestId = rs.readIntValue();
		this.requestFlags = rs.readIntValue();
		this.timestamp.decode(rs);
		this.timeoutSeconds = rs.readIntValue();
		this.attemptCount = rs.readIntValue();
		this.payload.decode(rs);
		this.parsed = true;
		// Correct only while each DateTime decodes exactly as many bytes as its size() reports.
		return this.size();
	}
}
