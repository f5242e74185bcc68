/*
 * Represents one chat message and converts it to and from a byte layout. The layout is two
 * strings, two user codes, a 16-byte block, the date, four ints and an optional length-prefixed
 * attachment. Bit EXT_FLAG_131072 in messageFlags chooses how the 16-byte block is read: either
 * attachment size, priority and status, or channel user, channel and two parameters. Bit
 * EXT_FLAG_65536 adds the attachment bytes. Bit EXT_FLAG_8192 makes the date GMT. The
 * constructors, encode, decode and size must all agree on these bits, because size() is what
 * callers use to size the buffer that encode() fills.
 */
package app.crypto;

import app.chat.net.RefreshSettings;
import app.prefs.UserAccessChecker;

import com.dorritix.services.MessengerMessageInterface;
import com.dorritix.services.MessengerModuleInterface.MessageType;
import com.dorritix.utils.TimeZoneUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Eine Chat-Nachricht mit Betreff, Handle, Absender/Empfaenger, Datum, Flags und optionalem Anhang.
 */
public final class ChatMessage extends MessageEncoder implements MessengerMessageInterface {
	/**
	 * Nine consecutive service codes, SERVICE_CODE_BASE + 1 to + 9, that is 309371 to 309379.
	 */
	public static final int SERVICE_CODE_BASE = 309370;
	public static final int SERVICE_CODE_1 = SERVICE_CODE_BASE + 1;
	public static final int SERVICE_CODE_2 = SERVICE_CODE_BASE + 2;
	public static final int SERVICE_CODE_3 = SERVICE_CODE_BASE + 3;
	public static final int SERVICE_CODE_4 = SERVICE_CODE_BASE + 4;
	public static final int SERVICE_CODE_5 = SERVICE_CODE_BASE + 5;
	public static final int SERVICE_CODE_6 = SERVICE_CODE_BASE + 6;
	public static final int SERVICE_CODE_7 = SERVICE_CODE_BASE + 7;
	public static final int SERVICE_CODE_8 = SERVICE_CODE_BASE + 8;
	public static final int SERVICE_CODE_9 = SERVICE_CODE_BASE + 9;
	// Befehlscodes fuer cmd
	public static final int TYPE_1 = 1;
	public static final int TYPE_3 = 3;
	public static final int TYPE_4 = 4;
	public static final int TYPE_5 = 5;
	public static final int TYPE_6 = 6;
	public static final int TYPE_7 = 7;
	public static final int TYPE_8 = 8;
	public static final int TYPE_9 = 9;
	public static final int TYPE_10 = 10;
	public static final int TYPE_11 = 11;
	public static final int TYPE_12 = 12;
	public static final int TYPE_13 = 13;
	public static final int TYPE_14 = 14;
	public static final int TYPE_15 = 15;
	public static final int TYPE_16 = 16;
	public static final int TYPE_17 = 17;
	public static final int TYPE_20 = 20;
	public static final int TYPE_21 = 21;
	public static final int TYPE_50 = 50;
	public static final int TYPE_51 = 51;
	public static final int TYPE_52 = 52;
	public static final int TYPE_53 = 53;
	public static final int TYPE_55 = 55;
	public static final int TYPE_56 = 56;
	public static final int TYPE_57 = 57;
	public static final int TYPE_58 = 58;
	public static final int TYPE_59 = 59;
	public static final int TYPE_60 = 60;
	public static final int TYPE_65 = 65;
	public static final int TYPE_66 = 66;
	public static final int TYPE_67 = 67;
	public static final int TYPE_70 = 70;
	public static final int TYPE_71 = 71;
	public static final int TYPE_72 = 72;
	public static final int TYPE_73 = 73;
	public static final int TYPE_74 = 74;
	public static final int TYPE_75 = 75;
	public static final int TYPE_76 = 76;
	public static final int TYPE_80 = 80;
	public static final int TYPE_85 = 85;
	public static final int TYPE_85_ALT = 85;

