/*
 * Encodes a key string, a value string and one kind byte. The length comes from the two packed
 * string sizes plus one, so size() can be used to size the buffer before encode.
 */
package app.crypto;

import app.chat.net.RefreshSettings;

public final class KeyValueRecord extends MessageEncoder {
	public static final int KIND_1 = 0x01;
	public static final int KIND_2 = 0x02;
	public static final int KIND_3 = 0x03;
	public static final int KIND_4 = 0x04;
	public static final int KIND_8 = 0x08;
	public static final int KIND_16 = 0x10;
	public static final int KIND_64 = 0x40;
	public static final int KIND_128 = 0x80;
	public String key;
	public String value;
	public byte kind;

	@Override
	public int encode(final byte[] data, int pos) {
		final int originalPos = pos;
		pos += RefreshSettings.writeUtf8String(data, pos, this.key);
		pos += RefreshSettings.writeUtf8String(data, pos, this.value);
		// The kind byte comes last, after both variable-length strings.
		data[pos++] = this.kind;
		return pos - originalPos;
	}

	@Override
	public int size() {
		return RefreshSettings.getPackedStringSize(this.key, false) +
				RefreshSettings.getPackedStringSize(this.value, false) +
				1;
	}
}
