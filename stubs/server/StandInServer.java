package server;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the program's server (the real one can't be had): a small working replacement
 * written from the client's own code. One loopback port serves both the router step (frame tag 12,
 * answered with the chat server's address in an AckRecord, tag 13) and the session that follows
 * (sign-in, clocks, messenger relay, remote procedures). Accounts and data live in an embedded H2
 * database in the folder given with --data.
 * <p>
 * Start: {@code java -cp target/classes:$(cat target/cp.txt) server.StandInServer --port 9370 --data standin-data}
 */
public class StandInServer {
	/** The server version answered in message type 3; 666 would force the client to update. */
	public static final int PROTOCOL_VERSION = 910;
	/** Message type 3 flags: bit 1 = remote procedure parameters are sent binary, bit 2 = sign-up through this server (1027). */
	public static final int SERVER_FLAGS = 3;
	/** Signed-in sessions get a ping (type 100) this often; the client answers 101. */
	static final long PING_INTERVAL = 60000L;
	/** Presence commands (MessengerMessageInterface): online, offline, contact list changed, status online, invisible. */
	static final int PRESENCE_OFFLINE = 51;
	static final int PRESENCE_REFRESH = 52;
	static final int PRESENCE_ONLINE = 55;
	static final int PRESENCE_INVISIBLE = 58;
	/** The service "Tell a friend" invitations are sent to (InviteFriendDialog). */
	static final int INVITATION_SERVICE = 309371;
	/** The file service (UserPreferences.serverUserIDCode): proxied file data blocks (253) come from it, acks (254) go to it (offer 96). */
	static final int FILE_SERVICE = 309375;
	static final int FILE_OFFER = 96;
	static final int FILE_BLOB = 253;
	static final int FILE_ACK = 254;
	/** Proxied transfers: receiver user and transfer token -> the user sending the data blocks. */
	final java.util.Map<String, Integer> relayedTransfers = new java.util.concurrent.ConcurrentHashMap<String, Integer>();

	private final ServerSocket listener;
	private final ServerDatabase database;
	private final WebFolder webFolder;
	private final FileStore fileStore;
	private final TunnelProxy tunnelProxy = new TunnelProxy();
	private final List<ClientSession> sessions = new ArrayList<ClientSession>();
	private final AtomicInteger connectionCounter = new AtomicInteger(100);
	private volatile boolean running = true;

	public StandInServer(int port, File dataDir) throws Exception {
		database = new ServerDatabase(dataDir);
		webFolder = new WebFolder(new File(dataDir, "web"));
		fileStore = new FileStore(this, dataDir);
		database.contactsChanged = this::contactsChanged;
		listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	FileStore getFileStore() {
		return fileStore;
	}

	TunnelProxy getTunnelProxy() {
		return tunnelProxy;
	}

	public int getPort() {
		return listener.getLocalPort();
	}

	public ServerDatabase getDatabase() {
		return database;
	}

	WebFolder getWebFolder() {
		return webFolder;
	}

	/** Accepts connections on a background thread and returns. */
	public void start() {
		Thread acceptor = new Thread(new Runnable() {
			public void run() {
				acceptLoop();
			}
		}, "StandInServer-accept");
		acceptor.setDaemon(true);
		acceptor.start();
		Thread pinger = new Thread(new Runnable() {
			public void run() {
				while (running) {
					try {
						Thread.sleep(PING_INTERVAL);
					} catch (InterruptedException e) {
						return;
					}
					for (ClientSession s : getSessions())
						s.ping();
				}
			}
		}, "StandInServer-ping");
		pinger.setDaemon(true);
		pinger.start();
	}

	private void acceptLoop() {
		while (running) {
			try {
				Socket socket = listener.accept();
				ClientSession session = new ClientSession(this, socket, connectionCounter.incrementAndGet());
				Thread t = new Thread(session, "StandInServer-session");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (running)
					System.err.println("StandInServer: accept failed: " + e);
			}
		}
	}

	public void stop() {
		running = false;
		try {
			listener.close();
		} catch (IOException e) {
		}
		tunnelProxy.close();
		for (ClientSession s : getSessions())
			s.close(true);
		database.close();
	}

	void register(ClientSession session) {
		synchronized (sessions) {
			sessions.add(session);
		}
	}

	void unregister(ClientSession session) {
		synchronized (sessions) {
			sessions.remove(session);
		}
	}

	ClientSession[] getSessions() {
		synchronized (sessions) {
			return sessions.toArray(new ClientSession[sessions.size()]);
		}
	}

	/** The signed-in sessions of one user (a user may be signed in from several places). */
	List<ClientSession> findUser(int userCode) {
		List<ClientSession> found = new ArrayList<ClientSession>();
		for (ClientSession s : getSessions())
			if (s.getUserCode() == userCode)
				found.add(s);
		return found;
	}

	/** Tells the online users who have this user among their chat contacts its presence (command 51-58). */
	void announcePresence(int userCode, String handle, int cmd) {
		for (int watcher : database.findChatContacts(userCode, true))
			for (ClientSession s : findUser(watcher))
				s.deliver("", new app.message.MessengerMessage("", handle, userCode, watcher, cmd), null);
	}

	/** Tells a session the presence of its online chat contacts. */
	void sendContactsPresence(ClientSession session) {
		for (int contact : database.findChatContacts(session.getUserCode(), false))
			for (ClientSession s : findUser(contact)) {
				session.deliver("", new app.message.MessengerMessage("", s.getHandle(), contact, session.getUserCode(),
						s.getVisiblePresence()), null);
				break;
			}
	}

	/** A user's chat contacts changed: its online clients reload their list (command 52) and get the contacts' presence. */
	private void contactsChanged(int userCode) {
		for (ClientSession s : findUser(userCode)) {
			s.deliver("", new app.message.MessengerMessage("", "", ClientSession.FIRST_SERVICE_ID, userCode, PRESENCE_REFRESH), null);
			sendContactsPresence(s);
		}
	}

	public static void main(String[] args) throws Exception {
		int port = 9370;
		String data = "standin-data";
		for (int i = 0; i + 1 < args.length; i++) {
			if ("--port".equals(args[i]))
				port = Integer.parseInt(args[++i]);
			else if ("--data".equals(args[i]))
				data = args[++i];
		}
		StandInServer server = new StandInServer(port, new File(data));
		server.start();
		System.out.println("Stand-in server listening on 127.0.0.1:" + server.getPort() + ", data in "
				+ new File(data).getAbsolutePath());
		Thread.currentThread().join();
	}
}
