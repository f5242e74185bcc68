package app.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorritix.core.ApplicationInterface.SocketType;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The file offer (messenger command 96) that the sending end builds with buildV1Header and the
 * receiving end reads with parseHeader before it opens the transfer socket.
 */
public class TransferHeaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String offer(SocketType type, String peer, String host, int port, int cipherLevel, boolean tunnel, boolean http) throws Exception {
		File file = tmp.newFile("report.pdf");
		Files.write(file.toPath(), new byte[1234]);
		TransferInfo info = new TransferInfo(17, 3, "4711", file.getPath(), file.length());
		// 42 is the attachment code, read back below.
		return TransferHeader.buildV1Header(info, file, type, peer, host, port, cipherLevel, tunnel, http, 42);
	}

	@Test
	public void offerIsReadBackByTheReceiver() throws Exception {
		TransferHeader header = new TransferHeader();
		// The last argument is the port used when the offer does not carry its own; here the
		// offer's 6891 is read back.
		header.parseHeader(offer(SocketType.REGULAR, "peer", "127.0.0.1", 6891, 2, false, false), 9370);
		// The peer name comes from the TransferInfo's "4711", not from the peer argument "peer".
		assertEquals("4711", header.peerName);
		assertEquals("report.pdf", header.fileName);
		assertEquals(1234L, header.fileSize);
		assertEquals("127.0.0.1", header.host);
		assertEquals(6891, header.port);
		assertEquals(SocketType.REGULAR, header.socketType);
		assertEquals(2, header.transferMode);
		assertFalse(header.proxied);
		assertFalse(header.useHttp);
		assertEquals(42, header.attachmentCode);
		assertNull(header.requestPrefix);
	}

	@Test
	public void fileStoreOfferCarriesTheDownloadToken() throws Exception {
		TransferHeader header = new TransferHeader();
		// For a file store offer the peer argument becomes the host and the host argument is the
		// download token.
		header.parseHeader(offer(SocketType.FILESTORE, "127.0.0.1", "token77", 8443, 0, false, false), 9370);
		assertEquals("127.0.0.1", header.host);
		assertEquals(8443, header.port);
		// Without HTTP the token alone, ended by CRLF, is sent first.
		assertArrayEquals("token77\r\n".getBytes(), header.requestPrefix);

		// Emptied so that newFile("report.pdf") can create the file again.
		tmp.delete();
		tmp.create();
		header = new TransferHeader();
		header.parseHeader(offer(SocketType.FILESTORE, "127.0.0.1", "token77", 8443, 0, false, true), 9370);
		assertTrue(header.useHttp);
		// With HTTP a GET request line for the token and a Host header with host and port.
		assertArrayEquals("GET token77 HTTP/1.1\r\nHost: 127.0.0.1:8443\r\n".getBytes(), header.requestPrefix);
	}

	@Test
	public void tunnelOfferBelowTheServiceIdsUsesTheDefaultPort() throws Exception {
		TransferHeader header = new TransferHeader();
		// The offer carries 6891, but the port comes from the argument passed to parseHeader.
		header.parseHeader(offer(SocketType.TUNNELPROXY, "peer", "127.0.0.1", 6891, 0, true, false), 309380);
		assertEquals(SocketType.TUNNELPROXY, header.socketType);
		assertTrue(header.proxied);
		assertEquals(309380, header.port);
	}
}
