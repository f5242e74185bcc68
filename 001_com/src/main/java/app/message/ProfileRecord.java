/*
 * Converts a record of six strings, two ids, a priority byte, two flag ints, a socket id and a
 * command to and from bytes with ByteCodec. readFrom and serialize walk the fields in one shared
 * order, so a record written by serialize reads back field for field. getSize adds the fixed-width
 * part to each string's encoded size, and it must change whenever a field is added to that order.
 */
package app.message;

import app.chat.ByteCodec;

import java.io.IOException;

public final class ProfileRecord extends Message {

    public static final int NONE_0 = 0x0;
    public static final int TYPE_1 = 0x1;
    public static final int TYPE_2 = 0x2;
    public static final int TYPE_0 = 0x0;
    public static final int TYPE_2_B = 0x2;

    public static final int FLAG_16 = 0x10;
    public static final int MASK_12288 = 0x3000;
    public static final int FLAG_32 = 0x20;

    public static final int MASK_12288_B = 0x3000;
    public static final int FLAG_64 = 0x40;
    public static final int FLAG_128 = 0x80;
    public static final int FLAG_256 = 0x100;
    public static final int FLAG_2048 = 0x800;
    public static final int FLAG_4096 = 0x1000;
    public static final int FLAG_8192 = 0x2000;
    public String title;
    public String handle;
    public int srcUserId;
    public byte priority;
    public int destUserId;
    public String notes;
    public String owner;
    public int flagsA;
    public int flagsB;
    public long socketId;
    public int cmd;
    public String firstName;
    public String lastName;

    @Override
    public int readFrom(ByteCodec reader) throws IOException {
        int startPos = reader.getPosition();
        title = reader.readString();
        handle = reader.readString();
        srcUserId = reader.readInt();
        // priority is a single byte between srcUserId and destUserId, and serialize writes it at
        // the same spot.
        priority = reader.readByte();
        destUserId = reader.readInt();
        notes = reader.readString();
        owner = reader.readString();
        flagsA = reader.readInt();
        flagsB = reader.readInt();
        socketId = reader.readLong();
        cmd = reader.readInt();
        firstName = reader.readString();
        lastName = reader.readString();
        loaded = true;
        return reader.getPosition() - startPos;
    }

    @Override
    public int serialize(byte[] buffer, int offset) {
        int position = offset;
        position += ByteCodec.writeString(buffer, position, title);
        position += ByteCodec.writeString(buffer, position, handle);
        position += ByteCodec.writeInt(buffer, position, srcUserId);
        buffer[position++] = priority;
        position += ByteCodec.writeInt(buffer, position, destUserId);
        position += ByteCodec.writeString(buffer, position, notes);
        position += ByteCodec.writeString(buffer, position, owner);
        position += ByteCodec.writeInt(buffer, position, flagsA);
        position += ByteCodec.writeInt(buffer, position, flagsB);
        position += ByteCodec.writeLong(buffer, position, socketId);
        position += ByteCodec.writeInt(buffer, position, cmd);
        position += ByteCodec.writeString(buffer, position, firstName);
        position += ByteCodec.writeString(buffer, position, lastName);
        return position - offset;
    }

    @Override
    public int getSize() {
        // 29 = 4 srcUserId + 1 priority + 4 destUserId + 4 flagsA + 4 flagsB + 8 socketId + 4 cmd;
        // each of the six strings adds its own encoded size.
        return 29
                + ByteCodec.stringSize(title, false)
                + ByteCodec.stringSize(handle, false)
                + ByteCodec.stringSize(notes, false)
                + ByteCodec.stringSize(owner, false)
                + ByteCodec.stringSize(firstName, false)
                + ByteCodec.stringSize(lastName, false);
    }
}
