package server;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the server's tunnel proxy (ApplicationInterface.SocketType.TUNNELPROXY, the socket
 * factory P2PMessenger): a user's request for a relay socket (command 250 to the file service, its
 * text the request id) is answered with the address of this listener and a token
 * ("uvcPeer://host:token" + tab + port, then the request id). The client connects and writes
 * "token\r\npeerName\tuserId\r\n"; the two connections that name the same peer (the owner's
 * FileTransferSession and the receiver's FtpTransfer of one transfer: the owner's peer address and
 * transfer token) are joined, and their bytes go both ways until each side closes.
 */
final class TunnelProxy {
	static final int SOCKET_REQUEST = 250;

	private final ServerSocket listener;
	/** tokens answered and not used yet */
	private final Set<String> tokens = ConcurrentHashMap.newKeySet();
	/** peer name -> the connection waiting for its other end */
	private final Map<String, Socket> waiting = new ConcurrentHashMap<String, Socket>();

	TunnelProxy() throws IOException {
		listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		start(() -> {
			while (!listener.isClosed()) {
				try {
					Socket socket = listener.accept();
					start(() -> join(socket));
				} catch (IOException e) {
					// closed
				}
			}
		});
	}

	/** The reply to a socket request: the address to connect to, then the request id. */
	String answer(String requestId) {
		String token = UUID.randomUUID().toString();
		tokens.add(token);
		return "V1\ruvcPeer://" + listener.getInetAddress().getHostAddress() + ":" + token + "\t" + listener.getLocalPort() + "\r" + requestId;
	}

	void close() {
		try {
			listener.close();
		} catch (IOException e) {
		}
	}

	/** Reads the handshake; the first connection of a peer waits, the second joins it. */
	private void join(Socket socket) {
		try {
			// the client takes the token from the last colon on, so the tab and port come with it
			String token = readLine(socket.getInputStream()).split("\t")[0];
			String peer = readLine(socket.getInputStream()).split("\t")[0];
			if (!tokens.remove(token)) {
				socket.close();
				return;
			}
			Socket other = waiting.putIfAbsent(peer, socket);
			if (other != null && waiting.remove(peer, other)) {
				start(() -> pipe(socket, other));
				pipe(other, socket);
			}
		} catch (IOException e) {
			// the client went away
		}
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		for (int b; (b = in.read()) != '\n'; )
			if (b < 0)
				throw new IOException("handshake ended");
			else if (b != '\r')
				line.append((char) b);
		return line.toString();
	}

	/** Copies one direction; its end is passed on, and a side that ended is closed. */
	private static void pipe(Socket from, Socket to) {
		try (Socket in = from) {
			in.getInputStream().transferTo(to.getOutputStream());
		} catch (IOException e) {
			// either side went away
		}
		try {
			to.shutdownOutput();
		} catch (IOException e) {
		}
	}

	private static void start(Runnable task) {
		Thread t = new Thread(task, "StandInServer-tunnel");
		t.setDaemon(true);
		t.start();
	}
}
