/*
 * Socket-like contract for peer-to-peer connections: input and output byte streams, a timeout,
 * close, an address and the local port, and startListening, which returns a socket of the same
 * type.
 */
package com.dorritix.services;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketException;

public interface P2PSocketInterface {

	public OutputStream getOutputStream() throws IOException;
	public InputStream  getInputStream() throws IOException;
    public P2PSocketInterface startListening() throws IOException; 
	public void         close() throws IOException;
	public void         setSoTimeout(int soTimeOutValue) throws SocketException;
	public InetAddress  getInetAddress();
	public int          getLocalPort();
}
