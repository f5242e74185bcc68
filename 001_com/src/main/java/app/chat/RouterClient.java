package app.chat;

import app.message.AckRecord;
import app.message.TextRecord;
import net.proxy.ProxySocket;

import com.dorritix.utils.UVCLogger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The router step before the chat-server connection. The request and the reply are
 * frames of the session codec:
 * <ul>
 * <li>request, type 12: {@link TextRecord} {server override, extra text,
 * flag 0x40 when a TLS chat server is wanted}</li>
 * <li>reply, type 13: {@link AckRecord} {kindA 0 = OK, kindB (0x40 = use TLS),
 * code = client id, text = chat host, detailA = chat port, detailB = init code}</li>
 * </ul>
 */
public class RouterClient {
	public static final int ROUTER_REQUEST = 12;
	public static final int ROUTER_REPLY = 13;

	private Socket socket;
	private final ByteCodec codec = new ByteCodec();
	private AckRecord reply;

	public void connect(String host, int port, boolean ssl) throws IOException {
		socket = new ProxySocket(ssl);
		socket.connect(new InetSocketAddress(host, port), 30000);
		socket.setSoTimeout(30000);
		// Binds the codec to this socket's streams. Connect and read timeouts are both 30 seconds.
		codec.readResponse(socket.getInputStream(), new MessageOutputStream(socket.getOutputStream()), 0);
	}

	/**
	 * Asks the router for a chat server.
	 * @return 0 when an AckRecord with kind 0 came back, otherwise a failure code
	 */
	public int sendRequest(String serverOverride, String extra, boolean sslRequested) {
		TextRecord request = new TextRecord();
		request.firstText = serverOverride;
		request.secondText = extra;
		request.flag = (byte) (sslRequested ? TextRecord.FLAG_64 : 0);
		// Failure codes: 3 when the send fails, 2 for an unexpected reply type, 1 for an I/O
		// error. Otherwise kindA of the reply is returned.
		if (!codec.send(ROUTER_REQUEST, request, false))
			return 3;
		try {
			// The reply header is an int, the type, a string, an int and the body size; only type
			// and size are used.
			codec.readInt();
			int type = codec.readInt();
			codec.readString();
			codec.readInt();
			int size = codec.readInt();
			if (type != ROUTER_REPLY)
				return 2;
			AckRecord record = new AckRecord();
			int read = record.readFrom(codec);
			// Unread body bytes are skipped so the stream stays aligned. For example, size 40 with
			// 32 read skips 8.
			if (read < size)
				codec.readBytes(new byte[size - read], size - read);
			reply = record;
			return record.kindA;
		} catch (IOException e) {
			UVCLogger.logException(e, "RouterClient: " + e, false);
			return 1;
		}
	}

	public AckRecord getResultHandler() {
		return reply;
	}

	public void disconnect() {
		codec.resetSocket();
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
		}
		socket = null;
	}
}