	public static final int TYPE_90 = 90;
	public static final int TYPE_91 = 91;
	public static final int TYPE_92 = 92;
	public static final int TYPE_93 = 93;
	public static final int TYPE_94 = 94;
	public static final int TYPE_95 = 95;
	public static final int TYPE_96 = 96;
	public static final int TYPE_97 = 97;
	public static final int TYPE_98 = 98;
	public static final int TYPE_100 = 100;
	public static final int TYPE_101 = 101;
	public static final int TYPE_102 = 102;
	public static final int TYPE_103 = 103;
	public static final int TYPE_104 = 104;
	public static final int TYPE_105 = 105;
	public static final int TYPE_120 = 120;
	public static final int TYPE_125 = 125;
	public static final int TYPE_150 = 150;
	public static final int TYPE_100_ALT = 100;
	public static final int TYPE_200 = 200;
	public static final int TYPE_250 = 250;
	public static final int TYPE_251 = 251;
	public static final int TYPE_252 = 252;
	public static final int TYPE_253 = 253;
	public static final int TYPE_254 = 254;
	public static final int TYPE_300 = 300;
	public static final int TYPE_301 = 301;
	public static final int TYPE_302 = 302;
	public static final int TYPE_305 = 305;
	public static final int TYPE_306 = 306;
	public static final int TYPE_307 = 307;
	public static final int TYPE_308 = 308;
	public static final int TYPE_309 = 309;
	public static final int TYPE_310 = 310;
	public static final int TYPE_311 = 311;
	public static final int TYPE_312 = 312;
	public static final int TYPE_313 = 313;
	public static final int TYPE_314 = 314;
	public static final int TYPE_315 = 315;
	public static final int TYPE_316 = 316;
	public static final int TYPE_317 = 317;
	public static final int TYPE_318 = 318;
	public static final int TYPE_319 = 319;
	public static final int TYPE_320 = 320;
	public static final int TYPE_321 = 321;
	public static final int TYPE_325 = 325;
	public static final int TYPE_350 = 350;
	public static final int TYPE_351 = 351;
	public static final int TYPE_355 = 355;
	public static final int TYPE_400 = 400;
	/**
	 * Bits for messageFlags: HEADER_FLAG_64 marks realtime messages and reserved recipients, and
	 * HEADER_FLAG_2 marks messages to be saved.
	 */
	public static final int HEADER_FLAG_1 = 0x01;
	public static final int HEADER_FLAG_2 = 0x02;
	public static final int HEADER_FLAG_4 = 0x04;
	public static final int HEADER_FLAG_8 = 0x08;
	public static final int HEADER_FLAG_16 = 0x10;
	public static final int HEADER_FLAG_32 = 0x20;
	public static final int HEADER_FLAG_64 = 0x40;
	public static final int HEADER_FLAG_128 = 0x80;
	public static final int HEADER_FLAG_256 = 0x100;
	/**
	 * Bits of the same messageFlags word: 131072 selects the attachment layout of the 16-byte
	 * block, 65536 appends attachmentBytes, 8192 makes the date GMT, 16384 marks control messages
	 * and 512 encrypted ones.
	 */
	public static final int EXT_FLAG_1 = 0x1;
	public static final int EXT_FLAG_4 = 0x4;
	public static final int EXT_FLAG_8 = 0x8;
	public static final int EXT_FLAG_16 = 0x10;
	public static final int EXT_FLAG_32 = 0x20;
	public static final int EXT_FLAG_64 = 0x40;
	public static final int EXT_FLAG_128 = 0x80;
	public static final int EXT_FLAG_256 = 0x100;
	public static final int EXT_FLAG_512 = 0x200;
	public static final int EXT_FLAG_1024 = 0x400;
	public static final int EXT_FLAG_2048 = 0x800;
	public static final int EXT_FLAG_4096 = 0x1000;
	public static final int EXT_FLAG_8192 = 0x2000;
	public static final int EXT_FLAG_16384 = 0x4000;
	public static final int EXT_FLAG_65536 = 0x10000;
	public static final int EXT_FLAG_131072 = 0x20000;
	public static final int EXT_FLAG_262144 = 0x40000;
	public static final int LEGACY_FLAG_16 = 0x10;
	public static final int LEGACY_FLAG_32 = 0x20;
	public static final int LEGACY_FLAG_128 = 0x80;
	/**
	 * Written and read as packed UTF-8 strings; size() counts them with getPackedStringSize, so a
	 * null here must be handled the same way by both.
	 */
	public String subject;
	public String handle;
	public int srcUserIdCode;
	public int destUserIdCode;
	/**
	 * Created by every constructor, because copyFrom, setMessageDate, encode and size all use it
	 * without a null check.
	 */
	public DateTime messageDate;
	/**
	 * Set by buildKey and written last among the fixed ints.
	 */
	public int dbCode;
	public int cmd;
	public int messageFlags;
	public int extraFlags;

