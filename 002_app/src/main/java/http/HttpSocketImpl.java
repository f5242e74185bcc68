package http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketImpl;
import java.net.SocketOptions;
import java.util.Base64;
import java.util.Properties;

/**
 * The socket implementation behind HttpSocket: it connects straight to the target, or, when a
 * proxy is set and enabled, to the proxy and asks it with an HTTP CONNECT request to open a
 * tunnel to the target. Proxy credentials come from the USER and PASSWD properties.
 */
public class HttpSocketImpl extends SocketImpl {

    /**
     * A null proxyAddress means connections go straight to the target.
     */
    private final InetAddress proxyAddress;
    private final int proxyPort;
    private final Properties properties;
    private final boolean proxyEnabled;

    private Socket socket;

    public HttpSocketImpl() {
        // No proxy address, so this one always connects directly.
        this(null, HttpSocket.DEFAULT_PORT, null, true);
    }

    public HttpSocketImpl(InetAddress proxyAddress, int proxyPort, Properties properties, boolean proxyEnabled) {
        this.proxyAddress = proxyAddress;
        this.proxyPort = proxyPort;
        this.properties = properties;
        this.proxyEnabled = proxyEnabled;
    }

    public InetAddress getProxyAddress() {
        return proxyAddress;
    }

    /**
     * The proxy port this socket goes through.
     */
    public int getProxyPort() {
        return proxyPort;
    }

    /**
     * The local address the socket is bound to.
     */
    public InetAddress getLocalAddress() {
        return socket == null ? null : socket.getLocalAddress();
    }

    @Override
    protected void create(boolean stream) throws IOException {
        // socket stays null until create runs, so bind, connect and the options need it first.
        socket = new Socket();
    }

    @Override
    protected void bind(InetAddress host, int port) throws IOException {
        socket.bind(new InetSocketAddress(host, port));
    }

    @Override
    protected void connect(String host, int port) throws IOException {
        // The host is left unresolved, so through a proxy the name goes into CONNECT and the proxy
        // resolves it.
        connect(InetSocketAddress.createUnresolved(host, port), 0);
    }

    @Override
    protected void connect(InetAddress address, int port) throws IOException {
        connect(new InetSocketAddress(address, port), 0);
    }

    @Override
    protected void connect(SocketAddress address, int timeout) throws IOException {
        // Only InetSocketAddress is accepted; any other type throws ClassCastException.
        InetSocketAddress target = (InetSocketAddress) address;
        String host = target.getHostString();
        // Set to the target's port even through a proxy, so getPort reports the target.
        this.port = target.getPort();
        if (!proxyEnabled || proxyAddress == null) {
            // Socket.connect rejects an unresolved address, so a direct connection resolves the
            // name here.
            socket.connect(target.isUnresolved() ? new InetSocketAddress(host, this.port) : target, timeout);
        } else {
            socket.connect(new InetSocketAddress(proxyAddress, proxyPort), timeout);
            // The timeout covers only the TCP connect to the proxy, not the CONNECT exchange.
            openTunnel(host, this.port);
        }
        // Through a proxy, socket.getInetAddress is the proxy's. It is replaced by the target's
        // only when the target was resolved.
        this.address = socket.getInetAddress();
        if (!target.isUnresolved())
            this.address = target.getAddress();
        this.localport = socket.getLocalPort();
    }

