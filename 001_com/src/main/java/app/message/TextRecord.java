/*
 * Writes two strings followed by one flag byte through ByteCodec; this class defines only the
 * write side.
 */
package app.message;

import app.chat.ByteCodec;

public final class TextRecord extends Message {

    public static final int FLAG_1 = 0x1;
    public static final int FLAG_2 = 0x2;
    public static final int FLAG_3 = 0x3;
    public static final int FLAG_4 = 0x4;
    public static final int FLAG_8 = 0x8;
    public static final int FLAG_16 = 0x10;
    public static final int FLAG_64 = 0x40;
    public static final int FLAG_128 = 0x80;

    public String firstText;
    public String secondText;
    public byte flag;

    @Override
    public int getSize() {
        // The 1 counts the flag byte, which serialize writes after both strings.
        return 1 + ByteCodec.stringSize(firstText, false) + ByteCodec.stringSize(secondText, false);
    }

    @Override
    public int serialize(byte[] buf, int pos) {
        int startPos = pos;
        pos += ByteCodec.writeString(buf, pos, firstText);
        pos += ByteCodec.writeString(buf, pos, secondText);
        buf[pos++] = flag;
        return pos - startPos;
    }
}
