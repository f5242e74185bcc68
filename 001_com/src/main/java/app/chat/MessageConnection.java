package app.chat;

import com.dorritix.ui.SwingUpdateRunner;
import com.dorritix.ui.SwingUpdateTask;
import com.dorritix.services.MessengerInterface;
import com.dorritix.utils.NumberUtils;
import com.dorritix.utils.StringUtils;
import com.dorritix.utils.SystemUtils;
import com.dorritix.utils.UVCLogger;

import app.crypto.Cipher2;
import app.db.RecordSetPool;
import app.db.RemoteRecordSet;
import app.message.AckRecord;
import app.message.DateStamp;
import app.message.HeartbeatRecord;
import app.message.Message;
import app.message.MessengerMessage;
import app.message.ProfileRecord;
import app.message.ShortMessage;
import app.message.StatusMessage;
import app.message.TextRecord;
import net.proxy.ProxySocket;

import java.awt.Component;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;

public class MessageConnection {
	private Socket socket;

	private MessageReaderThread readerThread;

	private final ArrayList messengers = new ArrayList();

	protected ServerConnection protocol;

	protected RecordSetPool connectionHandler;

	private StatusMessage serverInfo;

	private HeartbeatRecord chatInfo;

	private AckRecord loginReply;

	private DateStamp timeSync;

	private DateStamp syncTime;

	private Calendar lastMessageTime;

	private int messageCount = 0;

	protected String loginName;

	private String password;

	private boolean passwordHashed;

	protected int loginFlags;

	protected String userId;

	protected String userName;

	protected String nickName;

	protected int userStatus;

	protected int userFlags;

	protected boolean reliableMode = false;

	protected int lastResult = 0;

	boolean listLoaded = false;

	private String pendingInfo;

	public MessageConnection() {
	}

	public synchronized void disconnect() {
		if (readerThread != null) {
			if (readerThread.isAlive() || readerThread.running)
				readerThread.interrupt();
			readerThread.running = false;
			readerThread.owner = null;
		}
		try {
			if (socket != null)
				socket.close();
		} catch (Throwable x) {
		}
		socket = null;
		this.readerThread = null;
		protocol = null;
		serverInfo = null;
		chatInfo = null;
		loginReply = null;
		timeSync = null;
	}

	public boolean isConnected() {
		return loginReply != null;
	}

	public void reset() {
		pendingInfo = null;
		userId = null;
		nickName = null;
		userName = null;
		password = null;
		loginName = null;
		messengers.clear();
		listLoaded = false;
	}

	public synchronized void connect(String url, int port, String localAddress,
			boolean reliable, int initCode, int clientID, ServerConnection protocol)
			throws IOException {
		if (isConnected())
			disconnect();
		socket = new ProxySocket(reliable);
		if (localAddress != null) {
			socket.bind(new InetSocketAddress(localAddress, 0));
			UVCLogger.logInfo("Binding to local Address:" + localAddress);
		}
		socket.connect(new InetSocketAddress(url, port), 30000);
		if (reliable)
			socket.setSoTimeout(60000);
		if (ByteCodec.forceSocketReliabilityOptions != 0)
			socket.setTrafficClass(ByteCodec.forceSocketReliabilityOptions);
		if (ByteCodec.forceSendBufferSize != 0)
			socket.setSendBufferSize(ByteCodec.forceSendBufferSize);
		final InputStream inputStream = socket.getInputStream();
		final MessageOutputStream out = new MessageOutputStream(socket
				.getOutputStream());
		loginReply = new AckRecord();
		timeSync = new DateStamp();
		serverInfo = new StatusMessage();
		chatInfo = new HeartbeatRecord();
		this.protocol = protocol;
		if (protocol instanceof InteractiveConnection)
			connectionHandler = ((InteractiveConnection) protocol).getHandler();
		protocol.readResponse(inputStream, out, initCode);
		sendInitMessages(initCode, clientID, true);
		socket.setSoTimeout(900000);
		readerThread = new MessageReaderThread(this);
	}

