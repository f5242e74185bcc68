package http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketOptions;

/**
*
*   The java.net.Socket enhanced for HTTP tunneling support
*
*   Installs a HttpSocketFactory and the resolution in responsibility
*   to get the correct HttpSocketImpl to work with proxy server
*   <p>
*   Example:
*   <pre>
*   ...
*   HttpSocket.installFactory( new HttpSocketFactory( host, port ) );
*   Socket sock = new HttpSocket( host, port );
*   ...
*   </pre>
*
**/

public class HttpSocket extends Socket {
    /**
     * Also the proxy port HttpSocketFactory uses when none is given.
     */
    public static final int DEFAULT_PORT = 8080;

    /**
     * Shared by every HttpSocket and read once, when the socket is built, so installing a new
     * factory does not affect sockets that already exist.
     */
    private static HttpSocketFactory factory = null;
    private HttpSocketImpl impl;

    /**
     * Each ALT key holds the same string as its primary key.
     */
    static public final String PROXY_USER_KEY      = "USER";
    static public final String PROXY_USER_ALT_KEY  = "USER";

    static public final String PROXY_PASSWORD_KEY     = "PASSWD";
    static public final String PROXY_PASSWORD_ALT_KEY = "PASSWD";

    /**
     * Installs the HttpSocketFactory used to create the
     * HttpSocketImpl of new HttpSockets
     *
     * @param factory the factory that creates HttpSocketImpls
     *
    **/

    static public synchronized void installFactory ( HttpSocketFactory factory ) {
        HttpSocket.factory = factory;
    }

    /**
     * The cast requires the installed factory to return an HttpSocketImpl, which
     * HttpSocketFactory.createSocketImpl does.
     */
    protected HttpSocket() {
        super();
        // use the installed factory if there is one, else a default impl
        impl = factory != null ? (HttpSocketImpl) factory.createSocketImpl() : new HttpSocketImpl();
    }

    protected HttpSocket ( HttpSocketImpl impl ) {
        this.impl = impl;
    }

    /**
     * A null local address and local port 0 are passed through unchanged to bind.
     */
    public HttpSocket ( String host, int port ) throws IOException {
        this( host, port, null, 0 );
    }

    public HttpSocket ( InetAddress address, int port ) throws IOException {
        this( address, port, null, 0 );
    }

    public HttpSocket ( String host, int port, InetAddress localAddr, int localPort ) throws IOException {
        // The impl must exist before create, bind and connect run, in that order. A
        // SocketException closes the impl before it is rethrown, so a failed socket holds no open
        // impl.
        this();

        try {
            impl.create(true);
            impl.bind(localAddr, localPort);
            impl.connect(host, port);
        } catch( SocketException e )  {
            impl.close();
            throw e;
        }
    }

    public HttpSocket ( InetAddress address, int port, InetAddress localAddr, int localPort) throws IOException {
        this();

        try {
            impl.create(true);
            impl.bind(localAddr, localPort);
            impl.connect(address, port);
        } catch( SocketException e ) {
            impl.close();
            throw e;
        }
    }

    /**
     *
     * Close the HttpSocket to further IOs operation
     *
    **/

    @Override
    public synchronized void close ()  {
        // Only the impl is closed; super.close() is not called.
        impl.close();
    }

    /**
     *
     * Get the input stream of the HttpSocket
     *
    **/

    @Override
    public InputStream getInputStream() throws IOException {
    	return impl.getInputStream();
    }

    /**
     *
     * Get the output stream of the HttpSocket
     *
    **/

    @Override
    public OutputStream getOutputStream() throws IOException {
    	return impl.getOutputStream();
    }

    @Override
    public InetAddress getLocalAddress() {
    	return impl.getLocalAddress();
    }

    /**
     *
     * Get the local port used by the HttpSocket
     *
     * @return local port
    **/

    @Override
    public int getLocalPort() {
    	return impl.getLocalPort();
    }

    /**
     *
     * Get the SO_TIMEOUT in milliseconds
     *
     * @return SO_TIMEOUT in milliseconds. 0 if the flag is disabled
    **/

    @Override
    public synchronized int getSoTimeout() throws SocketException {
        Object o = impl.getOption(SocketOptions.SO_TIMEOUT);

        // Any non-Integer option value is reported as 0.
        return ((o instanceof Integer) ? ((Integer)o).intValue() : 0);
    }

    /**
     *
     * Get the TCP_NODELAY flag
     *
     * @return if TCP_NODELAY is enabled
    **/

