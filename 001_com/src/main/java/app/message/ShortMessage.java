/*
 * Record whose wire form is only value as a 4-byte int; reserved is neither written nor counted.
 */
package app.message;

import app.chat.ByteCodec;

/**
 * Simple implementation for server messages
 */
public final class ShortMessage extends Message {
	public int reserved;
	public int value;

	public ShortMessage() {
	}
	
	@Override
	public int serialize(byte[] data, int offset) {
		int i = offset;
		i += ByteCodec.writeInt(data, i, this.value);
		return i-offset;
	}

	@Override
	public int getSize() {
		return 4;
	}
}