	/**
	 * Default version until decode or copyFrom replaces it with the value given or the source's
	 * value.
	 */
	public int messageVersion = 400;

	/**
	 * These four ints fill the 16-byte block only when EXT_FLAG_131072 is clear, and they share
	 * those bytes with the attachment fields.
	 */
	public int paramValue1;
	public int paramValue2;
	public int channelUserId;
	public int channelId;

	/**
	 * Only if EXT_FLAG_131072 is set in messageFlags
	 */
	public int attachmentsSize;
	/**
	 * Only if EXT_FLAG_131072 is set in messageFlags
	 */
	public byte priority = 1;
	/**
	 * Only if EXT_FLAG_131072 is set in messageFlags
	 */
	public byte status = 0;
	/**
	 * Only when EXT_FLAG_65536 is set in messageFlags
	 */
	public byte[] attachmentBytes;

	/**
	 * Erzeugt eine Chat-Nachricht mit entsprechenden Initialwerten
	 */
	public ChatMessage() {
		// Date object starts at its default; unlike the other constructors no current time is set
		// here.
		messageDate = new DateTime();
	}

	@Override
	public int getMessageVersion() {
		return this.messageVersion;
	}

	/**
	 * Short form: all channel and parameter values are zero. extraFlags becomes EXT_FLAG_16
	 * (0x10), and HEADER_FLAG_64 is added when the recipient code is reserved.
	 */
	public ChatMessage(final String subject, final String handle, final int senderID,
					   final int destUserID, final int cmd) {
		this(subject, handle, senderID, destUserID, cmd, 0, 0, 0, 0, 0, 0);

		// messageFlags was already zero from the delegated call; clearing it again before the OR
		// keeps only HEADER_FLAG_64. The date was stamped with the local time, since the GMT bit
		// was zero.
		this.messageFlags = 0;

		if (UserAccessChecker.isReservedCode(destUserID)) {
			this.messageFlags |= ChatMessage.HEADER_FLAG_64;
		}
		this.extraFlags = ChatMessage.EXT_FLAG_16;
	}

	public ChatMessage(final String subject, final String handle, final int senderID,
					   final int destUserID, final int cmd, final int paramValue1, final int paramValue2,
					   final int channelUserID, final int channelID, final int messageFlags, final int extraFlags) {
		this.subject = subject;
		this.handle = handle;
		this.srcUserIdCode = senderID;
		this.destUserIdCode = destUserID;
		this.cmd = cmd;
		this.paramValue1 = paramValue1;
		this.paramValue2 = paramValue2;
		this.channelUserId = channelUserID;
		this.channelId = channelID;
		this.messageFlags = messageFlags;
		this.extraFlags = extraFlags;
		this.messageDate = new DateTime();
		// The date is taken now: in GMT if EXT_FLAG_8192 is in the given flags, otherwise in the
		// local time zone.
		this.setMessageDate(Calendar.getInstance(), ((messageFlags & ChatMessage.EXT_FLAG_8192) > 0));
	}

	/**
	 * Attachment form: stores size, priority and status instead of the channel values, and forces
	 * EXT_FLAG_131072 so encode writes them.
	 */
	public ChatMessage(final String subject, final String handle, final int senderID,
					   final int destUserID, final int cmd, final int attachmentsSize, final byte priority, final byte status, final int messageFlags, final int extraFlags) {
		this.subject = subject;
		this.handle = handle;
		this.srcUserIdCode = senderID;
		this.destUserIdCode = destUserID;
		this.cmd = cmd;
		this.attachmentsSize = attachmentsSize;
		this.priority = priority;
		this.status = status;
		this.messageFlags = messageFlags;
		this.extraFlags = extraFlags;
		// Without this bit encode would write the channel ints, not attachmentsSize, priority and
		// status.
		this.messageFlags |= ChatMessage.EXT_FLAG_131072;
		this.messageDate = new DateTime();
		this.setMessageDate(Calendar.getInstance(), ((messageFlags & ChatMessage.EXT_FLAG_8192) > 0));
	}

