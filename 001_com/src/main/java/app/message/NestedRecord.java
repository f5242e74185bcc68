/*
 * Groups a count, a long timestamp and two DateStamps with two ints between them. Writing and
 * reading both follow the order count, timestamp, header, kind, extra, body.
 */
package app.message;

import app.chat.ByteCodec;

import java.io.IOException;

public class NestedRecord extends Message {

    public int count;
    public long timestamp;
    public DateStamp header;

    public int kind;
    public int extra;
    public DateStamp body;

    public NestedRecord() {
        // Both stamps are created here because serialize, getSize and readFrom call into them
        // directly.
        header = new DateStamp();
        body = new DateStamp();
    }

    @Override
    public int serialize(byte[] buf, int pos) {
        int startPos = pos;
        pos += ByteCodec.writeInt(buf, pos, count);
        pos += ByteCodec.writeLong(buf, pos, timestamp);
        pos += header.serialize(buf, pos);
        pos += ByteCodec.writeInt(buf, pos, kind);
        pos += ByteCodec.writeInt(buf, pos, extra);
        pos += body.serialize(buf, pos);
        return pos - startPos;
    }

    @Override
    public int getSize() {
        // 20 = 4 count + 8 timestamp + 4 kind + 4 extra, plus each stamp's own size. readFrom
        // returns this total rather than a measured reader position.
        return 20 + header.getSize() + body.getSize();
    }

    @Override
    public int readFrom(ByteCodec reader) throws IOException {
        count = reader.readInt();
        timestamp = reader.readLong();
        header.readFrom(reader);
        kind = reader.readInt();
        extra = reader.readInt();
        body.readFrom(reader);

        loaded = true;
        return getSize();
    }
}
