/*
 * Adapts a plain java.net.Socket to the peer-to-peer socket contract by passing stream, address,
 * port, timeout and close calls straight to the wrapped socket.
 */
package com.dorritix.services;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

public class P2PSocketDefaultImpl implements P2PSocketInterface {

	private Socket socket = null;
	
	/**
	 * Every method below calls through to this socket, so it must be non-null before any of them
	 * is used.
	 */
	public P2PSocketDefaultImpl(Socket socket) {
		
		this.socket = socket;
	}
	
	public OutputStream getOutputStream() throws IOException {
		
		return(socket.getOutputStream());
	}

	public InputStream getInputStream() throws IOException {
		
		return(socket.getInputStream());
	}
	
	public P2PSocketInterface startListening() {
	    
	    return(null);
	}
	
	public void close() throws IOException {
		
		socket.close();
	}
	
	public InetAddress getInetAddress() {

		return(socket.getInetAddress());
	}

	public int getLocalPort() {

		return(socket.getLocalPort());
	}
	
	/**
	 * Sets the read timeout in milliseconds on the wrapped socket; zero means reads block with no
	 * limit.
	 */
	public void setSoTimeout(int soTimeoutValue) throws SocketException {

		socket.setSoTimeout(soTimeoutValue);
	}
}
