/*
 * Reads two single-byte kinds, an int code, a string and two int details from a ByteCodec reader
 * in that order, then marks the record loaded.
 */
package app.message;

import app.chat.ByteCodec;

import java.io.IOException;

public final class AckRecord extends Message {
    
    public static final int FLAG_64 = 64;
    public byte kindA;
    public byte kindB;
    public int code;
    public String text;
    public int detailA;
    public int detailB;

    @Override
    public int getSize() {
        // The fixed 14 bytes are 1 + 1 + 4 + 4 + 4 for kindA, kindB, code, detailA and detailB;
        // the text adds its own encoded size.
        return 14 + ByteCodec.stringSize(text, false);
    }

    @Override
    public int readFrom(ByteCodec reader) throws IOException {
        int startPos = reader.getPosition();
        kindA = reader.readByte();
        kindB = reader.readByte();
        code = reader.readInt();
        text = reader.readString();
        detailA = reader.readInt();
        detailB = reader.readInt();
        this.loaded = true;
        // Returns the bytes consumed, measured as the change in reader position.
        return reader.getPosition() - startPos;
    }
}