	/**
	 * Maps a message type to its flag bits; types can combine. ENCRYPTEDREALTIMESERVER gives 0x40
	 * | 0x200 = 0x240, ENCRYPTEDCONTROLMESSAGE gives 0x4000 | 0x200 = 0x4200, SAVEMESSAGE gives
	 * 0x02, and any other type gives 0.
	 */
	public static int messageTypeFlags(MessageType messageType) {
		int result = 0;
		if (messageType == MessageType.ENCRYPTEDREALTIMESERVER || messageType == MessageType.REALTIMESERVER) {
			result |= ChatMessage.HEADER_FLAG_64; // Realtime
		}
		if (messageType == MessageType.CONTROLMESSAGE || messageType == MessageType.ENCRYPTEDCONTROLMESSAGE) {
			result |= ChatMessage.EXT_FLAG_16384; // Kontroll-Message
		}
		if (messageType == MessageType.ENCRYPTEDREALTIMESERVER || messageType == MessageType.ENCRYPTEDCONTROLMESSAGE) {
			result |= ChatMessage.EXT_FLAG_512; // verschluesselt
		}
		if (messageType == MessageType.SAVEMESSAGE) {
			result |= ChatMessage.HEADER_FLAG_2; // zu speichernde Nachricht
		}
		return result;
	}

	/**
	 * Only stores the code; it goes out in the dbCode slot of encode.
	 */
	public void buildKey(int newDBCode) {
		this.dbCode = newDBCode;
	}

	public boolean isMessageCmdRequest() {
		return isCmdInRequestRange(this.cmd);
	}

	/**
	 * Inclusive range check: cmd 100 and 105 give true, 99 and 106 give false.
	 */
	public static boolean isCmdInRequestRange(int cmd) {
		if ((cmd >= ChatMessage.TYPE_100) && (cmd <= ChatMessage.TYPE_105))
			return true;
		else
			return false;
	}

	/**
	 * Copies the fields the interface exposes from any message, then the rest by concrete type.
	 * From a ChatMessage everything is taken, including extraFlags, priority, status and a copy of
	 * the attachment. From a MessengerMessage only the date, recipient and parsed state are added.
	 * From any other source only the date is taken, through its Calendar.
	 */
	public void copyFrom(MessengerMessageInterface sourceMsg) {
		this.messageVersion = sourceMsg.getMessageVersion();
		this.subject = sourceMsg.getSubject();
		this.handle = sourceMsg.getHandle();
		this.srcUserIdCode = sourceMsg.getSrcUserIDCode();
		this.channelUserId = sourceMsg.getChannelUserID();
		this.channelId = sourceMsg.getChannelID();
		this.paramValue1 = sourceMsg.getParamValue1();
		this.paramValue2 = sourceMsg.getParamValue2();
		this.cmd = sourceMsg.getCmd();
		this.dbCode = sourceMsg.getDBCode();
		this.messageFlags = sourceMsg.getMessageFlags();
		if (sourceMsg instanceof ChatMessage) {
			ChatMessage source = (ChatMessage) sourceMsg;
			// Copies into this message's existing DateTime instead of sharing the source's object.
			this.messageDate.copyFrom(source.messageDate);
			this.destUserIdCode = source.destUserIdCode;
			this.extraFlags = source.extraFlags;
			this.priority = source.priority;
			this.status = source.status;
			this.attachmentsSize = source.attachmentsSize;
			if (source.attachmentBytes != null) {
				// A new array, so later changes to either message's attachment don't reach the
				// other one.
				this.attachmentBytes = new byte[source.attachmentBytes.length];
				System.arraycopy(source.attachmentBytes, 0, this.attachmentBytes, 0, source.attachmentBytes.length);
			}
			this.parsed = source.parsed;
		} else if (sourceMsg instanceof MessengerMessage) {
			MessengerMessage source = (MessengerMessage) sourceMsg;
			this.messageDate.copyFrom(source.date);
			this.destUserIdCode = source.destUserID;
			this.parsed = source.parsed;
		} else {
			this.messageDate.fromCalendar(sourceMsg.getMessageDate());
		}
	}

