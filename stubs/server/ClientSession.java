package server;

import app.chat.ByteCodec;
import app.chat.MessageOutputStream;
import app.crypto.Cipher2;
import app.message.DateStamp;
import app.message.Message;
import app.message.MessengerMessage;
import app.message.ProfileRecord;
import app.message.StatusRecord;

import java.io.IOException;
import java.io.PushbackInputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.Calendar;

/**
 * Stand-in for the program's server: one client connection. It reads the frames the client's
 * codec (app.chat.ByteCodec) writes and answers with the client's own record classes where they
 * can be written; AckRecord, StatusMessage and HeartbeatRecord are read-only on the client, so
 * their layouts are written by the small encoders at the end of this file.
 */
class ClientSession implements Runnable {
	static final int ROUTER_REQUEST = 12;
	static final int ROUTER_REPLY = 13;
	static final int RECORD_SET_REPLY = 1001;
	/** Destinations from here up are the server's own services (account, file store, ...). */
	static final int FIRST_SERVICE_ID = 309370;
	static final int LAST_SERVICE_ID = 309500;

	private final StandInServer server;
	private final Socket socket;
	private final int connectionId;
	private final ByteCodec codec = new ByteCodec();
	private DateStamp serverClock;
	private int initCode;
	private volatile int userCode = -1;
	private String handle;
	private int onlineStatus;
	/** The presence command the user's status stands for (GV_UpdateOnlineStatus_731: 55 online ... 58 invisible). */
	private volatile int presence = StandInServer.PRESENCE_ONLINE;
	private int heartbeatSequence;
	private volatile boolean closed;

	ClientSession(StandInServer server, Socket socket, int connectionId) {
		this.server = server;
		this.socket = socket;
		this.connectionId = connectionId;
		codec.loggingEnabled = false;
	}

	int getUserCode() {
		return userCode;
	}

	String getHandle() {
		return handle;
	}

	/** The presence its contacts see: an invisible user (58) is shown offline (51). */
	int getVisiblePresence() {
		return presence == StandInServer.PRESENCE_INVISIBLE ? StandInServer.PRESENCE_OFFLINE : presence;
	}

