/*
 * Keeps proxy settings (address, port, optional properties and an enabled flag) and passes them to
 * every HttpSocketImpl it creates. Once this factory is given to HttpSocket.installFactory,
 * HttpSocket's no-argument constructor calls createSocketImpl, so install it before building
 * sockets. Without a factory, HttpSocket uses a default HttpSocketImpl instead.
 */
package http;

import java.net.InetAddress;
import java.net.SocketImpl;
import java.net.SocketImplFactory;
import java.net.UnknownHostException;
import java.util.Properties;

/**
*
*   The Factory to get java.net.Socket enhanced for HTTP tunneling support
*
*   Build a factory to get HttpSocketImpl tunneling through HTTP Proxy server
*
**/

public class HttpSocketFactory implements SocketImplFactory {
    /**
     * Null until a proxy is given; the no-argument and boolean-only constructors leave it null and
     * the port at 8080.
     */
    private InetAddress address = null;
    private int port = HttpSocket.DEFAULT_PORT;
    private boolean proxyEnabled = true;
    private Properties properties = null;

    public HttpSocketFactory () {
    }

    public HttpSocketFactory ( boolean proxyEnabled ) {
        this.proxyEnabled = proxyEnabled;
    }

    public HttpSocketFactory ( String ipproxy, int port ) throws UnknownHostException {
        this(ipproxy, port, (Properties)null, true);
    }

    public HttpSocketFactory ( String ipproxy, int port, boolean proxyEnabled ) throws UnknownHostException {
        this(ipproxy, port, (Properties)null, proxyEnabled);
    }

    public HttpSocketFactory ( String ipproxy, int port, Properties properties ) throws UnknownHostException {
        this(ipproxy, port, properties, true);
    }

    public HttpSocketFactory ( String ipproxy, int port, Properties properties, boolean proxyEnabled ) throws UnknownHostException {
        // A null host name becomes a null address with no lookup; any other name is resolved now
        // and may throw UnknownHostException.
        this( (ipproxy == null) ? null : InetAddress.getByName(ipproxy), port, properties, proxyEnabled );
    }

    public HttpSocketFactory ( InetAddress ipproxy, int port ) {
        this(ipproxy, port, (Properties)null, true);
    }

    public HttpSocketFactory ( InetAddress ipproxy, int port, boolean proxyEnabled ) {
        this(ipproxy, port, (Properties)null, proxyEnabled);
    }

    public HttpSocketFactory ( InetAddress ipproxy, int port, Properties properties ) {
        this(ipproxy, port, properties, true);
    }

    /**
     * All constructors that take a proxy end here.
     */
    public HttpSocketFactory ( InetAddress ipproxy, int port, Properties properties, boolean proxyEnabled ) {
        this.address = ipproxy;
        this.port = port;
        this.properties = properties;
        this.proxyEnabled = proxyEnabled;
    }

    public SocketImpl createSocketImpl() {
    	// Each call builds a new impl with the same stored settings.
    	HttpSocketImpl socketImpl = new HttpSocketImpl(address, port, properties, proxyEnabled);

	  return socketImpl;
    }
}
