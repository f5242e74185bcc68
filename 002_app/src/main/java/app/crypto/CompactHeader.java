/*
 * A fixed 21-byte header of ten fields, held as public fields and converted to and from bytes.
 * encode and decode use the same field order, and that order is not the declaration order:
 * retryCount comes after payloadSize, just before the trailing checksum byte. Because the length
 * is fixed, size() is a constant and decode returns it instead of counting bytes read.
 */
package app.crypto;

import app.chat.net.RefreshSettings;

import java.io.IOException;

/**
 * Nachrichten-Header fester Laenge (21 Byte) fuer Daten, die in kompakter Form übertragen werden
 */
public final class CompactHeader extends MessageEncoder {
	public static final int STATE_0 = 0;
	public static final int STATE_1 = 1;
	public static final int STATE_2 = 2;
	public static final int STATE_3 = 3;
	public static final int FLAG_1 = 0x01;
	public static final int FLAG_2 = 0x02;
	public static final int FLAG_4 = 0x04;
	public static final int FLAG_8 = 0x08;
	public static final int FLAG_16 = 0x10;
	public static final int FLAG_128 = 0x80;
	public static final int FLAG_256 = 0x100;
	public static final int FLAG_512 = 0x200;

	public int sequenceNumber;
	public int sessionId;
	public int retryCount;
	public int ackFlags;
	public int deviceId;
	public int channelId;
	public byte typeByte;
	public byte versionByte;
	public int payloadSize;
	public byte checksumByte = 0;

	public CompactHeader() {
	}

	/**
	 * Copies every field, including the parsed state, so the copy looks as if it had been decoded
	 * itself.
	 */
	public void copyFrom(CompactHeader sourceCSH) {
		this.sequenceNumber = sourceCSH.sequenceNumber;
		this.sessionId = sourceCSH.sessionId;
		this.retryCount = sourceCSH.retryCount;
		this.ackFlags = sourceCSH.ackFlags;
		this.deviceId = sourceCSH.deviceId;
		this.channelId = sourceCSH.channelId;
		this.typeByte = sourceCSH.typeByte;
		this.versionByte = sourceCSH.versionByte;
		this.payloadSize = sourceCSH.payloadSize;
		this.checksumByte = sourceCSH.checksumByte;
		this.parsed = sourceCSH.parsed;
	}

	@Override
	public int encode(byte[] data, int pos) {
		final int originalPos = pos;
		pos += RefreshSettings.writeShort(data, pos, this.sequenceNumber);
		pos += RefreshSettings.writeShort(data, pos, this.sessionId);
		pos += RefreshSettings.writeInt(data, pos, this.ackFlags);
		pos += RefreshSettings.writeShort(data, pos, this.deviceId);
		pos += RefreshSettings.writeShort(data, pos, this.channelId);
		data[pos++] = this.typeByte;
		data[pos++] = this.versionByte;
		pos += RefreshSettings.writeShort(data, pos, this.payloadSize);
		// retryCount is written after payloadSize; decode reads it in this same position.
		pos += RefreshSettings.writeInt(data, pos, this.retryCount);
		data[pos++] = this.checksumByte;
		return pos - originalPos;
	}

	@Override
	public int size() {
		// 2 + 2 + 4 + 2 + 2 + 1 + 1 + 2 + 4 + 1
		return 21;
	}

	@Override
	public int decode(final RefreshSettings rs)
			throws IOException {
		// Same order as encode; each field read with the width encode used.
		this.sequenceNumber = rs.readShortValue();
		this.sessionId = rs.readShortValue();
		this.ackFlags = rs.readIntValue();
		this.deviceId = rs.readShortValue();
		this.channelId = rs.readShortValue();
		this.typeByte = rs.readByteValue();
		this.versionByte = rs.readByteValue();
		this.payloadSize = rs.readShortValue();
		this.retryCount = rs.readIntValue();
		this.checksumByte = rs.readByteValue();
		this.parsed = true;
		// Returns the fixed length instead of the reader's count, which is correct only while
		// decode reads exactly 21 bytes.
		return this.size();
	}
}