	/**
	 * Setzt das messageDate auf das gewünschte Datum.
	 * Wenn GMT gewünscht ist, so wird das Datum um den Versatz der Standard-Zeitzone zu GMT verschoben
	 *
	 * @param messageDate Datum der Nachricht
	 * @param useGMT      GMT als Zieldatum
	 */
	public void setMessageDate(final Calendar messageDate, boolean useGMT) {
		// The input calendar is never changed: in GMT mode a new calendar gets the same instant
		// and is then shifted.
		if (useGMT) {
			// The constructor's date values are overwritten at once by setTime; only the calendar
			// object is needed.
			final GregorianCalendar resultCalendar = new GregorianCalendar(1970, 1, 1);
			resultCalendar.setTime(messageDate.getTime());
			// Moves the time by the number of minutes TimeZoneUtils reports between GMT and the
			// default zone, for that date.
			resultCalendar.add(GregorianCalendar.MINUTE, TimeZoneUtils.getTimeZoneOffset("GMT", TimeZone.getDefault().getID(), messageDate));
			this.messageDate.fromCalendar(resultCalendar);
		} else {
			this.messageDate.fromCalendar(messageDate);
		}
	}

	/**
	 * Writes into data from pos and returns the bytes written, which equals size(). The caller
	 * must supply a buffer of at least size() bytes from pos. With EXT_FLAG_65536 set,
	 * attachmentBytes must be non-null.
	 */
	@Override
	public int encode(byte[] data, int pos) {
		final int originalPos = pos;
		pos += RefreshSettings.writeUtf8String(data, pos, this.subject);
		pos += RefreshSettings.writeUtf8String(data, pos, this.handle);
		pos += RefreshSettings.writeInt(data, pos, this.srcUserIdCode);
		pos += RefreshSettings.writeInt(data, pos, this.destUserIdCode);
		// Both branches write exactly 16 bytes: 4 + 4 + 1 + 1 + 2 + 4 here and 4 × 4 below. This
		// keeps size() and decode independent of the chosen layout.
		if ((this.messageFlags & ChatMessage.EXT_FLAG_131072) > 0) {
			pos += RefreshSettings.writeInt(data, pos, this.attachmentsSize);
			// Bytes 4 to 7 of the block are written as zero; decode reads priority at offset 8 and
			// status at offset 9, so these positions must not move.
			pos += RefreshSettings.writeInt(data, pos, 0);
			data[pos++] = this.priority;
			data[pos++] = this.status;
			// reserved
			pos += RefreshSettings.writeShort(data, pos, 0);
			pos += RefreshSettings.writeInt(data, pos, 0);
		} else {
			pos += RefreshSettings.writeInt(data, pos, this.channelUserId);
			pos += RefreshSettings.writeInt(data, pos, this.channelId);
			pos += RefreshSettings.writeInt(data, pos, this.paramValue1);
			pos += RefreshSettings.writeInt(data, pos, this.paramValue2);
		}
		pos += this.messageDate.encode(data, pos);
		pos += RefreshSettings.writeInt(data, pos, this.messageFlags);
		pos += RefreshSettings.writeInt(data, pos, this.extraFlags);
		pos += RefreshSettings.writeInt(data, pos, this.cmd);
		pos += RefreshSettings.writeInt(data, pos, this.dbCode);
		// Only the flag decides here; encodeAttachments fills attachmentBytes but does not set
		// EXT_FLAG_65536, so the caller has to.
		if ((this.messageFlags & ChatMessage.EXT_FLAG_65536) > 0) {
			pos += RefreshSettings.writeInt(data, pos, this.attachmentBytes.length);
			System.arraycopy(this.attachmentBytes, 0, data, pos, this.attachmentBytes.length);
			pos += this.attachmentBytes.length;
		}
		return pos - originalPos;
	}

