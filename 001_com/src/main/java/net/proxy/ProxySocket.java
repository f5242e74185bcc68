package net.proxy;

import com.dorritix.net.SocketFactoryHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * Client socket for the server connections. It connects through the proxy the
 * settings installed ({@link #install}; else the SOCKS proxy that
 * SocketFactoryHelper.configureProxies found; none after SocketFactoryHelper.setNoProxy)
 * and, when ssl is set, layers TLS over the connected socket
 * (SocketFactoryHelper.createSslSocket).
 */
public class ProxySocket extends Socket {
	private static ProxyOptions options;

	private final boolean ssl;
	private Socket tls;
	private boolean closing;

	public ProxySocket(boolean ssl) {
		// The proxy is chosen once, when the socket is made; a later install does not affect
		// sockets that already exist.
		super(proxy());
		this.ssl = ssl;
	}

	/** Sets the proxy that sockets created from now on go through. */
	public static void install(ProxyOptions proxyOptions) {
		options = proxyOptions;
	}

	private static Proxy proxy() {
		if (SocketFactoryHelper.isNoProxy())
			return Proxy.NO_PROXY;
		if (options != null) {
			String type = options.getProperty("PROXY_TYPE");
			String host = options.getProperty("PROXY_HOST");
			// A missing or empty host, or any type but SOCKS and HTTP (DIRECT or unset), means a
			// direct connection.
			if (host == null || host.length() == 0 || !("SOCKS".equals(type) || "HTTP".equals(type)))
				return Proxy.NO_PROXY;
			int port;
			try {
				// A missing or unparseable port, including null, falls back to 1080 for SOCKS and
				// 80 for HTTP.
				port = Integer.parseInt(options.getProperty("PROXY_PORT"));
			} catch (NumberFormatException e) {
				port = "SOCKS".equals(type) ? 1080 : 80;
			}
			// This resolves the proxy host now, while the system-property path below leaves it
			// unresolved.
			return new Proxy("SOCKS".equals(type) ? Proxy.Type.SOCKS : Proxy.Type.HTTP, new InetSocketAddress(host, port));
		}
		// The system SOCKS properties are used only when no options were installed.
		String host = System.getProperty("socksProxyHost");
		if (host == null)
			return Proxy.NO_PROXY;
		return new Proxy(Proxy.Type.SOCKS, InetSocketAddress.createUnresolved(host, Integer.getInteger("socksProxyPort", 1080)));
	}

	@Override
	public void connect(SocketAddress endpoint, int timeout) throws IOException {
		super.connect(endpoint, timeout);
		if (ssl) {
			// With ssl set, the endpoint must be an InetSocketAddress. getHostString gives the
			// name as given, without a reverse lookup.
			InetSocketAddress address = (InetSocketAddress) endpoint;
			tls = SocketFactoryHelper.createSslSocket(this, address.getHostString(), address.getPort());
		}
	}

	@Override
	public InputStream getInputStream() throws IOException {
		// Once the TLS socket exists, all reads and writes must go through it. Before connect, or
		// without ssl, the plain streams are used.
		return tls != null ? tls.getInputStream() : super.getInputStream();
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		return tls != null ? tls.getOutputStream() : super.getOutputStream();
	}

	@Override
	public synchronized void close() throws IOException {
		// A close that comes back in while the TLS socket is closing goes straight to the plain
		// socket. A later second close does the same.
		if (closing) {
			super.close();
			return;
		}
		closing = true;
		try {
			if (tls != null)
				tls.close();
		} finally {
			super.close();
		}
	}
}