	private void sendInitMessages(int initCode, int clientID,
												boolean includeInitMsg) {
		try {
			if (includeInitMsg) {
				ShortMessage fnaClientInit = new ShortMessage();
				fnaClientInit.reserved = initCode;
				fnaClientInit.value = clientID;
				if (!protocol.send(2, fnaClientInit,
						false)) {
					protocol.resetSocket();
					disconnect();
					throw new Exception(
							"sendInitServerMsg failed, "
									+ "probably due to SSL stalling!");
				}
			}
			syncTime = new DateStamp();
			syncTime.fromCalendar(Calendar.getInstance());
			protocol.send(210, syncTime, false);
		} catch (Throwable exc) {
			throw sneakyThrow(exc);
		}
	}

	final boolean handleNextMessage() {
		int messageType = 0;
		String msgText = "";
		try {
			int srcUserId = protocol.readInt();
			messageType = protocol.readInt();
			msgText = protocol.readString();
			int messageVersion = protocol.readInt();
			int dataTotal = protocol.readInt();
			protocol.beginFrame(dataTotal);
			lastMessageTime = Calendar.getInstance();
			int bytesRead = processMessage(srcUserId, messageType, msgText, messageVersion,
					dataTotal);
			if (bytesRead == -1)
				return false;
			// skip the bytes of the message that were not read
			if (bytesRead < dataTotal) {
				skipBlock(dataTotal - bytesRead);
			}
			messageCount++;

			if (messageCount % 200 == 0) {
				resyncClock(false);
			}
			return true;
		} catch (Throwable e) {
			if (readerThread != null && protocol != null
					&& !readerThread.isInterrupted()
					&& !protocol.isStopped()) {
				UVCLogger
						.logException(
								e,
								"handleNextMessage: " + messageType
										+ " str: " + msgText + "Exception: "
										+ e,
								e instanceof SocketException
										|| e instanceof NullPointerException);
				protocol.disconnect(1, false);
			}
		}
		return false;
	}

	public void resyncClock(boolean force) {
		if (syncTime == null)
			return;
		long diffTime = Calendar.getInstance().getTimeInMillis()
				- syncTime.toCalendar().getTimeInMillis();
		// resync once more than an hour has passed
		if (diffTime > 3600000L) {
			sendInitMessages(0, 0, false);
		}
	}

	protected int processMessage(int srcUserId, int messageType, String msgText,
			int messageVersion, int dataTotal) throws IOException {
		int bytesRead = 0;

		switch (messageType) {
		case 1: {
			ServerConnection ln = protocol;
			ln.disconnect(1, false);
			if (reliableMode)
				ln.getConnectionWithWait(false);
			return -1;
		}
		case 3:
			bytesRead = serverInfo.readFrom(protocol);
			break;
		case 6:
			bytesRead = loginReply.readFrom(protocol);
			break;
		case 11:
			bytesRead = chatInfo.readFromLimit(protocol, messageVersion);
			int pos = msgText.indexOf('\r');
			if (pos != -1)
				pendingInfo = msgText.substring(pos + 1, msgText.indexOf(
						'\r', pos + 1));
			break;
		case 100:
			protocol.send(101, new Message(), true);
			break;
		case 200:
			byte[] data = null;
			MessengerMessage mmes = new MessengerMessage();
			bytesRead = mmes.readFromLimit(protocol, messageVersion);
			if ((mmes.flags & 0x20) > 0) {
				if (bytesRead < dataTotal) {
					skipBlock(dataTotal - bytesRead);
					bytesRead = dataTotal;
				}
				int dataSize = protocol.readInt();
				// the data block follows, preceded by its length
				data = readBlock(dataSize);
			}
			deliverMessage(srcUserId, messageType, msgText, messageVersion, mmes, data);
			break;
		case 210:
			bytesRead = timeSync.readFrom(protocol);
			break;
		case RemoteRecordSet.REPLY_TAG:
			if (connectionHandler != null)
				bytesRead = connectionHandler.readRecordSetReply(msgText);
			break;
		}
		return bytesRead;
	}