	/**
	 * Reads in the same order encode writes. It returns the bytes consumed, measured by the
	 * reader's counter rather than by size().
	 */
	@Override
	public int decode(RefreshSettings rs, int messageVersion) throws IOException {
		this.messageVersion = messageVersion;
		final int startBytesRead = rs.getBytesRead();

		this.subject = rs.readStringValue();
		this.handle = rs.readStringValue();
		this.srcUserIdCode = rs.readIntValue();
		this.destUserIdCode = rs.readIntValue();
		// The 16 bytes come before messageFlags in the stream, so they are kept raw until the
		// flags are known and then interpreted.
		final byte[] specificData = new byte[16];
		rs.readBytes(specificData, specificData.length);
		this.messageDate.decode(rs);
		this.messageFlags = rs.readIntValue();
		this.extraFlags = rs.readIntValue();
		this.cmd = rs.readIntValue();
		this.dbCode = rs.readIntValue();

		// When the attachment layout is read, the four channel and parameter fields keep whatever
		// values they had.
		if ((this.messageFlags & ChatMessage.EXT_FLAG_131072) > 0) {
			this.attachmentsSize = RefreshSettings.readInt(specificData, 0);
			this.priority = specificData[8];
			this.status = specificData[9];
		} else {
			this.channelUserId = RefreshSettings.readInt(specificData, 0);
			this.channelId = RefreshSettings.readInt(specificData, 4);
			this.paramValue1 = RefreshSettings.readInt(specificData, 8);
			this.paramValue2 = RefreshSettings.readInt(specificData, 12);
		}

		if ((this.messageFlags & ChatMessage.EXT_FLAG_65536) > 0) {
			// The attachment length is the int right after dbCode, matching encode.
			this.attachmentBytes = readAttachmentBytes(rs, rs.readIntValue());
		}
		this.parsed = true;
		return rs.getBytesRead() - startBytesRead;
	}

	/**
	 * Rejects a negative length with IOException. It reads in chunks of at most 8192 bytes, so
	 * memory grows only with the data that actually arrives, not with the length claimed. For
	 * 20000 the chunks are 8192, 8192 and 3616; for 0 the loop is skipped and an empty array is
	 * returned.
	 */
	private static byte[] readAttachmentBytes(final RefreshSettings rs, final int length) throws IOException {
		if (length < 0) {
			throw new IOException("Ungueltige Anhangslaenge: " + length);
		}
		final byte[] buffer = new byte[Math.min(length, 8192)];
		final ByteArrayOutputStream out = new ByteArrayOutputStream(buffer.length);
		int remaining = length;
		while (remaining > 0) {
			final int chunk = Math.min(remaining, buffer.length);
			rs.readBytes(buffer, chunk);
			out.write(buffer, 0, chunk);
			remaining -= chunk;
		}
		return out.toByteArray();
	}

	@Override
	public int size() {
		// 40 = 4 + 4 + 16 + 4 + 4 + 4 + 4, the same for both layouts of the 16-byte block.
		int size = 40; // srcUserIdCode + destUserIdCode + 16 Byte Spezialdaten + messageFlags + extraFlags + cmd + dbCode
		size += this.messageDate.size();
		size += RefreshSettings.getPackedStringSize(this.subject, false);
		size += RefreshSettings.getPackedStringSize(this.handle, false);

		// Must use the same flag test as encode, otherwise the buffer sized from here would be too
		// small or too large.
		if ((this.messageFlags & ChatMessage.EXT_FLAG_65536) > 0) {
			size += 4 + this.attachmentBytes.length;
		}
		return size;
	}

	/**
	 * Durchsucht die im Parameter empfangenen Bytes nach den enthaltenen Strings eines Typs.
	 * Wird ein passender Abschnitt gefunden, so werden seine Strings zurueckgegeben, andernfalls ein leeres Array.
	 *
	 * @param stringType Gesuchter Stringtyp
	 * @param messageTXT Daten
	 */
	public static String[] findStrings(int stringType, byte[] messageTXT) {
		// Reads the layout that encodeAttachments builds. The leading int is the total length
		// including its own 4 bytes, so sections are read while the position is below it. The
		// first section whose type byte equals stringType is returned. A missing type or null
		// input gives an empty array.
		if (messageTXT == null) return new String[0];

		String[] result = new String[0];
		int textpos = 0;
		int nrOfTxtFiles = RefreshSettings.readInt(messageTXT, textpos);
		textpos += 4;
		while (textpos < nrOfTxtFiles) {
			byte stype = messageTXT[textpos++];
			short nrOfStrings = RefreshSettings.readShort(messageTXT, textpos);
			textpos += 2;
			if (stype == stringType) {
				// A matching section with a string count of zero also yields an empty array, but
				// the search stops there.
				result = new String[nrOfStrings];
				// gewuenschter String gefunden
				for (int counter = 0; counter < nrOfStrings; counter++) {
					result[counter] = RefreshSettings.readPackedString(messageTXT, textpos);
					textpos += RefreshSettings.readPackedLength(messageTXT, textpos);
				}
				break;
			} else {
				// Einfach weiterlesen
				for (int counter = 0; counter < nrOfStrings; counter++) {
					// Non-matching sections are skipped by adding each packed string's stored
					// length.
					textpos += RefreshSettings.readPackedLength(messageTXT, textpos);
				}
			}
		}
		return result;
	}

