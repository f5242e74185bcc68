package com.dorritix.services;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketException;

/**
 * Wraps a bound ServerSocket; startListening waits for one peer and hands back its connection as
 * a P2PSocketDefaultImpl. The stream methods belong to the accepted connection, not to this one.
 */
public class P2PSocketDefaultServerImpl implements P2PSocketInterface {

	private final ServerSocket serverSocket;

	public P2PSocketDefaultServerImpl(ServerSocket serverSocket) {
		this.serverSocket = serverSocket;
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		throw new IOException("not connected");
	}

	@Override
	public InputStream getInputStream() throws IOException {
		throw new IOException("not connected");
	}

	@Override
	public P2PSocketInterface startListening() throws IOException {
		// accept blocks until a peer connects or the setSoTimeout time passes, which throws
		// SocketTimeoutException but leaves the server open.
		return new P2PSocketDefaultImpl(serverSocket.accept());
	}

	@Override
	public void close() throws IOException {
		serverSocket.close();
	}

	@Override
	public void setSoTimeout(int timeoutMillis) throws SocketException {
		// 0 means wait without limit.
		serverSocket.setSoTimeout(timeoutMillis);
	}

	@Override
	public InetAddress getInetAddress() {
		return serverSocket.getInetAddress();
	}

	@Override
	public int getLocalPort() {
		return serverSocket.getLocalPort();
	}
}
