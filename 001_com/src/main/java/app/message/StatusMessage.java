/*
 * Record read from a stream as a 2-byte server code then five 4-byte ints, 22 bytes in all.
 * serialize keeps Message's default and writes nothing.
 */
package app.message;

import app.chat.ByteCodec;

import java.io.IOException;

public final class StatusMessage extends Message {
	public int serverCode;
	public int protocolVersion;
	public int flags;
	public int maxRows;
	public int pageSize;
	public int offset;
	
	public StatusMessage() {
	}
	
	@Override
	public int readFrom(ByteCodec sockAdapter) throws IOException {
		serverCode = sockAdapter.readShort();
		protocolVersion = sockAdapter.readInt();
		flags = sockAdapter.readInt();
		maxRows = sockAdapter.readInt();
		pageSize = sockAdapter.readInt();
		offset = sockAdapter.readInt();
		loaded = true;
		return getSize();
	}

	@Override
	public int getSize() {
		return 22;
	}
}
