/*
 * A fixed 14-byte record of two bytes followed by three ints. encode and decode use the same
 * order, and decode returns the constant size() instead of counting bytes.
 */
package app.crypto;

import app.chat.net.RefreshSettings;

import java.io.IOException;

/**
 * Datensatz fester Laenge: zwei Bytes und drei Integer-Werte
 */
public class FixedRecord extends MessageEncoder {
	public byte kindByte;
	public byte statusByte;
	public int valueA;
	public int valueB;
	public int valueC;

	public FixedRecord() {
	}

	@Override
	public int decode(final RefreshSettings rs)
			throws IOException {
		this.kindByte = rs.readByteValue();
		this.statusByte = rs.readByteValue();
		this.valueA = rs.readIntValue();
		this.valueB = rs.readIntValue();
		this.valueC = rs.readIntValue();
		this.parsed = true;
		return this.size();
	}

	@Override
	public int encode(final byte[] data, int pos) {
		final int originalPos = pos;
		data[pos++] = this.kindByte;
		data[pos++] = this.statusByte;
		pos += RefreshSettings.writeInt(data, pos, this.valueA);
		pos += RefreshSettings.writeInt(data, pos, this.valueB);
		pos += RefreshSettings.writeInt(data, pos, this.valueC);
		return pos - originalPos;
	}

	@Override
	public int size() {
		// 1 + 1 + 4 + 4 + 4
		return 14;
	}
}
