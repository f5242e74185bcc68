package app.message;

import app.chat.ByteCodec;

import java.io.IOException;

/**
 * The stored layout depends on the message version passed in, so the same record can read as 12 or 8
 * bytes.
 */
public final class HeartbeatRecord extends Message {
    public int sequence;
    public long timestamp;

    @Override
    public int getSize() {
        return 12;
    }

    @Override
    public int readFromLimit(ByteCodec reader, int messageVersion) throws IOException {
        this.sequence = reader.readInt();
        // At message version 820 and above the timestamp is a long; below that it is an int widened to
        // long.
        if (messageVersion >= 820) {
            this.timestamp = reader.readLong();
        } else {
            this.timestamp = reader.readInt();
        }
        this.loaded = true;

        // Returns 12 (4+8) for the long form and 8 (4+4) for the short form, matching the bytes
        // just read.
        return messageVersion >= 820 ? getSize() : 8;
    }
}
