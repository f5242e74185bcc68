/*
 * Holds a fixed 14-byte header of two version bytes followed by three ints. serialize and readFrom
 * use the same field order, so serialize output reads back field for field.
 */
package app.message;

import app.chat.ByteCodec;

import java.io.IOException;

public class HeaderRecord extends Message {

    public byte versionMajor;
    public byte versionMinor;
    public int lengthA;
    public int lengthB;
    public int lengthC;

    public HeaderRecord() {
    }

    @Override
    public int readFrom(ByteCodec reader) throws IOException {
        versionMajor = reader.readByte();
        versionMinor = reader.readByte();
        lengthA = reader.readInt();
        lengthB = reader.readInt();
        lengthC = reader.readInt();
        loaded = true;
        // Returns the fixed getSize value rather than measuring how far the reader moved.
        return getSize();
    }

    @Override
    public int serialize(byte[] buf, int pos) {
        int startPos = pos;
        buf[pos++] = versionMajor;
        buf[pos++] = versionMinor;
        pos += ByteCodec.writeInt(buf, pos, lengthA);
        pos += ByteCodec.writeInt(buf, pos, lengthB);
        pos += ByteCodec.writeInt(buf, pos, lengthC);
        return pos - startPos;
    }

    @Override
    public int getSize() {
        // 14 = 1 + 1 + 4 + 4 + 4: the two version bytes and the three lengths.
        return 14;
    }
}