	private byte[] readBlock(int size) throws IOException {
		if (size < 0)
			throw new IOException("Invalid block size: " + size);
		ByteArrayOutputStream buf = new ByteArrayOutputStream(Math.min(size, 8192));
		byte[] chunk = new byte[Math.min(size, 8192)];
		int remaining = size;
		while (remaining > 0) {
			int n = Math.min(remaining, chunk.length);
			protocol.readBytes(chunk, n);
			buf.write(chunk, 0, n);
			remaining -= n;
		}
		return buf.toByteArray();
	}

	private void skipBlock(int size) throws IOException {
		if (size <= 0)
			return;
		byte[] chunk = new byte[Math.min(size, 8192)];
		int remaining = size;
		while (remaining > 0) {
			int n = Math.min(remaining, chunk.length);
			protocol.readBytes(chunk, n);
			remaining -= n;
		}
	}

	protected void deliverMessage(int srcUserId, int messageType,
			String msgText, int messageVersion, MessengerMessage mmes, byte[] data) {
		boolean deliver = true;
		if (mmes.getCmd() == 5)
			if (mmes.getSrcUserIDCode() != protocol.getServerIndex()
					|| mmes.getSocketID() == getSocketHeader().timestamp)
				deliver = false;
			else
				protocol.disconnect(7, false);
		else if ((mmes.cmd == 9) && ((mmes.flags & 0x800) > 0)) {

			final String[] param = StringUtils.split(msgText, '\r');
			switch (NumberUtils.parseIntOrDefault(param[1], 0 ) ) {
			case 100:
				reliableMode = param[2].charAt(0) == '1';
				break;

			case 1:
				ServerConnection.forceSendBufferSize = NumberUtils.parseIntOrDefault(param[2], 0 );
				break;

			case 2:
				int s = 10 ;
				if( param.length >= 3 ) {
					s = NumberUtils.parseIntOrDefault(param[2], 0 ) ;
				}
				protocol.setKeepAlive(true, s ) ;
				break ;
			case 3:
				protocol.setKeepAlive(true, 0 ) ;
				break ;
			default:
				break;
			}

			deliver = false;
		}
		else if ((mmes.getCmd() == 8) && ((mmes.flags & 0x800) > 0)
				&& mmes.getSrcUserIDCode() == protocol.getServerIndex()) {
			// more debug information
			final StringWriter info = new StringWriter();
			info.write("UVC10 ");

			final String[] param = StringUtils
			.split(msgText, '\r');
			int tag = param.length > 1 ? NumberUtils.parseIntOrDefault(param[1], 0 ) : 0;
			switch (tag) {
			case 0:
				info.write("ForceSendBufferSize="
						+ Integer.toString(ServerConnection.forceSendBufferSize) + "\r\n");
				info.write("ForceSocketReliabilityOptions="
						+ Integer.toString(ServerConnection.forceSocketReliabilityOptions) + "\r\n");
				info.write("ExceptionHandler="
						+ protocol.getLogLevel() + "\r\n");
				info.write("ExceptionCount="
						+ Integer.toString(protocol
								.getExceptionCount()) + "\r\n");

				try {
					java.lang.System.gc();
					SystemUtils.sleep(100L);
					info.write("Processors="
							+ java.lang.Runtime.getRuntime()
							.availableProcessors() + "\r\n");
					info.write("Max memory="
							+ StringUtils.formatSize(java.lang.Runtime
									.getRuntime().maxMemory(), false)
									+ "\r\n");
					info.write("Total memory="
							+ StringUtils.formatSize(java.lang.Runtime
									.getRuntime().totalMemory(), false)
									+ "\r\n");
					info.write("Free memory="
							+ StringUtils.formatSize(java.lang.Runtime
									.getRuntime().freeMemory(), false)
									+ "\r\n");
					info.write("Display=" + SystemUtils.getScreenInfo() + "\r\n");
					Enumeration ev = System.getProperties().propertyNames();
					while( ev.hasMoreElements() ){
						String item = (String)ev.nextElement();
						String value = (String)System.getProperties().get(item);
						info.write(item + "=" + value + "\r\n") ;
					}
				} catch (Throwable exc) {
				}

				try {
					info.write("\n\n");
					protocol
					.appendLog(info, true);
					Iterator logiterator = UVCLogger
					.getRecentMessages().iterator();
					while (logiterator.hasNext()) {
						String msg_str = (String) logiterator
						.next();
						if (msg_str != null)
							info.write(msg_str + "\r\n");
					}
				} catch (Throwable exc) {
					UVCLogger.logException(exc, null, true);
				}
				break;

			case 1:
				try {
					info.append(SystemUtils.dumpAllStackTraces());
				} catch (Throwable exc) {
					UVCLogger.logException(exc, null, true);
				}
				break;
			}

			String infoStr = info.toString();
			MessengerMessage rspMsg = new MessengerMessage("", userId,
					protocol.getServerIndex(), mmes.getSrcUserIDCode(), 1);
			protocol.sendPacket(200, infoStr, false, rspMsg, true);
			deliver = false;
		}
		if (!deliver)
			return;
		SwingUpdateTask task = new ChatMessageDispatcher(this, mmes, msgText, data);

		if (!listLoaded)
			new SwingUpdateRunner(true, task);
		else if ((mmes.getCmd() == 252) || (mmes.getCmd() == 301)
				|| (mmes.getCmd() == 306) || (mmes.getCmd() == 320)
				|| (mmes.getCmd() == 307) || (mmes.getCmd() == 253)
				|| (mmes.getCmd() == 254))
			task.runSwingUpdate();
		else
			SwingUpdateRunner.runOnEventThread(task);

	}