	/**
	 * Verpackt die Inhalte der Strings in attachmentBytes.
	 * Aufbau des erzeugten messageTXT
	 * - In den ersten 4 Bytes wird die Laenge der Daten uebergeben
	 * - Anschliessend folgen beliebig viele Abschnitte nach folgender Form:
	 * - Ein Byte gibt den Stringtyp an
	 * - Die naechsten 2 Bytes geben die Anzahl der folgenden Strings an
	 * - Die gepackten Strings
	 *
	 * @param attachments auszuweisende Strings im Matrixformat, wobei der Index dem Typ entspricht.
	 */
	public void encodeAttachments(final String[][] attachments) {
		// Two passes: the first adds up the exact byte count so the array can be allocated once,
		// the second fills it. For {null, {"a"}} the length is 4 + 3 + packed size of "a", with a
		// single section of type 1. Null or empty rows produce no section at all.
		int messageTXTLength = 4;
		// erst einmal Laenge berechnen
		for (int counter = 0; counter < attachments.length; counter++) {
			if ((attachments[counter] != null) && (attachments[counter].length != 0)) {
				// Ist gefuellt => dann zu laenge dazu
				messageTXTLength += 3;
				for (int counter2 = 0; counter2 < attachments[counter].length; counter2++) {
					messageTXTLength += RefreshSettings.getPackedStringSize(attachments[counter][counter2], false);
				}
			}
		}
		this.attachmentBytes = new byte[messageTXTLength];

		// The stored length includes these 4 bytes; findStrings compares positions against it.
		int txtPos = RefreshSettings.writeInt(this.attachmentBytes, 0, messageTXTLength);
		// nun in Datenstring fuellen
		for (int stringTypeCounter = 0; stringTypeCounter < attachments.length; stringTypeCounter++) {
			if ((attachments[stringTypeCounter] != null) && (attachments[stringTypeCounter].length != 0)) {
				// The row index becomes the type byte, so findStrings(1, …) finds row 1.
				this.attachmentBytes[txtPos++] = (byte) stringTypeCounter;
				txtPos += RefreshSettings.writeShort(this.attachmentBytes, txtPos, attachments[stringTypeCounter].length);
				for (int indexStringCounter = 0; indexStringCounter < attachments[stringTypeCounter].length; indexStringCounter++) {
					txtPos += RefreshSettings.writeUtf8String(this.attachmentBytes, txtPos, attachments[stringTypeCounter][indexStringCounter]);
				}
			}
		}
	}

	public int getChannelID() {
		return this.channelId;
	}

	public int getChannelUserID() {
		return this.channelUserId;
	}

	public int getCmd() {
		return this.cmd;
	}

	public int getDBCode() {
		return this.dbCode;
	}

	public String getHandle() {
		return this.handle;
	}

	/**
	 * Ist EXT_FLAG_8192 gesetzt, wird das Datum in der Zeitzone GMT geliefert
	 *
	 * @return Datum der Nachricht
	 */
	public Calendar getMessageDate() {
		final Calendar resultCalendar = this.messageDate.toCalendar();
		if ((this.messageFlags & ChatMessage.EXT_FLAG_8192) > 0) {
			// With EXT_FLAG_8192 the calendar's zone is set to a fixed zero-offset GMT zone. This
			// matches the GMT shift applied when the date was set.
			resultCalendar.setTimeZone(new SimpleTimeZone(0, "GMT"));
		}
		return resultCalendar;
	}

	public int getMessageFlags() {
		return this.messageFlags;
	}

	public int getParamValue1() {
		return this.paramValue1;
	}

	public int getParamValue2() {
		return this.paramValue2;
	}

	public int getDestUserIDCode() {
		return this.destUserIdCode;
	}

	public int getSrcUserIDCode() {
		return this.srcUserIdCode;
	}

	public String getSubject() {
		return this.subject;
	}

	public int getAttachmentsSize() {
		return this.attachmentsSize;
	}

	/**
	 * priority is a byte, so widening to int keeps its sign.
	 */
	public int getPriority() {
		return this.priority;
	}

	public int getStatus() {
		return this.status;
	}
}
