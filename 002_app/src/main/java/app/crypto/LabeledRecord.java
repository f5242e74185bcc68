/*
 * Reads a record of two version bytes, a level int, a packed label string and two more ints.
 * Because the label has variable length, decode returns the bytes the reader actually consumed.
 * size() works out the same total from the label: 14 fixed bytes plus the label's packed size.
 */
package app.crypto;

import app.chat.net.RefreshSettings;

import java.io.IOException;

/**
 * 14 Byte fester Anteil plus ein gepackter Label-String
 */
public final class LabeledRecord extends MessageEncoder {
	public static final int RECORD_FLAG_64 = 0x40;
	public byte majorVersion;
	public byte minorVersion;
	public int level;
	public String label;
	public int offsetValue;
	public int countValue;

	@Override
	public int decode(RefreshSettings rs)
			throws IOException {
		// The reader's counter is taken before reading so the variable label length is included in
		// the result.
		final int startBytesRead = rs.getBytesRead();
		this.majorVersion = rs.readByteValue();
		this.minorVersion = rs.readByteValue();
		this.level = rs.readIntValue();
		this.label = rs.readStringValue();
		this.offsetValue = rs.readIntValue();
		this.countValue = rs.readIntValue();
		this.parsed = true;
		return rs.getBytesRead() - startBytesRead;
	}

	@Override
	public int size() {
		return 1 + 1 + 4 +
				RefreshSettings.getPackedStringSize(this.label, false) +
				4 + 4;
	}
}