	public void setMessengerList(ArrayList mlist) {
		synchronized (messengers) {
			messengers.clear();
			messengers.addAll(mlist);
		}
		listLoaded = true;
	}

	public int getProtocolVersion() {
		if (serverInfo == null)
			return 0;
		return serverInfo.protocolVersion;
	}

	public StatusMessage getServerInfo() {
		return serverInfo;
	}

	public int getFlags() {
		if (serverInfo == null)
			return 0;
		return serverInfo.flags;
	}

	/** The server's version number, from its type-3 message (AbstractApplication.getVersion). */
	public int getVersionNumber() {
		return getProtocolVersion();
	}

	/** The address peers reach this client at: its address as the server sees it. */
	public String getPeerAddress() {
		return getPublicIPAddress();
	}

	public void addListener(MessengerInterface mi) {
		addMessenger(mi);
	}

	public void removeListener(MessengerInterface mi) {
		removeMessenger(mi);
	}

	public Calendar getLastMessageTime() {
		return lastMessageTime;
	}

	public void addMessenger(MessengerInterface mi) {
		synchronized (messengers) {
			messengers.add(mi);
		}
	}

	public void removeMessenger(MessengerInterface mi) {
		synchronized (messengers) {
			messengers.remove(mi);
		}
	}

	public MessengerInterface[] getMessengers() {
		synchronized (messengers) {
			return (MessengerInterface[]) messengers
			.toArray(new MessengerInterface[messengers.size()]);
		}
	}

	public void setComponent(final Component uiComp) {
	}

	private byte[] buildAuthKey() {
		StringBuilder sb = new StringBuilder("UVC ");
		sb.append(Integer.toHexString(timeSync.hour & 15).toUpperCase());
		sb.append(Integer.toHexString((timeSync.minute << 6 | timeSync
				.second) & 4095).toUpperCase());
		if (sb.length() < 8)
			sb.insert(5, '0');
		if (sb.length() < 8)
			sb.insert(5, '0');
		try {
			return sb.toString().getBytes("US-ASCII");
		} catch (Throwable e) {
			return sb.toString().getBytes();
		}
	}