    /**
     * Sends the CONNECT request and reads the proxy's answer up to the empty line; any status
     * other than 200 closes the socket and fails.
     */
    private void openTunnel(String host, int port) throws IOException {
        StringBuilder request = new StringBuilder();
        // For example "CONNECT example.com:443 HTTP/1.0", followed by a Host header with the same
        // value.
        request.append("CONNECT ").append(host).append(':').append(port).append(" HTTP/1.0\r\n");
        request.append("Host: ").append(host).append(':').append(port).append("\r\n");
        String user = properties == null ? null : properties.getProperty(HttpSocket.PROXY_USER_KEY);
        if (user != null) {
            // With only USER set, the password is empty.
            String password = properties.getProperty(HttpSocket.PROXY_PASSWORD_KEY, "");
            // Basic scheme: Base64 of "user:password" in ISO-8859-1. Characters outside that
            // charset become '?'.
            String credentials = Base64.getEncoder().encodeToString((user + ":" + password).getBytes("ISO-8859-1"));
            request.append("Proxy-Authorization: Basic ").append(credentials).append("\r\n");
        }
        request.append("\r\n");
        OutputStream out = socket.getOutputStream();
        out.write(request.toString().getBytes("ISO-8859-1"));
        out.flush();

        InputStream in = socket.getInputStream();
        String status = readLine(in);
        // A null status means the proxy closed without answering; the empty array then fails the
        // check below.
        String[] parts = status == null ? new String[0] : status.split(" ");
        // Only 200 opens the tunnel: "HTTP/1.1 200 Connection established" passes, while 407 or
        // any other code closes the socket.
        if (parts.length < 2 || !parts[0].startsWith("HTTP/") || !parts[1].equals("200")) {
            socket.close();
            throw new SocketException("Proxy refused the tunnel: " + status);
        }
        String line;
        // After the blank line the stream carries tunnel data only. An end of stream also stops
        // the loop, without an error.
        while ((line = readLine(in)) != null && line.length() > 0) {
            // skip the proxy's headers
        }
    }

    /**
     * Reads one header line byte by byte, so nothing after the proxy's answer is consumed.
     */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        // LF ends a line and CR is dropped wherever it appears.
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r')
                line.write(b);
        }
        // null only when the stream ended before any byte; a last line without LF is still
        // returned.
        if (b == -1 && line.size() == 0)
            return null;
        return line.toString("ISO-8859-1");
    }

    @Override
    protected void listen(int backlog) throws IOException {
        throw new SocketException("HttpSocketImpl does not accept connections");
    }

    @Override
    protected void accept(SocketImpl s) throws IOException {
        throw new SocketException("HttpSocketImpl does not accept connections");
    }

    @Override
    protected InputStream getInputStream() throws IOException {
        return socket.getInputStream();
    }

    @Override
    protected OutputStream getOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    @Override
    protected int available() throws IOException {
        return socket.getInputStream().available();
    }

    @Override
    protected void close() {
        // Closing before create, or closing twice, does nothing.
        try {
            if (socket != null)
                socket.close();
        }
        catch (IOException e) {
            // already closed
        }
    }

    @Override
    protected void sendUrgentData(int data) throws IOException {
        socket.sendUrgentData(data);
    }

    @Override
    protected InetAddress getInetAddress() {
        return address;
    }

    @Override
    protected int getPort() {
        return port;
    }

    @Override
    protected int getLocalPort() {
        return socket == null ? -1 : socket.getLocalPort();
    }

    /**
     * Values must be Integer or Boolean as each case casts. For SO_LINGER, a Boolean gives on/off
     * with a linger time of 0, and an Integer turns linger on with that many seconds.
     */
    public void setOption(int optID, Object value) throws SocketException {
        switch (optID) {
        case SocketOptions.SO_TIMEOUT:
            socket.setSoTimeout((Integer) value);
            break;
        case SocketOptions.TCP_NODELAY:
            socket.setTcpNoDelay((Boolean) value);
            break;
        case SocketOptions.SO_LINGER:
            if (value instanceof Boolean)
                socket.setSoLinger((Boolean) value, 0);
            else
                socket.setSoLinger(true, (Integer) value);
            break;
        case SocketOptions.SO_SNDBUF:
            socket.setSendBufferSize((Integer) value);
            break;
        case SocketOptions.SO_RCVBUF:
            socket.setReceiveBufferSize((Integer) value);
            break;
        default:
            throw new SocketException("Option not supported: " + optID);
        }
    }

    public Object getOption(int optID) throws SocketException {
        switch (optID) {
        case SocketOptions.SO_TIMEOUT:
            return socket.getSoTimeout();
        case SocketOptions.TCP_NODELAY:
            return socket.getTcpNoDelay();
        case SocketOptions.SO_LINGER:
            // Socket.getSoLinger gives -1 when linger is off.
            return socket.getSoLinger();
        case SocketOptions.SO_SNDBUF:
            return socket.getSendBufferSize();
        case SocketOptions.SO_RCVBUF:
            return socket.getReceiveBufferSize();
        default:
            throw new SocketException("Option not supported: " + optID);
        }
    }
}
