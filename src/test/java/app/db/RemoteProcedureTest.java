package app.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.chat.ByteCodec;
import app.chat.InteractiveConnection;
import app.chat.MessageConnection;
import app.chat.MessageOutputStream;
import app.crypto.Cipher2;
import app.message.DateStamp;
import app.message.Message;
import app.message.StatusRecord;

import com.dorritix.database.RemoteProcedureInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;

/**
 * Sign-in and a remote procedure over a real session socket: a small server on this
 * machine answers the handshake, reads the encrypted login name, checks the parameter
 * bytes and sends rows back.
 */
public class RemoteProcedureTest {
	private ServerSocket serverSocket;
	private final AtomicReference<Throwable> serverError = new AtomicReference<Throwable>();
	private final AtomicReference<String> loginName = new AtomicReference<String>();
	private final AtomicReference<String> calledName = new AtomicReference<String>();
	private final AtomicReference<byte[]> receivedParams = new AtomicReference<byte[]>();
	private RecordSetPool pool;

	@After
	public void tearDown() throws IOException {
		if (pool != null)
			pool.getSession().disconnect(1, true);
		serverSocket.close();
	}

	/** Writes a record of the given bytes (records the client only reads have no writer). */
	private static Message raw(final byte[] bytes) {
		return new Message() {
			@Override
			public int serialize(byte[] data, int offset) {
				System.arraycopy(bytes, 0, data, offset, bytes.length);
				return bytes.length;
			}

			@Override
			public int getSize() {
				return bytes.length;
			}
		};
	}

	/**
	 * The text field of the last frame header read. For the call frame (type 1000) it is the
	 * procedure name.
	 */
	private String lastText;

	/** Reads a frame header of the expected type; returns the body size. */
	private int readFrameHeader(ByteCodec c, int expectedType) throws IOException {
		// Header as read here: int, type, text, int, body size. Only the type is checked.
		c.readInt();
		assertEquals(expectedType, c.readInt());
		lastText = c.readString();
		c.readInt();
		return c.readInt();
	}

	/** The login name as the server reads it: Cipher2 under the key taken from the server's clock. */
	private static String decryptLoginName(String hex, DateStamp serverClock) throws Exception {
		// The key is "UVC " plus the hour's low 4 bits in hex and (minute << 6 | second)'s low 12
		// bits in hex, zero-padded after the hour digit. Examples: 13:05:09 gives "UVC D149", and
		// 02:00:07 gives "UVC 2007".
		StringBuilder key = new StringBuilder("UVC ");
		key.append(Integer.toHexString(serverClock.hour & 15).toUpperCase());
		key.append(Integer.toHexString((serverClock.minute << 6 | serverClock.second) & 4095).toUpperCase());
		while (key.length() < 8)
			key.insert(5, '0');
		Cipher2 cipher = new Cipher2();
		cipher.setKey(key.toString().getBytes("US-ASCII"));
		// A buffer as long as the hex text is enough, since the decrypted bytes take at most half
		// of it.
		byte[] plain = new byte[hex.length()];
		cipher.transform(hex.getBytes("US-ASCII"), plain, false);
		return new String(plain, 0, Cipher2.getPlainLength(plain), "UTF-8");
	}

	private void serve() throws Exception {
		Socket s = serverSocket.accept();
		ByteCodec c = new ByteCodec();
		c.readResponse(s.getInputStream(), new MessageOutputStream(s.getOutputStream()), 37);
		// The body of the type 2 frame is skipped; the client's clock follows as type 210.
		int size = readFrameHeader(c, 2);
		c.readBytes(new byte[size], size);
		DateStamp clientClock = new DateStamp();
		readFrameHeader(c, 210);
		clientClock.readFrom(c);

		byte[] info = new byte[22];
		ByteCodec.writeShort(info, 0, 5); // serverCode
		ByteCodec.writeInt(info, 2, 300); // protocolVersion
		// Flag 1 makes the client send its parameters in binary form, which is checked when the
		// call arrives.
		ByteCodec.writeInt(info, 6, 1); // flags: binary parameters
		c.send(3, raw(info), false);
		// The client takes the login key from this clock, so decryptLoginName must use this same
		// stamp.
		DateStamp serverClock = new DateStamp();
		serverClock.fromCalendar(Calendar.getInstance());
		c.send(210, serverClock, false);

		readFrameHeader(c, 5);
		String encryptedName = c.readString();
		// loginHashed sends the hash with "V1" in front.
		assertEquals("V1hash", c.readString());
		c.readByte();
		byte[] ack = new byte[2 + 4 + ByteCodec.stringSize("", false) + 8];
		c.send(6, raw(ack), false);
		// The name is decrypted after the reply, so the client is not left waiting on it.
		loginName.set(decryptLoginName(encryptedName, serverClock));

		readFrameHeader(c, 1000);
		calledName.set(lastText);
		StatusRecord request = new StatusRecord();
		request.readFrom(c);
		// The call must carry the binary-parameter flag, since the server announced flag 1.
		assertEquals(RemoteRecordSet.FLAG_BINARY_PARAMS, request.codeD & RemoteRecordSet.FLAG_BINARY_PARAMS);
		byte[] params = new byte[c.readInt()];
		c.readBytes(params, params.length);
		receivedParams.set(params);

		// Each field is a type byte and its value, or a lone 0 for null. Row 1 is "Ann", 42, a
		// date and a null. Row 2 is "中", -7, a null and the bytes 1 2 3.
		byte[] rows = new byte[200];
		int p = 0;
		rows[p++] = 8;
		p += ByteCodec.writeString(rows, p, "Ann");
		rows[p++] = 4;
		p += ByteCodec.writeInt(rows, p, 42);
		rows[p++] = 7;
		p += ByteCodec.writeDate(rows, p, new GregorianCalendar(2021, Calendar.MARCH, 4, 5, 6, 7).getTime(), false);
		rows[p++] = 0;
		rows[p++] = 8;
		p += ByteCodec.writeString(rows, p, "\u4e2d");
		rows[p++] = 4;
		p += ByteCodec.writeInt(rows, p, -7);
		rows[p++] = 0;
		rows[p++] = 9;
		p += ByteCodec.writeBytes(rows, p, new byte[] { 1, 2, 3 });
		StatusRecord reply = new StatusRecord();
		// The reply carries the request's codeA and codeB.
		reply.codeA = request.codeA;
		reply.codeB = request.codeB;
		reply.codeF = 4;
		reply.codeC = 2;
		reply.markerB = 1;
		// The body is the status record followed directly by the row bytes.
		byte[] body = new byte[reply.getSize() + p];
		reply.serialize(body, 0);
		System.arraycopy(rows, 0, body, reply.getSize(), p);
		c.send(1001, raw(body), false);
		// Block until the client sends or closes, so the reply is not cut off by closing first.
		s.getInputStream().read();
		s.close();
	}

