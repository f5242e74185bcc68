package app.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorritix.services.P2PSocketDefaultImpl;
import com.dorritix.services.P2PSocketDefaultServerImpl;
import com.dorritix.services.P2PSocketFactoryInterface;
import com.dorritix.services.P2PSocketInterface;
import com.dorritix.utils.NetworkUtils;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The user-to-user transfer over loopback: FileTransferSession (the sending end, listening) and
 * FtpTransfer (the receiving end, connecting) speak VER/USR/FIL/TFR/PNG/BYE with each other.
 */
public class FileTransferLoopbackTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Plain sockets as AbstractApplication.getP2PServerSocket/getP2PSocket make them. */
	static final P2PSocketFactoryInterface SOCKETS = new P2PSocketFactoryInterface() {
		public P2PSocketInterface getP2PServerSocket(String alias, int port, boolean async, boolean trusted) {
			try {
				// The listening socket gives up on accept after 45 s.
				ServerSocket ss = NetworkUtils.createServerSocket(port, 100, 10);
				ss.setSoTimeout(45000);
				return new P2PSocketDefaultServerImpl(ss);
			} catch (Exception e) {
				// A socket that cannot be made is returned as null, not thrown.
				return null;
			}
		}
		public P2PSocketInterface getP2PSocket(String host, int port, boolean trusted) {
			try {
				return new P2PSocketDefaultImpl(new Socket(host, port));
			} catch (Exception e) {
				return null;
			}
		}
		// Plain sockets need no engine, so it reports itself ready and the throttle hooks do
		// nothing.
		public boolean isP2PEngineInitialized() { return true; }
		public void initializeP2PEngine() { }
		public String getMyPeerID(String type) { return null; }
		public void handleWriteThrottle(Object socket, int limit) { }
		public void handleReadThrottle(Object socket, int limit) { }
	};

	static class Events implements TransferListener {
		/**
		 * Counted down by onFinished only; the test waits on it.
		 */
		final CountDownLatch done = new CountDownLatch(1);
		/**
		 * Volatile, since the transfer's thread writes it and the test thread reads it.
		 */
		volatile Throwable error;
		public void onStarted(TransferInfo info) { }
		public void onError(TransferInfo info, Throwable t) { error = t; }
		public void onFinished(TransferInfo info) { done.countDown(); }
		public void onProgress(TransferInfo info, int progress) { }
		public void onTransferEnded(TransferInfo info, boolean cancelled) { }
	}

	private File[] transfer(int size, String senderUser, String receiverUser, int encryption) throws Exception {
		byte[] data = new byte[size];
		// Seeded with the size, so each size gives the same bytes on every run.
		new Random(size).nextBytes(data);
		File source = tmp.newFile("source.bin");
		Files.write(source.toPath(), data);
		// Not created here; the receiving end writes it.
		File target = new File(tmp.getRoot(), "target.bin");

		Events sent = new Events();
		Events received = new Events();
		final FileTransferSession sender = new FileTransferSession(sent, new TransferInfo(1, 0, "source.bin", source.getPath(), size),
				SOCKETS, source, senderUser, "127.0.0.1", 0, true);
		final CountDownLatch listening = new CountDownLatch(1);
		// The sender listens on its own thread; waiting for this callback keeps the receiver from
		// connecting before the socket is bound.
		sender.setCallback(false, listening::countDown);
		if (encryption != 0)
			sender.initCiphers(4711, encryption);
		sender.start();
		assertTrue(listening.await(10, TimeUnit.SECONDS));

		FtpTransfer receiver = new FtpTransfer(received, new TransferInfo(2, 0, "source.bin", target.getPath(), size),
				SOCKETS, target, receiverUser, "127.0.0.1", sender.getPort(), false);
		if (encryption != 0)
			receiver.initCiphers(4711, encryption);
		receiver.start();
		// Each end must report onFinished within 30 s, so a session that never finishes fails the
		// test.
		assertTrue(received.done.await(30, TimeUnit.SECONDS));
		assertTrue(sent.done.await(30, TimeUnit.SECONDS));
		return new File[] { source, target };
	}

	@Test
	public void fileArrivesWhole() throws Exception {
		// 70001 is not a multiple of any power of two, so the last block is a short one.
		File[] files = transfer(70001, "alice", "alice", 0);
		assertArrayEquals(Files.readAllBytes(files[0].toPath()), Files.readAllBytes(files[1].toPath()));
	}

	@Test
	public void encryptedStreamsArriveWhole() throws Exception {
		File[] files = transfer(25000, "bob", "bob", 2);
		assertArrayEquals(Files.readAllBytes(files[0].toPath()), Files.readAllBytes(files[1].toPath()));
		// TemporaryFolder.newFile fails on a name that exists, so the folder is emptied before the
		// second transfer.
		tmp.delete();
		tmp.create();
		// The other encryption mode, with another size.
		files = transfer(12345, "bob", "bob", 1);
		assertArrayEquals(Files.readAllBytes(files[0].toPath()), Files.readAllBytes(files[1].toPath()));
	}

	/** Its FIL command is shorter than a cipher block. */
	@Test
	public void smallEncryptedFileArrivesWhole() throws Exception {
		File[] files = transfer(500, "bob", "bob", 2);
		assertArrayEquals(Files.readAllBytes(files[0].toPath()), Files.readAllBytes(files[1].toPath()));
	}

	@Test
	public void otherUserGetsNothing() throws Exception {
		// The ends name different users. transfer() still needs both ends to finish, so a refused
		// transfer must end too.
		File[] files = transfer(5000, "alice", "mallory", 0);
		// The target may be missing or partial, but never the whole file.
		assertFalse(files[1].exists() && files[1].length() == 5000);
		assertEquals(5000, files[0].length());
	}
}
