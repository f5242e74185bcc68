/*
 * Writes a record of six strings, seven ints and one gender byte into a byte array, and reads it
 * back from a RefreshSettings stream. decode and encode walk the fields in the same fixed order,
 * and size() predicts the encoded length. Adding, removing or reordering a field means changing
 * all three methods together.
 */
package app.crypto;

import app.chat.net.RefreshSettings;

import java.io.IOException;

public final class FileItem extends MessageEncoder {
    public final static int FLAG_16 = 0x10;
    public final static int FLAG_32 = 0x20;
    public final static int FLAG_128 = 0x80;
    public final static int FLAG_2048 = 0x800;
    public final static int FLAG_4096 = 0x1000;
    public final static int FLAG_8192 = 0x2000;
    /**
     * FLAG_12288 and MASK_12288 both equal FLAG_4096 | FLAG_8192, since 0x1000 | 0x2000 = 0x3000.
     */
    public final static int FLAG_12288 = 0x3000;
    public final static int FLAG_2 = 0x02;
    public final static int MASK_12288 = 0x3000;
    public final static int NONE = 0x00;

    public static final int MODE_0 = 0;
    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;

    public String address;
    public int age;
    public int bonus;
    public String city;
    public int credits;
    public String email;
    public byte gender;
    public int level;
    public String name;
    public String phone;
    public int points;
    public int rank;
    public int score;
    public String title;

    @Override
    public int decode(RefreshSettings stream) throws IOException {
        // The bytes consumed are the change in the stream's read count, so the result is this
        // record's length even when the stream was already partway through.
        int start = stream.getBytesRead();
        this.name = stream.readStringValue();
        this.title = stream.readStringValue();
        this.age = stream.readIntValue();
        this.gender = stream.readByteValue();
        this.level = stream.readIntValue();
        this.email = stream.readStringValue();
        this.phone = stream.readStringValue();
        this.score = stream.readIntValue();
        this.rank = stream.readIntValue();
        this.points = stream.readIntValue();
        this.credits = stream.readIntValue();
        this.bonus = stream.readIntValue();
        this.address = stream.readStringValue();
        this.city = stream.readStringValue();
        // Set only after every read returns. An IOException partway through leaves parsed
        // unchanged while some fields already hold new values.
        this.parsed = true;
        return stream.getBytesRead() - start;
    }

    @Override
    public int encode(byte[] buffer, int offset) {
        // Each write helper returns its byte count, which advances offset. The buffer needs room
        // for size() bytes from the starting offset.
        int start = offset;
        offset += RefreshSettings.writeUtf8String(buffer, offset, this.name);
        offset += RefreshSettings.writeUtf8String(buffer, offset, this.title);
        offset += RefreshSettings.writeInt(buffer, offset, this.age);
        // gender goes in as one raw byte, matching readByteValue in decode.
        buffer[offset++] = this.gender;
        offset += RefreshSettings.writeInt(buffer, offset, this.level);
        offset += RefreshSettings.writeUtf8String(buffer, offset, this.email);
        offset += RefreshSettings.writeUtf8String(buffer, offset, this.phone);
        offset += RefreshSettings.writeInt(buffer, offset, this.score);
        offset += RefreshSettings.writeInt(buffer, offset, this.rank);
        offset += RefreshSettings.writeInt(buffer, offset, this.points);
        offset += RefreshSettings.writeInt(buffer, offset, this.credits);
        offset += RefreshSettings.writeInt(buffer, offset, this.bonus);
        offset += RefreshSettings.writeUtf8String(buffer, offset, this.address);
        // The last string's length is added inline, without updating offset, before start is
        // subtracted.
        return offset + RefreshSettings.writeUtf8String(buffer, offset, this.city) - start;
    }

    @Override
    public int size() {
        // 29 is the fixed part: one gender byte plus 28 for the seven int fields at four bytes
        // each. The six strings add their packed sizes.
        return 29 + RefreshSettings.getPackedStringSize(this.name, false) + RefreshSettings.getPackedStringSize(this.title, false) + RefreshSettings.getPackedStringSize(this.email, false) + RefreshSettings.getPackedStringSize(this.phone, false) + RefreshSettings.getPackedStringSize(this.address, false) + RefreshSettings.getPackedStringSize(this.city, false);
    }
}