	@Test
	public void parametersTravelAsEncodedAndRowsReadBackByColumn() throws Exception {
		// Port 0 takes any free port. The server listens on loopback only, with room for the
		// single client.
		serverSocket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Thread server = new Thread(() -> {
			try {
				serve();
			} catch (Throwable t) {
				// Asserts on this thread would not fail the test, so the error is kept and
				// rethrown by the test.
				serverError.set(t);
			}
		});
		// A daemon thread, so a server still blocked in accept or read does not keep the JVM
		// alive.
		server.setDaemon(true);
		server.start();

		pool = new RecordSetPool(2, 4);
		InteractiveConnection session = pool.getSession();
		session.setServer("127.0.0.1", serverSocket.getLocalPort(), false);
		MessageConnection connection = session.getConnectionWithWait(false);
		assertEquals(0, connection.loginHashed("tester", "hash", true, 0));

		RemoteProcedureInterface proc = pool.getRemoteProcedure("GV_Test_1", 9, "test");
		proc.setParamValue(0, 258);
		proc.setParamValue(1, "ab");
		proc.setParamValue(2, (Date) null, false);
		proc.setParamValue(3, true);
		proc.setParamValue(4, (short) 3);
		proc.setParamValue(5, 0x0102030405060708L);
		proc.setParamValue(6, new byte[] { 9, 8 });
		proc.setParamValue(7, (String) null);
		Date date = new GregorianCalendar(2020, Calendar.JANUARY, 2, 3, 4, 5).getTime();
		date.setTime(date.getTime() + 6);
		// The added 6 ms checks that milliseconds are encoded too.
		proc.setParamValue(8, date, false);
		assertEquals(0, proc.executeQuery(true));
		// The server has read the call by the time rows have come back, so its errors are known
		// here.
		if (serverError.get() != null)
			throw new AssertionError("server: " + serverError.get(), serverError.get());

		assertEquals("tester", loginName.get());
		assertEquals("GV_Test_1", calledName.get());
		// Values are little-endian after their type byte, and 258 = 0x0102 gives 2,1,0,0. A null
		// is 0 followed by its type. The date is 2020 = 0x07E4, then month 1, day, hour, minute,
		// second and 6 ms, each as a short.
		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		expected.write(new byte[] { 9, 0 }); // count
		expected.write(new byte[] { 4, 2, 1, 0, 0 }); // int 258
		expected.write(new byte[] { 8, 2, 'a', 'b' }); // packed string
		expected.write(new byte[] { 0, 7 }); // null date
		expected.write(new byte[] { 1, 1 }); // boolean
		expected.write(new byte[] { 3, 3, 0 }); // short
		expected.write(new byte[] { 12, 8, 7, 6, 5, 4, 3, 2, 1 }); // long
		expected.write(new byte[] { 9, 2, 0, 0, 0, 9, 8 }); // bytes
		expected.write(new byte[] { 0, 8 }); // null string
		expected.write(new byte[] { 7, (byte) 0xE4, 7, 1, 0, 2, 0, 3, 0, 4, 0, 5, 0, 6, 0, 0, 0 }); // date
		assertArrayEquals(expected.toByteArray(), receivedParams.get());

		assertTrue(proc.moveNext());
		assertEquals("Ann", proc.getString(0));
		assertEquals(42, proc.getLong(1));
		assertEquals(new GregorianCalendar(2021, Calendar.MARCH, 4, 5, 6, 7).getTime(), proc.getDate(2));
		// A lone 0 in the rows reads as null.
		assertTrue(proc.isFieldNull(3));
		assertTrue(proc.moveNext());
		assertEquals("\u4e2d", proc.getString(0));
		assertEquals(-7, proc.getLong(1));
		assertNull(proc.getDate(2));
		assertArrayEquals(new byte[] { 1, 2, 3 }, proc.getBlob(3));
		assertFalse(proc.moveNext());
		proc.close();
	}
}