    @Override
    public boolean getTcpNoDelay() throws SocketException {
        // The impl must return a Boolean for TCP_NODELAY, or the cast throws.
        return ((Boolean)impl.getOption(SocketOptions.TCP_NODELAY)).booleanValue();
    }

    /**
     *
     * Get the SO_LINGER timeout
     *
     * @return SO_LINGER timeout. -1 if the flag is disabled
    **/

    @Override
    public int getSoLinger() throws SocketException {
        Object o = impl.getOption(SocketOptions.SO_LINGER);

        // A non-Integer value, such as the Boolean false stored when linger is off, is reported as
        // -1.
        return ((o instanceof Integer) ? ((Integer)o).intValue() : -1);
    }

    /**
     *
     * Get the send buffer size
     *
     * @return send buffer size
    **/

    @Override
    public synchronized int getSendBufferSize() throws SocketException {
        Object o = impl.getOption(SocketOptions.SO_SNDBUF);

        return ((o instanceof Integer) ? ((Integer)o).intValue() : 0);
    }

    /**
     *
     * Get the remote address accessed by HttpSocket
     *
     * @return remote address
    **/

    /* Returns the remote address of this Socket  */
    @Override
    public InetAddress getInetAddress() {
        return  impl.getInetAddress();
    }

    /**
     *
     * Get the remote port used by the HttpSocket
     *
     * @return remote port
    **/

    @Override
    public int getPort() {
        return impl.getPort();
    }

    /**
     *
     * Get the receiver buffer size
     *
     * @return receiver buffer size
    **/
    @Override
    public synchronized int getReceiveBufferSize() throws SocketException {
        Object o = impl.getOption(SocketOptions.SO_RCVBUF);

        return ((o instanceof Integer) ? ((Integer)o).intValue() : 0);
    }

    /**
     *
     * Set TCP No Delay flag
     *
     * @param on the state of the TCP No Delay
    **/

    @Override
    public void setTcpNoDelay( boolean on ) throws SocketException {
        impl.setOption(SocketOptions.TCP_NODELAY, on);
    }

    /**
     *
     * Set the SO_LINGER parameter
     *
     * @param on the state of the SO_LINGER
     * @param linger the time to SO_LINGER timeout
    **/

    @Override
    public void setSoLinger( boolean on, int linger ) throws SocketException {
        // A negative linger is rejected only when turning linger on. Larger values are capped, so
        // 70000 is stored as 65535. Turning it off stores the Boolean false rather than a number.
        if( on ) {
            if (linger < 0) {
                throw new IllegalArgumentException("invalid value for SO_LINGER");
            }
            if (linger > 65535) {
                linger = 65535;
            }
            impl.setOption(SocketOptions.SO_LINGER, linger);
        } else {
            impl.setOption(SocketOptions.SO_LINGER, on);
        }
    }

    /**
     *
     * Set the SO_TIMEOUT parameter
     *
     * @param timeout timeout value in milliseconds
    **/

    @Override
    public synchronized void setSoTimeout( int timeout ) throws SocketException {
        impl.setOption(SocketOptions.SO_TIMEOUT, timeout);
    }

    /**
     *
     * Set the SO_SNDBUF parameter
     *
     * @param size SO_SNDBUF value in bytes
    **/

    @Override
    public synchronized void setSendBufferSize( int size ) throws SocketException {
        // Zero is rejected as well as negative sizes.
        if( size <= 0 ) {
            throw new IllegalArgumentException("negative send size");
        }
        impl.setOption(SocketOptions.SO_SNDBUF, size);
    }

    /**
     *
     * Set the SO_RCVBUF parameter
     *
     * @param size SO_RCVBUF value in bytes
    **/

    @Override
    public synchronized void setReceiveBufferSize( int size ) throws SocketException {
        // Only negative sizes are rejected, so 0 reaches the impl.
        if( size < 0 ) {
            throw new IllegalArgumentException("invalid receive size");
        }
        impl.setOption(SocketOptions.SO_RCVBUF, size);
    }


    @Override
    public String toString() {
        // When getLocalAddress() is null, the local address is shown as the text 127.0.0.1. The proxy
        // fields appear only when a proxy address is set, and proxyport prints getProxyPort().
        return "HttpSocket[addr=" + impl.getInetAddress() + ",port=" + impl.getPort() + ",localaddr=" + ((impl.getLocalAddress() != null) ? impl.getLocalAddress().toString() : "127.0.0.1") +  ",localport=" + impl.getLocalPort() + ((impl.getProxyAddress() != null) ? ",proxyddr=" + impl.getProxyAddress() + ",proxyport=" + impl.getProxyPort() : "") + "]";
    }
}
