package http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;

/** HttpSocket tunnels through an HTTP proxy with CONNECT; the proxy here runs on loopback. */
public class HttpSocketTest {

	private ServerSocket proxy;
	private final List<String> request = new ArrayList<String>();

	private void startProxy(final String answer) throws Exception {
		// Port 0 takes any free port, bound to loopback only, with a backlog of one.
		proxy = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(() -> {
			try (Socket s = proxy.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
				String line;
				// Reads the header lines up to the empty line that ends the request.
				while ((line = in.readLine()) != null && line.length() > 0)
					request.add(line);
				OutputStream out = s.getOutputStream();
				// The empty line ends the proxy's answer. Whatever follows goes through the
				// tunnel, here one echoed line.
				out.write((answer + "\r\nVia: test\r\n\r\n").getBytes("ISO-8859-1"));
				out.flush();
				String data = in.readLine();
				out.write(("echo:" + data + "\n").getBytes("ISO-8859-1"));
				out.flush();
			} catch (Exception e) {
				// the client went away
			}
		});
		// Daemon, so a thread left waiting in accept cannot keep the JVM running.
		t.setDaemon(true);
		t.start();
	}

	@After
	public void tearDown() throws Exception {
		// installFactory is static, so the factory is removed again for the tests that follow.
		HttpSocket.installFactory(null);
		proxy.close();
	}

	@Test
	public void tunnelsThroughProxyWithCredentials() throws Exception {
		startProxy("HTTP/1.0 200 Connection established");
		Properties props = new Properties();
		props.setProperty(HttpSocket.PROXY_USER_KEY, "user");
		props.setProperty(HttpSocket.PROXY_PASSWORD_KEY, "secret");
		HttpSocket.installFactory(new HttpSocketFactory("127.0.0.1", proxy.getLocalPort(), props));

		// Nothing listens on 9370; the port only appears in the CONNECT line.
		HttpSocket socket = new HttpSocket("127.0.0.1", 9370);
		socket.getOutputStream().write("hello\n".getBytes("ISO-8859-1"));
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
		assertEquals("echo:hello", in.readLine());
		socket.close();

		assertEquals("CONNECT 127.0.0.1:9370 HTTP/1.0", request.get(0));
		assertEquals(true, request.contains("Proxy-Authorization: Basic "
				+ Base64.getEncoder().encodeToString("user:secret".getBytes("ISO-8859-1"))));
	}

	@Test
	public void refusedTunnelFails() throws Exception {
		startProxy("HTTP/1.0 407 Proxy Authentication Required");
		HttpSocket.installFactory(new HttpSocketFactory("127.0.0.1", proxy.getLocalPort()));
		try {
			new HttpSocket("127.0.0.1", 9370);
			fail("a refused CONNECT must fail");
		} catch (SocketException expected) {
		}
	}
}
