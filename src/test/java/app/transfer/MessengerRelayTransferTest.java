package app.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorritix.services.MessengerModuleInterface;
import com.dorritix.utils.StringUtils;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The relayed transfer: MessengerFileSender sends the file as command 253 fragments and
 * MessengerFileReceiver answers with command 254 acknowledgements. The server relay between the
 * two messenger connections is a loopback here that hands each command to the other end.
 */
public class MessengerRelayTransferTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Fields, because the relay looks them up at call time; both are set before either end starts.
	 */
	MessengerFileSender sender;
	MessengerFileReceiver receiver;

	/** A messenger whose sendMessageCmd goes straight to the other end, as the server relays it. */
	private MessengerModuleInterface relay() {
		return (MessengerModuleInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { MessengerModuleInterface.class }, (proxy, method, args) -> {
					// Any other messenger call fails at once, which makes an unexpected call
					// visible.
					if (!method.getName().equals("sendMessageCmd"))
						throw new UnsupportedOperationException(method.getName());
					// The command is argument 1, the text body 5, the data buffer 6 and its used
					// length 7.
					int cmd = (Integer) args[1];
					String body = (String) args[5];
					byte[] data = (byte[]) args[6];
					if (cmd == 253)
						receiver.onMessage(null, StringUtils.split(body, '\r'), Arrays.copyOf(data, (Integer) args[7]));
					else if (cmd == 254)
						sender.onAck(null, body);
					// Reports every command as sent.
					return Boolean.TRUE;
				});
	}

	@Test
	public void relayedFileArrivesWhole() throws Exception {
		byte[] data = new byte[250000];
		new Random(7).nextBytes(data);
		File source = tmp.newFile("source.bin");
		Files.write(source.toPath(), data);
		File target = new File(tmp.getRoot(), "target.bin");

		FileTransferLoopbackTest.Events sent = new FileTransferLoopbackTest.Events();
		FileTransferLoopbackTest.Events received = new FileTransferLoopbackTest.Events();
		// transfer 7 from user 1 to user 2; "tok" is the offer token both ends name it by
		sender = new MessengerFileSender(sent, new TransferInfo(7, 2, "tok", source.getPath(), data.length), source, relay());
		receiver = new MessengerFileReceiver(received, new TransferInfo(7, 1, "tok", target.getPath(), data.length), target, "7", 1, 0L, relay());
		// Both ends use the same seed (99) and mode (2).
		sender.initCiphers(99, 2);
		receiver.initCiphers(99, 2);
		sender.start();
		receiver.start();

		assertTrue(received.done.await(30, TimeUnit.SECONDS));
		assertTrue(sent.done.await(30, TimeUnit.SECONDS));
		assertNull(received.error);
		assertNull(sent.error);
		assertArrayEquals(data, Files.readAllBytes(target.toPath()));
	}
}
