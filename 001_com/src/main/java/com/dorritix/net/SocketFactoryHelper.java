/*
 * Creates plain and TLS sockets and can point JVM-wide proxy properties at whatever the default
 * proxy selector reports. Every TLS socket comes from one lazily created SslConfig, held in static
 * state, whose factory checks certificates against the settings on that config. Plain sockets
 * honour the noProxy flag only in the no-argument overload, and configureProxies resets that flag
 * to false before probing.
 */
package com.dorritix.net;

import com.dorritix.utils.SystemUtils;
import com.dorritix.utils.UVCLogger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.Socket;
import java.net.URI;
import java.util.List;

public class SocketFactoryHelper {
	
	/**
	 * Created on the first call to getSslConfig and then shared by every TLS socket made here.
	 */
	private static SslConfig sslConfig = null; 
	public static SslConfig getSslConfig() {
		if (sslConfig == null) 
			sslConfig = new SslConfig();
		return sslConfig;
	}
	
	public static Socket createSslSocket(Socket s, String host, int port) throws IOException {
		// Layers TLS over an already connected socket; the final true means closing the TLS socket
		// also closes s.
		return getSslConfig().getSocketFactory().createSocket(s, host, port, true);
	}
	
	public static Socket createDirectSocket() {
		// Bypasses any proxy regardless of the noProxy flag.
		return new Socket(Proxy.NO_PROXY);
	}

	private static boolean noProxy = false; 
	public static Socket createSocket(boolean ssl) throws IOException {
		if (ssl)
			return getSslConfig().getSocketFactory().createSocket();
		else if (noProxy) return new Socket(Proxy.NO_PROXY);
		else return new Socket();
	}

	public static Socket createSocket(String host, int port, InetAddress localAddr, int localPort, boolean ssl) throws IOException {
		if (ssl)
			return getSslConfig().getSocketFactory().createSocket(host, port, localAddr, localPort);
		else
			return new Socket(host, port, localAddr, localPort);
	}
	
	public static Socket createSocket(InetAddress host, int port, InetAddress localAddr, int localPort, boolean ssl) throws IOException {
		if (ssl)
			return getSslConfig().getSocketFactory().createSocket(host, port, localAddr, localPort);
		else
			return new Socket(host, port, localAddr, localPort);
	}
	
	public static void setNoProxy(boolean value) { 
		noProxy = value; 
	}

	public static boolean isNoProxy() {
		return noProxy;
	}
	
	/** Scan for a proxy that can reach an external URL. */
	public static void configureProxies() {
		// Returns without probing or setting properties when SystemUtils.restricted is set.
		if (SystemUtils.restricted) return; 
		
		try {
			noProxy = false; 

			System.setProperty("java.net.useSystemProxies", "true");
			String serverHost = "https://proxycheck.example/";
			List<Proxy> proxyList = ProxySelector.getDefault().select(new URI(serverHost));
			InetSocketAddress httpsProxyAddress = null;
			// Only the first proxy in the selector's list is used; a DIRECT entry means there is
			// no HTTPS proxy, so httpsProxyAddress stays null for the comparison below.
			if (proxyList.get(0).type() != Proxy.Type.DIRECT) { // we have a https proxy    
				httpsProxyAddress = (InetSocketAddress) proxyList.get(0).address();
				System.setProperty("https.proxyHost", httpsProxyAddress.getHostName()); 
				System.setProperty("https.proxyPort", Integer.toString(httpsProxyAddress.getPort())); 
				
				System.out.println("Detected HTTPS proxy : " + proxyList.get(0));
		    }
		   
		    // The socket scheme makes the selector return its SOCKS choice for the same host.
		    serverHost = "socket://proxycheck.example";
			List<Proxy> socksProxyList = ProxySelector.getDefault().select(new URI(serverHost));
			if (socksProxyList.get(0).type() != Proxy.Type.DIRECT) { // we have a SOCKS proxy    
				InetSocketAddress socksProxyAddress = (InetSocketAddress) socksProxyList.get(0).address();			         
				// A SOCKS setting is written only when it differs from the HTTPS proxy, so an
				// address reported for both is stored once, as the HTTPS proxy.
				if(!socksProxyAddress.equals(httpsProxyAddress)) {
				  System.setProperty("socksProxyHost", socksProxyAddress.getHostName()); 
			      System.setProperty("socksProxyPort", Integer.toString(socksProxyAddress.getPort()));
				 
				  System.out.println("Detected SOCKS proxy : " + socksProxyList.get(0));
				}
		    }

		} catch (Throwable th) {
			// Any failure is logged instead of thrown, and properties set before it stay set.
			UVCLogger.logError(th, null, true); 
		} 
	}
}
