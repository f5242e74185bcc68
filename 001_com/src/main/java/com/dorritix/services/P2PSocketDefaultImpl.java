/*
 * Adapts a plain java.net.Socket to P2PSocketInterface by handing stream access, closing, remote
 * address, local port and read timeout calls to the wrapped socket, which is fixed at
 * construction.
 */
package com.dorritix.services;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

public class P2PSocketDefaultImpl implements P2PSocketInterface {
	
	/**
	 * Set once in the constructor and never replaced. Every method calls through it, so passing a
	 * null socket makes each call throw NullPointerException.
	 */
	private final Socket socket;

	public P2PSocketDefaultImpl(Socket socket) {
		this.socket=socket;
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		return socket.getOutputStream();
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return socket.getInputStream();
	}

	@Override
	public P2PSocketInterface startListening() {
		return null;
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}

	@Override
	public InetAddress getInetAddress() {
		return socket.getInetAddress();
	}

	@Override
	public int getLocalPort() {
		return socket.getLocalPort();
	}

	@Override
	public void setSoTimeout(int timeoutMillis) throws SocketException {
		socket.setSoTimeout(timeoutMillis);
	}
}
