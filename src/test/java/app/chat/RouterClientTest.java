package app.chat;

import static org.junit.Assert.assertEquals;

import app.message.AckRecord;
import app.message.Message;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/** The router step of sign-in against a little router on this machine. */
public class RouterClientTest {

	/** Answers one request with an AckRecord {kindA, kindB 0x40, code 77, "127.0.0.1", 9371, 5}; returns the request flag. */
	private static Thread router(final ServerSocket serverSocket, final int kindA, final byte[] requestFlag) {
		Thread t = new Thread(() -> {
			try (Socket s = serverSocket.accept()) {
				ByteCodec c = new ByteCodec();
				c.readResponse(s.getInputStream(), new MessageOutputStream(s.getOutputStream()), 0);
				// The request fields are read in the order they are sent; the values not checked
				// here are skipped.
				c.readInt();
				assertEquals(RouterClient.ROUTER_REQUEST, c.readInt());
				c.readString();
				c.readInt();
				c.readInt();
				assertEquals("", c.readString());
				assertEquals("", c.readString());
				// The byte after the two strings is the flag: sendRequest(..., true) sends 0x40,
				// false sends 0.
				requestFlag[0] = c.readByte();
				// The reply body is 2 kind bytes, 4 for the code, the packed host string, and 8
				// for the two trailing ints.
				final byte[] body = new byte[2 + 4 + ByteCodec.stringSize("127.0.0.1", false) + 8];
				int p = 0;
				body[p++] = (byte) kindA;
				body[p++] = 0x40;
				p += ByteCodec.writeInt(body, p, 77);
				p += ByteCodec.writeString(body, p, "127.0.0.1");
				p += ByteCodec.writeInt(body, p, 9371);
				ByteCodec.writeInt(body, p, 5);
				c.send(RouterClient.ROUTER_REPLY, new Message() {
					@Override
					public int serialize(byte[] data, int offset) {
						System.arraycopy(body, 0, data, offset, body.length);
						return body.length;
					}

					@Override
					public int getSize() {
						return body.length;
					}
				}, false);
				// Blocks until the client disconnects, so the socket is not closed under the
				// reply.
				s.getInputStream().read();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// Daemon, so a router left waiting in accept never keeps the JVM alive.
		t.setDaemon(true);
		t.start();
		return t;
	}

	@Test
	public void routerNamesTheChatServer() throws Exception {
		// Port 0 picks a free port; the socket listens on loopback only and has a backlog of 1.
		try (ServerSocket serverSocket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			byte[] flag = new byte[1];
			router(serverSocket, 0, flag);
			RouterClient client = new RouterClient();
			client.connect("127.0.0.1", serverSocket.getLocalPort(), false);
			// sendRequest returns the reply's first kind byte: 0 here, and 2 in the refusal test.
			assertEquals(0, client.sendRequest("", "", true));
			client.disconnect();
			AckRecord reply = client.getResultHandler();
			assertEquals("127.0.0.1", reply.text);
			assertEquals(9371, reply.detailA);
			assertEquals(5, reply.detailB);
			assertEquals(77, reply.code);
			// Only the 0x40 bit of the second kind byte is checked.
			assertEquals(0x40, reply.kindB & 0x40);
			assertEquals(0x40, flag[0]);
		}
	}

	@Test
	public void refusalIsReported() throws Exception {
		try (ServerSocket serverSocket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			byte[] flag = new byte[1];
			router(serverSocket, 2, flag);
			RouterClient client = new RouterClient();
			client.connect("127.0.0.1", serverSocket.getLocalPort(), false);
			assertEquals(2, client.sendRequest("", "", false));
			client.disconnect();
			assertEquals(0, flag[0]);
		}
	}
}
