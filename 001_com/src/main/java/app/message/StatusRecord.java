/*
 * Holds a fixed 21-byte record of shorts, ints and single bytes, with copyFrom, serialize and
 * readFrom kept in step. The byte order differs from the field declaration order: codeD follows
 * codeB, and codeC comes after codeG near the end, in both serialize and readFrom.
 */
package app.message;

import app.chat.ByteCodec;

import java.io.IOException;

public final class StatusRecord extends Message {

    public static final int CODE_0 = 0;
    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;
    public static final int CODE_3 = 3;
    public static final int BIT_1 = 1;
    public static final int BIT_2 = 2;
    public static final int BIT_4 = 4;
    public static final int BIT_8 = 8;
    public static final int BIT_16 = 16;
    public static final int BIT_128 = 128;
    public static final int BIT_256 = 256;
    public static final int BIT_512 = 512;
    public static final int BIT_1024 = 1024;

    public int codeA;
    public int codeB;
    public int codeC;
    public int codeD;
    public int codeE;
    public int codeF;
    public byte markerA;
    public byte markerB;
    public int codeG;
    public byte codeH;

    /**
     * Copies every field including loaded, so the copy counts as loaded exactly when the source
     * does.
     */
    public void copyFrom(StatusRecord rec) {
        codeA = rec.codeA;
        codeB = rec.codeB;
        codeC = rec.codeC;
        codeD = rec.codeD;
        codeE = rec.codeE;
        codeF = rec.codeF;
        markerA = rec.markerA;
        markerB = rec.markerB;
        codeG = rec.codeG;
        codeH = rec.codeH;
        loaded = rec.loaded;
    }

    @Override
    public int serialize(byte[] buffer, int offset) {
        int position = offset;
        // codeA, codeB, codeE, codeF and codeG are int fields but are written with writeShort and
        // read back with readShort.
        position += ByteCodec.writeShort(buffer, position, codeA);
        position += ByteCodec.writeShort(buffer, position, codeB);
        // codeD is written third, ahead of codeE and codeF, and codeC comes later, after codeG;
        // readFrom repeats this order.
        position += ByteCodec.writeInt(buffer, position, codeD);
        position += ByteCodec.writeShort(buffer, position, codeE);
        position += ByteCodec.writeShort(buffer, position, codeF);
        buffer[position++] = markerA;
        buffer[position++] = markerB;
        position += ByteCodec.writeShort(buffer, position, codeG);
        position += ByteCodec.writeInt(buffer, position, codeC);
        buffer[position++] = codeH;
        return position - offset;
    }

    @Override
    public int getSize() {
        // 21 = 2 + 2 + 4 + 2 + 2 + 1 + 1 + 2 + 4 + 1, in serialize order from codeA through codeH.
        return 21;
    }

    public StatusRecord() {
        codeH = 0;
    }

    @Override
    public int readFrom(ByteCodec reader) throws IOException {
        codeA = reader.readShort();
        codeB = reader.readShort();
        codeD = reader.readInt();
        codeE = reader.readShort();
        codeF = reader.readShort();
        markerA = reader.readByte();
        markerB = reader.readByte();
        codeG = reader.readShort();
        codeC = reader.readInt();
        codeH = reader.readByte();
        loaded = true;
        // Returns the fixed size rather than a measured reader position.
        return getSize();
    }
}