	private static int waitForAck(Message msg) {
		if (msg == null)
			return 2;
		int c = 0;
		while (!msg.loaded) {
			if (++c > 250)
				return 3;
			if (!SystemUtils.sleep(100L))
				return 1;
		}
		return 0;
	}

	public int relogin() {
		return loginHashed(getLoginName(), getPassword(), passwordHashed,
				getLoginFlags());
	}

	/**
	 * Hashes the password and logs in.
	 * 
	 * @return 0 on success, otherwise the failure code
	 */
	public int login(String _loginName, char[] _password, int flags) {
		lastResult = 0;
		if (_loginName.length() < 5 || _password.length < 5) {
			lastResult = 1;
			return 1;
		} else {
			byte[] hash = StringUtils.charsToBytes(_password, 0, _password.length,
					"UTF-8");
			return loginHashed(_loginName, StringUtils.md5Hex(hash, getCipherKey()), true,
					flags);
		}
	}

	public static byte[] getCipherKey() {
		try {
			return "CIPHER_KEY_PLACEHOLDER".getBytes("UTF-8");
		} catch (Throwable t) {
			return null;
		}
	}

	/**
	 * Logs in with an already prepared password.
	 * 
	 * @return 0 on success, otherwise the failure code
	 */
	public int loginHashed(String _loginName, String _password, boolean hashed,
			int flags) {
		lastResult = waitForAck(timeSync);
		if (lastResult > 0)
			return lastResult;

		TextRecord loginRequest = new TextRecord();
		Cipher2 cipher = new Cipher2();
		cipher.setKey(buildAuthKey());
		byte[] login;
		try {
			login = _loginName.getBytes("UTF-8");
		} catch (Throwable t) {
			login = _loginName.getBytes();
		}
		String encrypt = cipher.encrypt(login);
		loginRequest.firstText = encrypt;
		loginRequest.secondText = _password;
		loginRequest.flag = 4;
		if ((flags & 0x80) > 0)
			loginRequest.flag |= 0x80;
		if (hashed) {
			loginRequest.flag |= 0x10;
			loginRequest.secondText = "V1" + _password;
		}

		loginReply.loaded = false;
		if (!protocol.send(5, loginRequest, false))
			return 3;

		lastResult = waitForAck(loginReply);
		if (lastResult > 0)
			return lastResult;

		if (loginReply.kindA != 0) {
			switch (loginReply.kindA) {
			case 1:
			case 3:
			case 4:
				lastResult = 4;
				break;
			case 5:
			case 6:
			case 50:
				lastResult = loginReply.kindA;
				break;
			default:
				lastResult = 5;
				break;
			}

			return lastResult;
		}
		loginName = _loginName;
		password = _password;
		passwordHashed = hashed;
		loginFlags = flags;
		protocol.setConnected();
		return 0;
	}

	public int getClientVersion() {
		return 910;
	}

