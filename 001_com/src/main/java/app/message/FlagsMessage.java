/*
 * Fixed 14-byte record with a code, channel, sender, kind, sequence and one flag byte. serialize
 * and readFrom share one wire order that differs from the field order: 4-byte code, 2-byte
 * channel, 2-byte sender, kind byte, 4-byte sequence, flag byte, which is 4+2+2+1+4+1 = 14.
 * copyFrom duplicates every field, including loaded.
 */
package app.message;

import app.chat.ByteCodec;

import java.io.IOException;

/**
 * Simple implementation for server messages
 */
public final class FlagsMessage extends Message {
	public static final int FLAG_URGENT = 1;
	public static final int FLAG_REPLY = 2;
	public static final int FLAG_NOTIFY = 4;
	public static final int FLAG_HIDDEN = 8;
	public static final int FLAG_LOCKED = 16;
	public static final int FLAG_ARCHIVED = 32;
	public static final int FLAG_DRAFT = 64;

	public static final int FLAG_READ_ONLY = 1;
	public static final int FLAG_FORWARDED = 128;
	
	public static final int FLAG_MARKED = 1024;
	
	public int sequence;
	public int code;
	public int channel;
	public int sender;
	public byte kind;
	public byte flags = 0;

	public FlagsMessage() {
	}

	public void copyFrom(FlagsMessage msg) {
		sequence = msg.sequence;
		code = msg.code;
		channel = msg.channel;
		sender = msg.sender;
		kind = msg.kind;
		flags = msg.flags;
		loaded = msg.loaded;
	}
	
	@Override
	public int serialize(byte[] data, int offset) {
		int i = offset;
		i += ByteCodec.writeInt(data, i, code);
		// channel and sender are ints but take two bytes each on the wire.
		i += ByteCodec.writeShort(data, i, channel);
		i += ByteCodec.writeShort(data, i, sender);
		data[i++] = kind;
		i += ByteCodec.writeInt(data, i, sequence);
		data[i++] = flags;
		return i-offset;
	}

	@Override
	public int getSize() {
		return 14;
	}

	@Override
	public int readFrom(ByteCodec sockAdapter) throws IOException {
		code = sockAdapter.readInt();
		channel = sockAdapter.readShort();
		sender = sockAdapter.readShort();
		kind = sockAdapter.readByte();
		sequence = sockAdapter.readInt();
		flags = sockAdapter.readByte();
		loaded = true;
		return getSize();
	}
}
