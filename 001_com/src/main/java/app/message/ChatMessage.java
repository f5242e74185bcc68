/*
 * Message record carrying source and destination user ids, a DateStamp, flags, a command and a
 * database code. serialize writes these in declaration order and readFrom reads them back in the
 * same order. The four-argument constructor sets bit 0x2000 and stamps the current time through
 * setTimestamp in GMT mode. getMessageDate gives the returned calendar a GMT zone whenever that
 * bit is set. The remaining interface getters return fixed values: 0, an empty string, false or
 * priority 1.
 */
package app.message;

import app.chat.ByteCodec;
import com.dorritix.services.MessengerMessageInterface;
import com.dorritix.utils.TimeZoneUtils;

import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Timestamped message carrying source and destination users, a command and a database code
 */
public final class ChatMessage extends Message implements MessengerMessageInterface {
	public int srcUser;
	public int destUser;
	public DateStamp timestamp;
	public int flags;
	public int cmd;
	public int dbCode;

	public ChatMessage() {
		timestamp = new DateStamp();
	}

	public ChatMessage(int srcUser, int destUser, int cmd, int flags) {
		this.srcUser = srcUser;
		this.destUser = destUser;
		this.cmd = cmd;
		// Bit 0x2000 is OR-ed in, so it is set whatever flags the caller passes, and
		// getMessageDate reads it back.
		this.flags = flags|0x2000;
		timestamp = new DateStamp();
		setTimestamp(Calendar.getInstance(), true);
	}


	@Override
	public boolean isMessageCmdRequest() {
		return false;
	}

	public void setTimestamp(Calendar date, boolean isGMT) {
		if (isGMT) {
			// The 1970 date is only a starting value: setTime replaces it with date's instant. The
			// minute offset TimeZoneUtils returns for GMT against the default zone is then added
			// before the fields are copied.
			Calendar gmt = new GregorianCalendar(1970, 1, 1);
			gmt.setTime(date.getTime());
			gmt.add(Calendar.MINUTE, TimeZoneUtils.getOffsetMinutes("GMT", TimeZone.getDefault().getID(), date));
			timestamp.fromCalendar(gmt);
		}
		else
			timestamp.fromCalendar(date);
	}

	@Override
	public int serialize(byte[] data, int offset) {
		int i = offset;
		i += ByteCodec.writeInt(data, i, srcUser);
		i += ByteCodec.writeInt(data, i, destUser);
		i += timestamp.serialize(data, i);
		i += ByteCodec.writeInt(data, i, flags);
		i += ByteCodec.writeInt(data, i, cmd);
		i += ByteCodec.writeInt(data, i, dbCode);
		return i-offset;
	}

	@Override
	public int getSize() {
		// Five 4-byte ints plus the timestamp: 20 + 8 = 28 for a DateStamp.
		return 20+timestamp.getSize();
	}

	@Override
	public int readFrom(ByteCodec sockAdapter) throws IOException {
		srcUser = sockAdapter.readInt();
		destUser = sockAdapter.readInt();
		timestamp.readFrom(sockAdapter);
		flags = sockAdapter.readInt();
		cmd = sockAdapter.readInt();
		dbCode = sockAdapter.readInt();
		loaded = true;
		return getSize();
	}

	@Override
	public int getChannelID() {
		return 0;
	}

	@Override
	public int getChannelUserID() {
		return 0;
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
		return "";
	}

	@Override
	public Calendar getMessageDate() {
		Calendar c = timestamp.toCalendar();
		if ((flags & 0x2000)>0)
			c.setTimeZone(new SimpleTimeZone(0,"GMT"));
		return c;
	}

	@Override
	public int getMessageFlags() {
		return flags;
	}

	@Override
	public long getSocketID() {
		return 0;
	}

	@Override
	public int getDestUserIDCode() {
		return destUser;
	}

	@Override
	public int getSrcUserIDCode() {
		return srcUser;
	}

	@Override
	public String getSubject() {
		return "";
	}

	@Override
	public int getAttachmentsSize() {
		return 0;
	}

	@Override
	public int getPriority() {
		return 1;
	}

	@Override
	public int getStatus() {
		return 0;
	}
}