	public void sendClientInfo(String _userId, String _userName,
			String _nickName, int _userStatus, int _userFlags, int priority) {
		userId = _userId;
		userName = _userName;
		nickName = _nickName;
		userStatus = _userStatus;
		userFlags = _userFlags;
		ProfileRecord clientInfo = new ProfileRecord();
		clientInfo.title = "";
		clientInfo.handle = _userId;
		clientInfo.srcUserId = protocol.getServerIndex();
		clientInfo.priority = (byte) priority;
		clientInfo.destUserId = getClientVersion();
		clientInfo.notes = _userName;
		clientInfo.owner = _nickName;
		clientInfo.flagsA = 0;
		clientInfo.flagsB = _userStatus;
		clientInfo.socketId = 0L;
		clientInfo.cmd = _userFlags;
		if ((ServerConnection.forceSendBufferSize != 0)
				&& (ServerConnection.forceSendBufferSize < 1500))
			clientInfo.cmd |= 0x800;
		clientInfo.firstName = SystemUtils.getLocalHostName(false);
		clientInfo.lastName = socket.getLocalAddress().getHostAddress();
		String sysVersion = "";
		try {
			sysVersion = System.getProperty("os.name");
			sysVersion += " (" + SystemUtils.getOsVersion() + ")";
		} catch (Throwable thr) {
		}
		StringBuilder buffer = new StringBuilder("V1\r");
		buffer.append(SystemUtils.getJavaMajorVersion());
		buffer.append('\r');
		if (SystemUtils.isWindowsVistaOrLater()) {
			buffer.append("2\t").append(sysVersion)
			.append('\r');
		} else if (SystemUtils.isWindowsXp(false)) {
			buffer.append("1\t").append(sysVersion)
			.append('\r');
		} else if (SystemUtils.isWindowsOs()) {
			buffer.append("0\t").append(sysVersion)
			.append('\r');
		} else if (SystemUtils.isMacOs()) {
			buffer.append("10\t").append(sysVersion)
			.append('\r');
		} else
			buffer.append("20\t").append(sysVersion)
			.append('\r');
		buffer.append(SystemUtils.isWindowsNonAdmin() ? "1" : "0").append(
				'\r');
		buffer.append(SystemUtils.getJavaMinorVersion()).append('\r');
		buffer.append(SystemUtils.getUvcExeVersion()).append(
		'\r');
		buffer.append(SystemUtils.getScreenInfo());
		protocol.sendPacket(10, buffer.toString(), false,
				clientInfo, false);
	}

	/** Keeps the user's details without sending them (working offline). */
	public void sendUserStatus(String _userId, String _userName,
			String _nickName, int _userStatus, int _userFlags) {
		userId = _userId;
		userName = _userName;
		nickName = _nickName;
		userStatus = _userStatus;
		userFlags = _userFlags;
	}

	public String getPendingInfo() {
		if (waitForAck(chatInfo) > 0)
			return null;
		return pendingInfo;
	}

	/** The client's address as the server sees it (the second line of the type-11 text). */
	public String getPublicIPAddress() {
		return getPendingInfo();
	}

	public String getLocalAddress() {
		return socket.getLocalAddress().getHostAddress();
	}

	public String getLoginName() {
		return loginName;
	}

	public void setPassword(String pwd, boolean hashed) {
		password = pwd;
		passwordHashed = hashed;
	}

	public String getPassword() {
		return password;
	}

	public boolean checkPassword(char[] password) {
		byte[] hash = StringUtils.charsToBytes(password, 0, password.length, "UTF-8");
		return StringUtils.md5Hex(hash, passwordHashed ? getCipherKey() : null).equals(getPassword());
	}

	public int getLoginFlags() {
		return loginFlags;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getNickName() {
		return nickName;
	}

	public int getUserFlags() {
		return userFlags;
	}

	public int getUserStatus() {
		return userStatus;
	}

	public Calendar toLocalTime(Date msgTime) {
		Calendar calendar = Calendar.getInstance();
		long offset = 0;
		if (timeSync != null)
			offset = timeSync.toCalendar().getTimeInMillis()
			- syncTime.toCalendar().getTimeInMillis();
		calendar.setTimeInMillis(msgTime.getTime() - offset);
		return calendar;
	}

	public Calendar getServerCalendar() {
		if (timeSync != null)
			return timeSync.toCalendar();
		else
			return null;
	}

	public Calendar getServerTime() {
		Calendar calendar = Calendar.getInstance();
		long offset = 0;
		if (timeSync != null)
			offset = timeSync.toCalendar().getTimeInMillis()
			- syncTime.toCalendar().getTimeInMillis();
		calendar.setTimeInMillis(calendar.getTimeInMillis() + offset);
		return calendar;
	}

	public AckRecord getProtocolState() {
		return loginReply;
	}

	public HeartbeatRecord getSocketHeader() {
		return chatInfo;
	}

	public Socket getSocket() {
		return socket;
	}

	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