	public void run() {
		try {
			socket.setSoTimeout(900000);
			// a plain web request on the same port is answered from the web folder
			PushbackInputStream in = new PushbackInputStream(socket.getInputStream(), 4);
			byte[] head = in.readNBytes(4);
			if (head.length == 4 && WebFolder.isRequest(head)) {
				server.getWebFolder().answer(head, in, socket.getOutputStream());
				return;
			}
			in.unread(head);
			codec.readResponse(in, new MessageOutputStream(socket.getOutputStream()), 0);
			server.register(this);
			while (!closed && readFrame()) {
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			close(false);
		}
	}

	/** Sends the disconnect message (type 1) when asked, then closes the socket. */
	void close(boolean notifyClient) {
		if (closed)
			return;
		closed = true;
		if (notifyClient)
			codec.handleDisconnect(1);
		server.unregister(this);
		if (userCode > 0 && server.findUser(userCode).isEmpty())
			server.announcePresence(userCode, handle, StandInServer.PRESENCE_OFFLINE);
		codec.resetSocket();
		try {
			socket.close();
		} catch (IOException e) {
		}
	}

	private boolean readFrame() throws IOException {
		codec.readInt(); // reserved: the init code on type 2, else 0
		int tag = codec.readInt();
		String text = codec.readString();
		int version = codec.readInt();
		int bodySize = codec.readInt();
		int start = codec.getPosition();
		switch (tag) {
		case ROUTER_REQUEST:
			answerRouter(bodySize, start);
			return false;
		case 1:
			return false;
		case 2:
			codec.readInt(); // the client id
			break;
		case 210:
			new DateStamp().readFrom(codec); // the client's clock
			sendServerInfo(userCode > 0 ? userCode : 0);
			serverClock = new DateStamp();
			serverClock.fromCalendar(Calendar.getInstance());
			codec.send(210, serverClock, false);
			break;
		case 5:
			signIn(codec.readString(), codec.readString(), codec.readByte());
			break;
		case 10: {
			ProfileRecord info = new ProfileRecord();
			info.readFrom(codec);
			onlineStatus = info.flagsB;
			break;
		}
		case 100:
			codec.send(101, new Message(), false);
			break;
		case 101:
			break;
		case 200:
			relay(text, version, bodySize, start);
			return true;
		case 1000:
		case 1020:
			runProcedure(tag, text, bodySize, start);
			return true;
		case 1024:
		case 1027:
			runCommand(tag, text, bodySize, start);
			return true;
		case 1026: {
			MessengerMessage request = new MessengerMessage();
			request.readFromLimit(codec, version);
			skipTo(start, bodySize);
			String[] f = text.split("\r", -1);
			if (f.length >= 3)
				server.getDatabase().resetPassword(f[1], f[2]);
			return true;
		}
		case 2001:
			server.getDatabase().logClientError(userCode, text);
			break;
		}
		skipTo(start, bodySize);
		return true;
	}

	private void skipTo(int start, int bodySize) throws IOException {
		int left = bodySize - (codec.getPosition() - start);
		if (left > 0)
			codec.readBytes(new byte[left], left);
	}

	private byte[] readPayload() throws IOException {
		int size = codec.readInt();
		byte[] data = new byte[Math.max(size, 0)];
		if (size > 0)
			codec.readBytes(data, size);
		return data;
	}

	/** Router step: names this same port as the chat server, then the client closes. */
	private void answerRouter(int bodySize, int start) throws IOException {
		codec.readString(); // server override
		codec.readString(); // extra
		codec.readByte(); // 0x40: a TLS chat server is wanted; this stand-in offers plain TCP only
		skipTo(start, bodySize);
		Ack ack = new Ack();
		ack.code = connectionId;
		ack.text = socket.getLocalAddress().getHostAddress();
		ack.detailA = server.getPort();
		ack.detailB = connectionId;
		codec.send(ROUTER_REPLY, ack, false);
	}

	private void sendServerInfo(int serverCode) {
		ServerInfo info = new ServerInfo();
		info.serverCode = serverCode;
		info.protocolVersion = StandInServer.PROTOCOL_VERSION;
		info.flags = StandInServer.SERVER_FLAGS;
		codec.send(3, info, false);
	}

	/**
	 * Type 5: the login name comes Cipher2-encrypted under the key built from the server clock this
	 * session sent; the password as "V1" + the md5 hash the client builds with the key
	 * MessageConnection holds. Answers type 3 (with the user code) and type 6.
	 */
	private void signIn(String encryptedName, String password, byte flag) {
		Ack reply = new Ack();
		String loginName = decryptLoginName(encryptedName);
		String hash;
		if (password.startsWith("V1") && ((flag & 0x10) != 0 || password.length() == 34))
			hash = password.substring(2);
		else
			hash = ServerDatabase.hashPassword(password);
		ServerDatabase.Account account = loginName == null ? null : server.getDatabase().findAccount(loginName);
		if (account == null) {
			reply.kindA = 1;
		} else if (!account.passwordHash.equalsIgnoreCase(hash)) {
			reply.kindA = 4;
		} else {
			userCode = account.code;
			handle = account.handle;
			server.getDatabase().recordLogon(account.code);
			sendServerInfo(account.code);
			reply.code = account.code;
			reply.text = account.handle;
		}
		codec.send(6, reply, false);
		if (reply.kindA == 0) {
			Heartbeat heartbeat = new Heartbeat();
			heartbeat.sequence = ++heartbeatSequence;
			heartbeat.timestamp = connectionId;
			codec.sendPacket(11, "UVC10 \r" + socket.getInetAddress().getHostAddress() + "\r", false, heartbeat, false);
			for (PendingMessage m : server.getDatabase().takePendingMessages(userCode))
				deliver(m.text, m.message, m.payload);
			server.announcePresence(userCode, handle, getVisiblePresence());
			server.sendContactsPresence(this);
		}
	}

	private String decryptLoginName(String text) {
		if (serverClock == null || text == null)
			return null;
		Cipher2 cipher = new Cipher2();
		cipher.setKey(authKey(serverClock));
		try {
			byte[] src = text.getBytes("US-ASCII");
			byte[] plain = new byte[src.length / 2 + 8];
			int n = cipher.transform(src, plain, false);
			byte[] name = new byte[n];
			System.arraycopy(plain, 0, name, 0, n);
			return new String(name, 0, Cipher2.getPlainLength(name), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/** The key the client builds from the server's clock (MessageConnection.buildAuthKey). */
	static byte[] authKey(DateStamp clock) {
		StringBuilder sb = new StringBuilder("UVC ");
		sb.append(Integer.toHexString(clock.hour & 15).toUpperCase());
		sb.append(Integer.toHexString((clock.minute << 6 | clock.second) & 4095).toUpperCase());
		while (sb.length() < 8)
			sb.insert(5, '0');
		try {
			return sb.toString().getBytes("US-ASCII");
		} catch (UnsupportedEncodingException e) {
			return sb.toString().getBytes();
		}
	}

	/** Type 200: delivered to the destination user's sessions, or kept until that user signs in. */
	private void relay(String text, int version, int bodySize, int start) throws IOException {
		MessengerMessage message = new MessengerMessage();
		message.readFromLimit(codec, version);
		skipTo(start, bodySize);
		byte[] payload = (message.flags & 0x20) != 0 ? readPayload() : null;
		if (userCode <= 0)
			return;
		message.srcUserId = userCode; // the sender is the signed-in user
		int dest = message.destUserId;
		if (dest == StandInServer.FILE_SERVICE && message.cmd == TunnelProxy.SOCKET_REQUEST) {
			// a relay socket for a file transfer (P2PMessenger.getP2PSocket)
			deliver(server.getTunnelProxy().answer(text), new MessengerMessage("", "", dest, userCode, message.cmd), null);
			return;
		}
		if (dest == StandInServer.FILE_SERVICE && server.getFileStore().handle(userCode, message, text, payload))
			return; // a file kept on the server
		if (message.cmd == StandInServer.FILE_ACK && dest == StandInServer.FILE_SERVICE) {
			// a file receiver's acknowledgement goes to the user whose data blocks it acknowledges
			Integer sender = server.relayedTransfers.get(userCode + "\r" + text.split("\r", -1)[0]);
			if (sender != null)
				for (ClientSession s : server.findUser(sender))
					s.deliver(text, message, payload);
			return;
		}
		if (message.cmd == StandInServer.FILE_OFFER && text.startsWith("V1\r") && (dest < FIRST_SERVICE_ID || dest > LAST_SERVICE_ID))
			server.relayedTransfers.put(dest + "\r" + text.split("\r", -1)[1], userCode); // the offer names the transfer's token
		if (message.cmd == StandInServer.FILE_BLOB && (dest < FIRST_SERVICE_ID || dest > LAST_SERVICE_ID)) {
			// data blocks of a proxied file transfer reach the receiver from the file service
			server.relayedTransfers.put(dest + "\r" + text.split("\r", -1)[0], userCode);
			message.srcUserId = StandInServer.FILE_SERVICE;
		}
		if (dest >= FIRST_SERVICE_ID && dest <= LAST_SERVICE_ID) {
			server.getDatabase().logServiceMessage(userCode, dest, message.cmd, text);
			if (dest == StandInServer.INVITATION_SERVICE && message.cmd == 200)
				server.getDatabase().invite(userCode, text);
			return;
		}
		boolean delivered = false;
		for (ClientSession s : server.findUser(dest)) {
			s.deliver(text, message, payload);
			delivered = true;
		}
		if (!delivered && (message.flags & 0x02) != 0)
			server.getDatabase().keepPendingMessage(dest, new PendingMessage(text, message, payload));
	}

	void deliver(String text, MessengerMessage message, byte[] payload) {
		if (payload != null)
			codec.sendMessage(200, text, false, payload, payload.length, message, false);
		else
			codec.sendPacket(200, text, false, message, false);
	}

	void ping() {
		if (userCode > 0)
			codec.send(100, new Message(), false);
	}

	/** Tags 1000/1020: a remote procedure call; 1020 gets no reply. */
	private void runProcedure(int tag, String text, int bodySize, int start) throws IOException {
		StatusRecord request = new StatusRecord();
		request.readFrom(codec);
		skipTo(start, bodySize);
		byte[] params = (request.codeD & 0x80) != 0 ? readPayload() : null;
		ServerDatabase.Result result;
		if (userCode <= 0)
			result = ServerDatabase.Result.error(1, "Not signed in");
		else
			result = server.getDatabase().call(text, params, userCode);
		if (tag != 1020 && (request.codeD & 1) == 0)
			sendReply(request, result);
		if (result.code == 0 && params != null && text.trim().startsWith("GV_UpdateOnlineStatus_731")) {
			try {
				Object[] values = ServerDatabase.decodeParams(params);
				if (values.length > 1 && values[1] instanceof Number) {
					presence = ((Number) values[1]).intValue();
					server.announcePresence(userCode, handle, getVisiblePresence());
				}
			} catch (java.sql.SQLException e) {
				// parameters the stand-in can't read: the status stays
			}
		}
	}

	/** Tags 1024 (change password) and 1027 (registration): the command text is the request. */
	private void runCommand(int tag, String text, int bodySize, int start) throws IOException {
		StatusRecord request = new StatusRecord();
		request.readFrom(codec);
		skipTo(start, bodySize);
		ServerDatabase.Result result;
		if (tag == 1024) {
			if (userCode <= 0)
				result = ServerDatabase.Result.error(1, "Not signed in");
			else
				result = server.getDatabase().changePassword(userCode, text);
		} else {
			result = server.getDatabase().register(text);
		}
		sendReply(request, result);
	}

	private void sendReply(StatusRecord request, ServerDatabase.Result result) {
		StatusRecord header = new StatusRecord();
		header.codeA = request.codeA;
		header.codeB = request.codeB;
		header.codeD = 0;
		header.codeE = result.code;
		header.codeF = result.columns;
		header.markerA = 0;
		header.markerB = 1;
		header.codeC = result.rowCount;
		codec.sendPacket(RECORD_SET_REPLY, result.text, false, new Reply(header, result.rows), false);
	}

	/** A message kept for a user who was not signed in when it was sent. */
	static final class PendingMessage {
		final String text;
		final MessengerMessage message;
		final byte[] payload;

		PendingMessage(String text, MessengerMessage message, byte[] payload) {
			this.text = text;
			this.message = message;
			this.payload = payload;
		}
	}

	/** Layout of app.message.AckRecord (router reply 13, login reply 6). */
	static final class Ack extends Message {
		byte kindA;
		byte kindB;
		int code;
		String text = "";
		int detailA;
		int detailB;

		@Override
		public int getSize() {
			return 14 + ByteCodec.stringSize(text, false);
		}

		@Override
		public int serialize(byte[] b, int p) {
			int s = p;
			b[p++] = kindA;
			b[p++] = kindB;
			p += ByteCodec.writeInt(b, p, code);
			p += ByteCodec.writeString(b, p, text);
			p += ByteCodec.writeInt(b, p, detailA);
			p += ByteCodec.writeInt(b, p, detailB);
			return p - s;
		}
	}

	/** Layout of app.message.StatusMessage (type 3). */
	static final class ServerInfo extends Message {
		int serverCode;
		int protocolVersion;
		int flags;
		int maxRows;
		int pageSize;
		int offset;

		@Override
		public int getSize() {
			return 22;
		}

		@Override
		public int serialize(byte[] b, int p) {
			int s = p;
			p += ByteCodec.writeShort(b, p, serverCode);
			p += ByteCodec.writeInt(b, p, protocolVersion);
			p += ByteCodec.writeInt(b, p, flags);
			p += ByteCodec.writeInt(b, p, maxRows);
			p += ByteCodec.writeInt(b, p, pageSize);
			p += ByteCodec.writeInt(b, p, offset);
			return p - s;
		}
	}

	/** Layout of app.message.HeartbeatRecord (type 11) below message version 820: int, int. */
	static final class Heartbeat extends Message {
		int sequence;
		int timestamp;

		@Override
		public int getSize() {
			return 8;
		}

		@Override
		public int serialize(byte[] b, int p) {
			ByteCodec.writeInt(b, p, sequence);
			ByteCodec.writeInt(b, p + 4, timestamp);
			return 8;
		}
	}

	/** A record-set reply (tag 1001): the StatusRecord header followed by the encoded rows. */
	static final class Reply extends Message {
		private final StatusRecord header;
		private final byte[] rows;

		Reply(StatusRecord header, byte[] rows) {
			this.header = header;
			this.rows = rows;
		}

		@Override
		public int getSize() {
			return header.getSize() + rows.length;
		}

		@Override
		public int serialize(byte[] b, int p) {
			int n = header.serialize(b, p);
			System.arraycopy(rows, 0, b, p + n, rows.length);
			return n + rows.length;
		}
	}
}
