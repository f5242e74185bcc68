package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.message.DateStamp;
import app.message.ProfileRecord;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

public class ByteCodecTest {

	private static String text(int length, char c) {
		char[] chars = new char[length];
		Arrays.fill(chars, c);
		return new String(chars);
	}

	/** Frames written by the codec read back the same: header fields, strings of every length class, a date record. */
	@Test
	public void framesReadBackTheSame() throws Exception {
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		ByteCodec writer = new ByteCodec();
		writer.readResponse(new ByteArrayInputStream(new byte[0]), new MessageOutputStream(wire), 7);

		DateStamp stamp = new DateStamp();
		stamp.fromCalendar(new GregorianCalendar(2024, Calendar.FEBRUARY, 29, 23, 59, 58));
		String[] texts = { "", "UVC10 ", text(254, 'a'), text(255, 'b'), text(65519, 'c'), text(65520, 'd'), "\u00e9t\u00e9 \u4e2d" };
		for (String s : texts) {
			writer.sendPacket(210, s, false, stamp, false);
		}
		writer.sendPacket(210, "wide \u4e2d\u6587", true, stamp, false);
		writer.sendPacket(210, text(300, '\u00fc'), true, stamp, false);

		ByteCodec reader = new ByteCodec();
		reader.readResponse(new ByteArrayInputStream(wire.toByteArray()), null, 0);
		String[] expected = Arrays.copyOf(texts, texts.length + 2);
		expected[texts.length] = "wide \u4e2d\u6587";
		expected[texts.length + 1] = text(300, '\u00fc');
		for (String s : expected) {
			assertEquals(0, reader.readInt());
			assertEquals(210, reader.readInt());
			assertEquals(s, reader.readString());
			assertEquals(300, reader.readInt());
			assertEquals(8, reader.readInt());
			DateStamp read = new DateStamp();
			assertEquals(8, read.readFrom(reader));
			assertEquals(stamp.toCalendar().getTime(), read.toCalendar().getTime());
		}
	}

	/** Packed strings in a buffer: size, read-back and the length at an offset agree for each length class. */
	@Test
	public void packedStringsInBuffers() {
		for (int length : new int[] { 0, 254, 255, 65519, 65520 }) {
			String s = text(length, 'x');
			byte[] buf = new byte[ByteCodec.stringSize(s, false) + 3];
			int written = ByteCodec.writeString(buf, 3, s);
			assertEquals(ByteCodec.stringSize(s, false), written);
			assertEquals(written, ByteCodec.stringSizeAt(buf, 3));
			assertEquals(s, ByteCodec.getString(buf, 3));
		}
		String wide = text(256, '\u4e2d');
		byte[] buf = new byte[ByteCodec.stringSize(wide, true)];
		assertEquals(buf.length, ByteCodec.writeEncodedText(buf, 0, wide));
		assertEquals(buf.length, ByteCodec.stringSizeAt(buf, 0));
		assertEquals(wide, ByteCodec.getString(buf, 0));
	}

	/** Parameter dates (16 bytes) keep the millisecond, local and GMT. */
	@Test
	public void datesReadBackTheSame() {
		Date date = new GregorianCalendar(1999, Calendar.DECEMBER, 31, 13, 14, 15).getTime();
		date.setTime(date.getTime() + 678);
		byte[] buf = new byte[32];
		assertEquals(16, ByteCodec.writeDate(buf, 0, date, false));
		assertEquals(16, ByteCodec.writeDate(buf, 16, date, true));
		assertEquals(date, ByteCodec.getDate(buf, 0, false));
		assertEquals(date, ByteCodec.getDate(buf, 16, true));
	}

	/** The client-info record read from its frame holds what was sent and reports itself loaded. */
	@Test
	public void profileRecordReadsBackLoaded() throws Exception {
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		ByteCodec writer = new ByteCodec();
		writer.readResponse(new ByteArrayInputStream(new byte[0]), new MessageOutputStream(wire), 7);
		ProfileRecord sent = new ProfileRecord();
		sent.handle = "anna";
		sent.flagsB = 3;
		sent.lastName = "127.0.0.1";
		writer.sendPacket(10, "V1", false, sent, false);

		ByteCodec reader = new ByteCodec();
		reader.readResponse(new ByteArrayInputStream(wire.toByteArray()), null, 0);
		reader.readInt();
		assertEquals(10, reader.readInt());
		assertEquals("V1", reader.readString());
		reader.readInt();
		assertEquals(sent.getSize(), reader.readInt());
		ProfileRecord read = new ProfileRecord();
		assertEquals(sent.getSize(), read.readFrom(reader));
		assertEquals("anna", read.handle);
		assertEquals(3, read.flagsB);
		assertEquals("127.0.0.1", read.lastName);
		assertTrue(read.loaded);
	}
}
