/*
 * Serializes a fixed 14-byte message header and reads it back, with encode and decode using the
 * same field order: int version, short length, short checksum, byte kind, int id, byte priority.
 * copyFrom duplicates every field, including the parsed flag, so a copy counts as decoded exactly
 * when its source does.
 */
package app.crypto;

import app.chat.net.RefreshSettings;

import java.io.IOException;

public final class Header extends MessageEncoder {
    public final static int FLAG_1 = 0x01;
    public final static int FLAG_2 = 0x02;
    public final static int FLAG_4 = 0x04;
    public final static int FLAG_8 = 0x08;
    public final static int FLAG_16 = 0x10;
    public final static int FLAG_32 = 0x20;
    public final static int FLAG_64 = 0x40;
    public final static int FIRST_BIT = 0x01;
    public final static int FLAG_128 = 0x80;

    public byte priority = 0;
    public int id;
    public byte kind;
    public int version;
    public int length;
    public int checksum;

    public Header() {
    }

    public void copyFrom(Header other) {
        this.id = other.id;
        this.version = other.version;
        this.length = other.length;
        this.checksum = other.checksum;
        this.kind = other.kind;
        this.priority = other.priority;
        this.parsed = other.parsed;
    }

    @Override
    public int encode(byte[] buffer, int offset) {
        int start = offset;
        offset += RefreshSettings.writeInt(buffer, offset, this.version);
        offset += RefreshSettings.writeShort(buffer, offset, this.length);
        offset += RefreshSettings.writeShort(buffer, offset, this.checksum);
        // The kind byte goes at the current offset and the id starts one byte after it; next marks
        // that position.
        int next = offset + 1;
        buffer[offset] = this.kind;
        offset = next + RefreshSettings.writeInt(buffer, next, this.id);
        buffer[offset] = this.priority;
        // The trailing +1 counts the priority byte, so a full write returns 4+2+2+1+4+1 = 14,
        // equal to size().
        return offset + 1 - start;
    }

    @Override
    public int size() {
        return 14;
    }

    @Override
    public int decode(RefreshSettings stream) throws IOException {
        this.version = stream.readIntValue();
        this.length = stream.readShortValue();
        this.checksum = stream.readShortValue();
        this.kind = stream.readByteValue();
        this.id = stream.readIntValue();
        this.priority = stream.readByteValue();
        this.parsed = true;
        return this.size();
    }
}
