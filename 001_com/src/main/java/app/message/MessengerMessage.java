/*
 * Represents one messenger message and converts it to and from bytes through ByteCodec. The wire
 * form is subject, handle, source and destination ids, a 16-byte block, the sent date, four ints
 * and, when flag 0x10000 is set, a length-prefixed attachment blob. The 16-byte block carries
 * either attachment size, priority and status (flag 0x20000) or channel and socket data, so
 * readFromLimit reads it raw and decodes it only once flags is known. Constructors stamp the
 * current time into sentDate. copyFrom pulls fields from any MessengerMessageInterface, and
 * setAttachments and findStringArray build and search typed string lists in attachmentData.
 */
package app.message;

import com.dorritix.services.MessengerMessageInterface;
import com.dorritix.utils.TimeZoneUtils;

import app.chat.ByteCodec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public final class MessengerMessage extends Message implements MessengerMessageInterface {

    /**
     * Consecutive codes from 309370; isValidVersion accepts CODE_309370 through 309500 inclusive.
     */
    public static final int CODE_309370 = 309370;
    public static final int CODE_309371 = 309371;
    public static final int CODE_309372 = 309372;
    public static final int CODE_309373 = 309373;
    public static final int CODE_309374 = 309374;
    public static final int CODE_309375 = 309375;
    public static final int CODE_309376 = 309376;
    public static final int CODE_309377 = 309377;
    public static final int CODE_309378 = 309378;
    public static final int CODE_309379 = 309379;

    public static final int CMD_1 = 1;
    public static final int CMD_3 = 3;
    public static final int CMD_4 = 4;
    public static final int CMD_5 = 5;
    public static final int CMD_6 = 6;
    public static final int CMD_7 = 7;
    public static final int CMD_8 = 8;
    public static final int CMD_9 = 9;
    public static final int CMD_10 = 10;
    public static final int CMD_11 = 11;
    public static final int CMD_12 = 12;
    public static final int CMD_13 = 13;
    public static final int CMD_14 = 14;
    public static final int CMD_15 = 15;
    public static final int CMD_16 = 16;
    public static final int CMD_17 = 17;
    public static final int CMD_20 = 20;
    public static final int CMD_21 = 21;
    public static final int CMD_30 = 30;
    public static final int CMD_31 = 31;
    public static final int CMD_50 = 50;
    public static final int CMD_51 = 51;
    public static final int CMD_52 = 52;
    public static final int CMD_53 = 53;
    public static final int CMD_55 = 55;
    public static final int CMD_56 = 56;
    public static final int CMD_57 = 57;
    public static final int CMD_58 = 58;
    public static final int CMD_59 = 59;
    public static final int CMD_60 = 60;
    public static final int CMD_65 = 65;
    public static final int CMD_66 = 66;
    public static final int CMD_67 = 67;
    public static final int CMD_70 = 70;
    public static final int CMD_71 = 71;
    public static final int CMD_72 = 72;
    public static final int CMD_73 = 73;
    public static final int CMD_74 = 74;
    public static final int CMD_75 = 75;
    public static final int CMD_76 = 76;
    public static final int CMD_80 = 80;
    public static final int CMD_85 = 85;
    public static final int CMD_85_B = 0x55;
    public static final int CMD_90 = 90;
    public static final int CMD_91 = 91;
    public static final int CMD_92 = 92;
    public static final int CMD_93 = 93;
    public static final int CMD_94 = 94;
    public static final int CMD_95 = 95;
    public static final int CMD_96 = 96;
    public static final int CMD_97 = 97;
    public static final int CMD_98 = 98;
    /**
     * CMD_100 through CMD_105 form the inclusive range that isRequestCmd treats as request
     * commands.
     */
    public static final int CMD_100 = 100;
    public static final int CMD_101 = 101;
    public static final int CMD_102 = 102;
    public static final int CMD_103 = 103;
    public static final int CMD_104 = 104;
    public static final int CMD_105 = 105;
    public static final int CMD_120 = 120;
    public static final int CMD_125 = 125;
    public static final int CMD_150 = 150;
    public static final int CMD_100_B = 100;
    public static final int CMD_200 = 200;
    public static final int CMD_250 = 250;
    public static final int CMD_251 = 251;
    public static final int CMD_252 = 252;
    public static final int CMD_253 = 253;
    public static final int CMD_254 = 254;
    public static final int CMD_300 = 300;
    public static final int CMD_301 = 301;
    public static final int CMD_302 = 302;
    public static final int CMD_305 = 305;
    public static final int CMD_306 = 306;
    public static final int CMD_307 = 307;
    public static final int CMD_308 = 308;
    public static final int CMD_309 = 309;
    public static final int CMD_310 = 310;
    public static final int CMD_311 = 311;
    public static final int CMD_312 = 312;
    public static final int CMD_313 = 313;
    public static final int CMD_314 = 314;
    public static final int CMD_315 = 315;
    public static final int CMD_316 = 316;
    public static final int CMD_317 = 317;
    public static final int CMD_318 = 318;
    public static final int CMD_319 = 319;
    public static final int CMD_320 = 320;
    public static final int CMD_321 = 321;
    public static final int CMD_322 = 322;
    public static final int CMD_323 = 323;
    public static final int CMD_324 = 324;
    public static final int CMD_325 = 325;
    public static final int CMD_326 = 326;
    public static final int CMD_327 = 327;
    public static final int CMD_328 = 328;
    public static final int CMD_350 = 350;

    public static final int CMD_351 = 351;
    public static final int CMD_355 = 355;
    public static final int CMD_400 = 400;
    public static final int FLAG_1 = 0x1;
    public static final int FLAG_2 = 0x2;
    public static final int FLAG_4 = 0x4;
    public static final int FLAG_8 = 0x8;
    public static final int FLAG_16 = 0x10;
    public static final int FLAG_32 = 0x20;
    public static final int FLAG_64 = 0x40;
    public static final int FLAG_128 = 0x80;
    public static final int FLAG_256 = 0x100;
    public static final int FLAG_1_B = 0x1;
    public static final int FLAG_4_B = 0x4;
    public static final int FLAG_4_C = 0x4;
    public static final int FLAG_8_B = 0x8;
    public static final int FLAG_16_B = 0x10;
    public static final int FLAG_32_B = 0x20;
    public static final int FLAG_64_B = 0x40;
    public static final int FLAG_128_B = 0x80;
    public static final int FLAG_256_B = 0x100;
    public static final int FLAG_512 = 0x200;
    public static final int FLAG_1024 = 0x400;
    public static final int FLAG_2048 = 0x800;
    public static final int FLAG_4096 = 0x1000;
    /**
     * The 0x2000 bit marks the sent date as UTC. Constructors pass it to setMessageDate, and
     * getMessageDate then returns a calendar whose time zone is GMT.
     */
    public static final int FLAG_8192 = 0x2000;
    public static final int FLAG_16384 = 0x4000;
    /**
     * FLAG_65536 (0x10000) in flags makes serialize, getSize and readFromLimit include the
     * length-prefixed attachmentData block after dbCode.
     */
    public static final int FLAG_65536 = 0x10000;
    /**
     * FLAG_131072 (0x20000) in flags selects the attachment-size, priority and status form of the
     * 16-byte block instead of the channel and socket form.
     */
    public static final int FLAG_131072 = 0x20000;
    public static final int FLAG_262144 = 0x40000;
    public static final int FLAG_524288 = 0x80000;
    public static final int FLAG_1048576 = 0x100000;
    public static final int FLAG_16_C = 0x10;
    public static final int FLAG_32_C = 0x20;
    public static final int FLAG_64_C = 0x40;
    public static final int FLAG_128_C = 0x80;
    public static final int FLAG_256_C = 0x100;
    /**
     * Overwritten by readFromLimit with the version from the frame header, so after a read this
     * holds that version rather than 400.
     */
    public int messageVersion = 400;
    public String subject;
    public String handle;
    public int srcUserId;
    public int destUserId;
    public DateStamp sentDate;
    public int flags;
    public int priorityLevel;
    public int cmd;
    public int dbCode;
    public int channelUserId;
    public int channelId;
    public long socketId;
    /**
     * Written and read only when FLAG_65536 is set; it must be non-null then, because serialize
     * and getSize read its length.
     */
    public byte[] attachmentData;
    /**
     * Travels only in the 0x20000 form of the 16-byte block and is not computed from
     * attachmentData anywhere in this class.
     */
    public int attachmentsSize;
    /**
     * priority and status default to 1 and 0. They occupy bytes 8 and 9 of the 16-byte block in
     * the 0x20000 form.
     */
    public byte priority = 1;
    public byte status = 0;

    /**
     * Creates a new instance of MessengerMessage
     */
    public MessengerMessage() {
        // readFromLimit and copyFrom fill this DateStamp in place, so it has to exist before
        // either is called; the other fields keep Java defaults.
        sentDate = new DateStamp();
    }

    @Override
    public int getMessageVersion() {
        return messageVersion;
    }

    /**
     * Chains to the ten-argument constructor with socket, channel, flags and priorityLevel all
     * zero. The date is therefore stamped while flags is 0, taken as local time and not shifted as
     * UTC.
     */
    public MessengerMessage(String subject, String handle, int srcUserId, int destUserId, int cmd) {
        this(subject, handle, srcUserId, destUserId, cmd, 0L, 0, 0, 0, 0);
        this.flags = 0;
        // Flag 0x40 is set only when destUserId falls in 309370..309500. For example, destUserId
        // 309400 gives flags 0x40, while destUserId 5 leaves flags 0.
        if (isValidVersion(destUserId)) {
            this.flags |= 0x40;
        }
        // Replaces the 0 passed through the chained call with 0x10.
        this.priorityLevel = 0x10;
    }

    public MessengerMessage(String subject, String handle, int srcUserId, int destUserId, int cmd, long socketId, int channelUserId, int channelId, int flags, int priorityLevel) {
        this.subject = subject;
        this.handle = handle;
        this.srcUserId = srcUserId;
        this.destUserId = destUserId;
        this.cmd = cmd;
        this.socketId = socketId;
        this.channelUserId = channelUserId;
        this.channelId = channelId;
        this.flags = flags;
        this.priorityLevel = priorityLevel;
        sentDate = new DateStamp();
        // Stamps the current time. If 0x2000 is in flags, the time is first shifted by the
        // GMT-to-default-zone offset.
        setMessageDate(Calendar.getInstance(), (this.flags & 0x2000) > 0);
    }

    /**
     * Builds a message in the attachment form, so the 16-byte block carries attachmentsSize,
     * priority and status instead of channel and socket data.
     */
    public MessengerMessage(String subject, String handle, int srcUserId, int destUserId, int cmd, int attachmentsSize, byte priority, byte status, int flags, int priorityLevel, int dbCode) {
        this.subject = subject;
        this.handle = handle;
        this.srcUserId = srcUserId;
        this.destUserId = destUserId;
        this.cmd = cmd;
        this.attachmentsSize = attachmentsSize;
        this.priority = priority;
        this.status = status;
        this.flags = flags;
        this.priorityLevel = priorityLevel;
        this.dbCode = dbCode;
        // priority and status are serialized only when this flag is set
        this.flags |= FLAG_131072;
        sentDate = new DateStamp();
        setMessageDate(Calendar.getInstance(), (this.flags & 0x2000) > 0);
    }

    public void makeKeyId(int dbCode) {
        this.dbCode = dbCode;
    }

    @Override
    public boolean isMessageCmdRequest() {
        return MessengerMessage.isRequestCmd(cmd);
    }

    /**
     * True for cmd 100 to 105 inclusive: 100 and 105 pass, 99 and 106 do not.
     */
    public static boolean isRequestCmd(int cmd) {
        return cmd >= CMD_100 && cmd <= CMD_105;
    }

    /**
     * Copies every field the interface exposes, then the rest according to the concrete type.
     * priorityLevel, priority, status and the attachment fields come over only from another
     * MessengerMessage; destUserId comes from a MessengerMessage or a ChatMessage.
     */
    public void copyFrom(MessengerMessageInterface msg) {
        // messageVersion is taken over too, so the copy reports the source's version instead of
        // 400.
        messageVersion = msg.getMessageVersion();
        subject = msg.getSubject();
        handle = msg.getHandle();
        srcUserId = msg.getSrcUserIDCode();
        channelUserId = msg.getChannelUserID();
        channelId = msg.getChannelID();
        socketId = msg.getSocketID();
        cmd = msg.getCmd();
        dbCode = msg.getDBCode();
        flags = msg.getMessageFlags();

        if (msg instanceof MessengerMessage) {
            MessengerMessage realServerMsg = (MessengerMessage) msg;
            sentDate.copyFrom(realServerMsg.sentDate);
            destUserId = realServerMsg.destUserId;
            priorityLevel = realServerMsg.priorityLevel;

            priority = realServerMsg.priority;
            status = realServerMsg.status;

            attachmentsSize = realServerMsg.attachmentsSize;
            if (realServerMsg.attachmentData != null) {
                // A new array is allocated, so the two messages don't share attachment bytes
                // afterwards.
                attachmentData = new byte[realServerMsg.attachmentData.length];
                System.arraycopy(realServerMsg.attachmentData, 0, attachmentData, 0, realServerMsg.attachmentData.length);
            }

            loaded = realServerMsg.loaded;
        } else if (msg instanceof ChatMessage) {
            ChatMessage clientMsg = (ChatMessage) msg;
            // sentDate is refilled in place from a Calendar built from the client message's
            // timestamp.
            sentDate.fromCalendar(clientMsg.timestamp.toCalendar());
            destUserId = clientMsg.destUser;
            // set loaded flag as copied from client message
            loaded = clientMsg.loaded;
        } else {
            // Other implementations supply only a Calendar. destUserId, priorityLevel, priority,
            // status and the attachment fields keep their current values.
            sentDate.fromCalendar(msg.getMessageDate());
        }
    }

    /**
     * When isDateUTC is true, the instant in d is moved by the offset in minutes that
     * TimeZoneUtils gives between GMT and the JVM default zone before it is stored; otherwise d is
     * stored as given. The shift is applied to a separate calendar, so d itself is not changed.
     */
    public void setMessageDate(Calendar d, boolean isDateUTC) {

        if (isDateUTC) {
            // shift the date by the offset between GMT and the local time zone
            int offset;
            // The constructor arguments are overwritten at once by setTime; this calendar only
            // serves as a mutable copy of d's instant.
            Calendar minDate = new GregorianCalendar(1970, 1, 1);
            minDate.setTime(d.getTime());
            offset = TimeZoneUtils.getOffsetMinutes("GMT", TimeZone.getDefault().getID(), d);
            minDate.add(GregorianCalendar.MINUTE, offset);

            sentDate.fromCalendar(minDate);
        } else {
            sentDate.fromCalendar(d);
        }
    }

    @Override
    public int serialize(byte[] buffer, int offset) {
        int position = offset;
        position += ByteCodec.writeString(buffer, position, subject);
        position += ByteCodec.writeString(buffer, position, handle);
        position += ByteCodec.writeInt(buffer, position, srcUserId);
        position += ByteCodec.writeInt(buffer, position, destUserId);
        // Both branches write exactly 16 bytes, which readFromLimit relies on: 4 + 4 + 1 + 1 + 2 +
        // 4 in the attachment form and 4 + 4 + 8 in the channel form.
        if ((flags & FLAG_131072) > 0) {
            // Within the block, attachmentsSize sits at byte 0, priority at 8 and status at 9;
            // bytes 4..7, 10..11 and 12..15 are written as zeros.
            position += ByteCodec.writeInt(buffer, position, attachmentsSize);
            position += ByteCodec.writeInt(buffer, position, 0);
            buffer[position++] = priority;
            buffer[position++] = status;
            position += ByteCodec.writeShort(buffer, position, 0);
            position += ByteCodec.writeInt(buffer, position, 0);
        } else {
            // save channel info
            position += ByteCodec.writeInt(buffer, position, channelUserId);
            position += ByteCodec.writeInt(buffer, position, channelId);
            position += ByteCodec.writeLong(buffer, position, socketId);
        }
        position += sentDate.serialize(buffer, position);
        position += ByteCodec.writeInt(buffer, position, flags);
        position += ByteCodec.writeInt(buffer, position, priorityLevel);
        position += ByteCodec.writeInt(buffer, position, cmd);
        position += ByteCodec.writeInt(buffer, position, dbCode);
        // attachmentData must be non-null when this flag is set, since its length is written
        // before its bytes.
        if ((flags & FLAG_65536) > 0) {
            // append attachment data
            position += ByteCodec.writeInt(buffer, position, attachmentData.length);
            System.arraycopy(attachmentData, 0, buffer, position, attachmentData.length);
            position += attachmentData.length;
        }
        return position - offset;
    }

    @Override
    public int readFromLimit(ByteCodec reader, int messageVersion) throws IOException {
        // Kept as the message version for later getMessageVersion calls.
        this.messageVersion = messageVersion;

        int startPos = reader.getPosition();

        subject = reader.readString();
        handle = reader.readString();
        srcUserId = reader.readInt();
        destUserId = reader.readInt();
        // The 16-byte block comes before flags on the wire, so it is read raw here and decoded
        // only after flags is known.
        byte[] buf = new byte[16];
        reader.readBytes(buf, 16);
        sentDate.readFrom(reader);
        flags = reader.readInt();
        priorityLevel = reader.readInt();
        cmd = reader.readInt();
        dbCode = reader.readInt();

        // 0x20000 is FLAG_131072 and 0x10000 is FLAG_65536. The offsets match serialize, e.g.
        // priority at buf[8] and status at buf[9]. Channel and socket fields keep their previous
        // values in this form.
        if ((flags & 0x20000) > 0) {
            // read attachments size, priority and status
            attachmentsSize = ByteCodec.getInt(buf, 0);
            priority = buf[8];
            status = buf[9];
        } else {
            // read channel service data for any other message
            channelUserId = ByteCodec.getInt(buf, 0);
            // Channel form: channelUserId from bytes 0..3, channelId from 4..7 and socketId from
            // 8..15. attachmentsSize, priority and status keep their previous values in this form.
            channelId = ByteCodec.getInt(buf, 4);
            socketId = ByteCodec.getLong(buf, 8);
        }

        if ((flags & 0x10000) > 0) {
            // read attachment data if enabled in flag
            attachmentData = readAttachmentData(reader, reader.readInt());
        }

        this.loaded = true;
        return reader.getPosition() - startPos;
    }

    /**
     * Throws IOException for a negative length and otherwise copies exactly length bytes in pieces
     * of at most 8192. For example, length 20000 reads 8192, 8192 and 3616 bytes, while length 0
     * returns an empty array without touching the reader.
     */
    private static byte[] readAttachmentData(ByteCodec reader, int length) throws IOException {
        if (length < 0) {
            throw new IOException("Invalid attachment length: " + length);
        }
        // read in chunks so that memory grows only with the data actually present
        byte[] chunk = new byte[Math.min(length, 8192)];
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
        int remaining = length;
        while (remaining > 0) {
            int n = Math.min(remaining, chunk.length);
            reader.readBytes(chunk, n);
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * The base 40 = 4 srcUserId + 4 destUserId + 16-byte block + 4 each for flags, priorityLevel,
     * cmd and dbCode; sentDate and the two strings add their own sizes.
     */
    @Override
    public int getSize() {
        // - subject size
        // - handle size
        int size = 40
                + sentDate.getSize()
                + ByteCodec.stringSize(subject, false)
                + ByteCodec.stringSize(handle, false);

        // Adds the 4-byte length prefix plus the attachment bytes, matching serialize;
        // attachmentData must be non-null when 0x10000 is set.
        if ((flags & 0x10000) > 0) {
            size += 4 + attachmentData.length;
        }

        return size;
    }

    /**
     * Inclusive range check: 309370 and 309500 pass, 309369 and 309501 do not. The short
     * constructor applies it to destUserId.
     */
    public static boolean isValidVersion(int version) {
        return (version >= CODE_309370
                && version <= 309500);
    }

    /**
     * Searches bytes in the layout setAttachments builds and returns the strings of the first
     * entry whose type byte equals type. Null data, or no matching entry, returns an empty array.
     * The leading int is the total length including its own 4 bytes, so scanning stops once index
     * reaches it.
     */
    public static String[] findStringArray(int type, byte[] data) {
        int index = 0;
        String[] result = new String[0];
        if (data == null) {
            return result;
        }

        int size = ByteCodec.getInt(data, index);
        index += 4;
        // Each entry is a type byte, a short count and that many strings; an entry that doesn't
        // match is skipped string by string with stringSizeAt.
        for (; index < size;) {
            byte fieldType = data[index++];
            int fieldSize = ByteCodec.getShort(data, index);
            index += 2;

            // Only the first entry of a given type is returned; later entries with the same type
            // are never reached.
            if (fieldType == type) {
                result = new String[fieldSize];
                for (int i = 0; i < fieldSize; i++) {
                    result[i] = ByteCodec.getString(data, index);
                    index += ByteCodec.stringSizeAt(data, index);
                }
                break;
            }

            for (int i = 0; i < fieldSize; i++) {
                index += ByteCodec.stringSizeAt(data, index);
            }
        }

        return result;
    }

    /**
     * Packs each non-empty string list into attachmentData after a leading int holding the total
     * size, using the list's index in attachments as its type byte. Null or empty entries are
     * skipped, so {null, null, {"a"}} writes a single entry of type 2, which findStringArray(2,
     * ...) returns as {"a"}. FLAG_65536 is not set here, and serialize and getSize include
     * attachmentData only when it is.
     */
    public void setAttachments(String[][] attachments) {
        // write parameters
        int size = 4 + 0;
        // attachments must be non-null, because this loop iterates it directly.
        for (String[] arr : attachments) {
            if (arr != null && arr.length != 0) {
                size += 1 + 2;
                for (String f : arr) {
                    size += ByteCodec.stringSize(f, false);
                }
            }
        }

        this.attachmentData = new byte[size];
        // The stored total counts the whole array, including these 4 bytes, and is the bound
        // findStringArray scans up to.
        int pos = ByteCodec.writeInt(attachmentData, 0, size);
        for (int i = 0; i < (attachments == null ? 0 : attachments.length); i++) {
            if (attachments[i] != null && attachments[i].length != 0) {
                // The index is cast to byte, so the stored type is the low 8 bits of i.
                this.attachmentData[pos++] = (byte) i;
                pos += ByteCodec.writeShort(this.attachmentData, pos, attachments[i].length);
                for (String attachment : attachments[i]) {
                    pos += ByteCodec.writeString(this.attachmentData, pos, attachment);
                }
            }
        }
    }

    @Override
    public int getChannelID() {
        return channelId;
    }

    @Override
    public int getChannelUserID() {
        return channelUserId;
    }

    @Override
    public int getCmd() {
        return cmd;
    }

    @Override
    public int getDBCode() {
        return dbCode;
    }

    @Override
    public String getHandle() {
        return handle;
    }

    /**
     * Converts sentDate to a Calendar. With 0x2000 set, the calendar's time zone is switched to
     * GMT.
     */
    @Override
    public Calendar getMessageDate() {
        Calendar d = sentDate.toCalendar();
        if ((flags & 0x2000) > 0) {
            d.setTimeZone(new SimpleTimeZone(0, "GMT"));
        }
        return d;
    }

    @Override
    public int getMessageFlags() {
        return flags;
    }

    @Override
    public long getSocketID() {
        return socketId;
    }

    @Override
    public int getDestUserIDCode() {
        return destUserId;
    }

    @Override
    public int getSrcUserIDCode() {
        return srcUserId;
    }

    @Override
    public String getSubject() {
        return subject;
    }

    @Override
    public int getAttachmentsSize() {
        return attachmentsSize;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public int getStatus() {
        return status;
    }
}
