package app.message;

import app.chat.ByteCodec;

import java.io.IOException;

public final class StatusMessage extends Message {
	public int userId;
	public int limit;
	public int code;
	public int maxRows;
	public int pageSize;
	public int offset;
	
	public StatusMessage() {
	}
	
	@Override
	public int readFrom(ByteCodec sockAdapter) throws IOException {
		userId = sockAdapter.readShort();
		limit = sockAdapter.readInt();
		code = sockAdapter.readInt();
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
