/*
 * Acts as the receiving end of a peer-to-peer file transfer driven by short text commands. run
 * opens the connection, either listening as server or connecting as client, writes an optional
 * preamble and announces VER. It then reads commands until a FIL command has been served or the
 * peer closes. On FIL the expected size is stored, TFR is sent, receiveFile writes incoming frames
 * to the file or given stream, and BYE is sent. When initCiphers has succeeded, commands and data
 * travel as length-prefixed encrypted frames; otherwise commands are CRLF-terminated UTF-8 lines.
 */
package app.transfer;

import com.dorritix.services.P2PSocketFactoryInterface;
import com.dorritix.services.P2PSocketInterface;
import com.dorritix.utils.SystemUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;
import javax.swing.SwingUtilities;

/**
 * Receives a file over a peer-to-peer socket using a simple command protocol, optionally
 * encrypted.
 */
public class FtpTransfer extends AbstractFileTransfer {

	/**
	 * Loop flag for run; cleared after a FIL exchange and by closeConnections.
	 */
	private boolean running = true;

	private String host = null;

	private int port;

	/**
	 * Selects listening on a server socket rather than connecting to host and port.
	 */
	final private boolean server;

	private String localUser = null;

	/**
	 * When true, receiveFile appends to the existing local file and skips that many incoming
	 * bytes.
	 */
	private boolean resume;

	/** The servicefactory. */
	private final P2PSocketFactoryInterface socketFactory;

	private P2PSocketInterface serverSocket = null;

	private P2PSocketInterface socket = null;

	/**
	 * Raw bytes written before the VER command, without encryption or framing.
	 */
	private byte[] preamble;

	private InputStream socketIn = null;

	private OutputStream socketOut = null;

	public FtpTransfer(TransferListener listener, TransferInfo info, P2PSocketFactoryInterface socketFactory, File file, String localUser, String host, int port, boolean server) {
		super(listener, info, file);
		this.socketFactory = socketFactory;
		this.localUser = localUser;
		this.host = host;
		this.port = port;
		this.server = server;
	}

	public FtpTransfer(TransferListener listener, TransferInfo info, P2PSocketFactoryInterface socketFactory, OutputStream ostream, String localUser, String host, int port, boolean server) {
		super(listener, info, ostream);
		this.socketFactory = socketFactory;
		this.localUser = localUser;
		this.host = host;
		this.port = port;
		this.server = server;
	}

	public void setResume(boolean resume) {
		this.resume = resume;
	}

	public P2PSocketFactoryInterface getSocketFactory() {
		return socketFactory;
	}

	public void setPreamble(byte[] p) {
		preamble = p;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void run() {
		try {
			notifyStarted();

			openConnection();

			if (preamble != null)
				socketOut.write(preamble);

			writeCommand("VER", "UVCFTP");

			while (running) {
				String line = readCommand();

				// A null line means the peer closed or sent a zero-length frame; the finally block
				// still closes the sockets and notifies the listener.
				if (line == null)// connection aborted
					return;

				// The first three characters are the command and the text after the fourth is its
				// parameter; a line shorter than three characters throws and is reported through
				// notifyError.
				String cmd = line.substring(0, 3);
				String param = "";

				if (line.length() > 4)
					param = line.substring(4);

				handleCommand(cmd, param);
			}
		}
		catch (Throwable t) {
			notifyError(t);
		}
		finally {
			closeConnections();
			notifyDone();
		}
	}

	private String readCommand() throws IOException, BadPaddingException, IllegalBlockSizeException {
		String line;
		if (encrypted) {
			// Encrypted frames start with one byte that is read and ignored, then a two-byte
			// little-endian length; bytes 0x05 0x01 give 5 + 256 = 261.
			int v = socketIn.read();
			int len = socketIn.read() | (socketIn.read() << 8);

			// A zero length marks the end of the command stream.
			if (len == 0)
				return null;

			byte[] enc = new byte[len];
			int num = 0;
			// Reads repeat until the whole frame has arrived, since one read may return fewer
			// bytes.
			while ((v = socketIn.read(enc, num, len - num)) != -1) {
				num += v;

				if (num == len)
					break;
			}

			// End of stream inside a frame is an error rather than a short command.
			if (num != len)
				throw new IOException("stream closed");

			byte[] decbuffer = decryptCipher.doFinal(enc);
			line = new String(decbuffer, "UTF-8");
		}
		else {
			ByteArrayOutputStream boutput = new ByteArrayOutputStream(40);
			int i;
			while ((i = socketIn.read()) != -1) {
				// Carriage returns are dropped and a line feed ends the line, so both CRLF and LF
				// endings work.
				if (i == 13)
					continue;

				if (i == 10) {
					line = boutput.toString("UTF-8");
					return line;
				}

				boutput.write(i);
			}

			// Text left at end of stream is returned as a final line; an empty remainder means the
			// connection closed.
			if (boutput.size() != 0)
				line = boutput.toString("UTF-8");
			else
				line = null;
		}

		return line;
	}

	public void handleCommand(String cmd, String param) throws IOException, BadPaddingException, IllegalBlockSizeException, ShortBufferException {
		switch (cmd) {
		case "VER": {
			// The peer's VER is answered with the local user name and the transfer's file name.
			writeCommand("USR", localUser + " " + info.getFileName());
			break;
		}
		case "FIL": {
			// A non-numeric size throws NumberFormatException, which ends run through its catch.
			totalSize = Long.parseLong(param);
			sendCommand("TFR");
			receiveFile();
			// After the file arrives, BYE is sent and the thread waits 2 seconds before the loop
			// stops.
			writeCommand("BYE", "16777989");
			SystemUtils.sleep(2000L);
			running = false;
			break;
		}
		default:
			break;
		}
	}

	public void sendCommand(String cmd) throws IOException, BadPaddingException, IllegalBlockSizeException, ShortBufferException {
		writeCommand(cmd, null);
	}

	public void writeCommand(String cmd, String params) throws IOException, BadPaddingException, IllegalBlockSizeException, ShortBufferException {
		StringBuilder sb = new StringBuilder(40);
		sb.append(cmd);
		sb.append(' ');
		sb.append(params);

		if (encrypted) {
			byte[] buffer = sb.toString().getBytes("UTF-8");
			// The frame layout matches readCommand: a zero byte, then the ciphertext length as low
			// byte and high byte, then the ciphertext; a 32-byte ciphertext goes out as 35 bytes.
			byte[] enc = new byte[3 + buffer.length * 2];
			int enclength = encryptCipher.doFinal(buffer, 0, buffer.length, enc, 3);
			enc[0] = 0;
			enc[1] = (byte) (enclength & 0xFF);
			enc[2] = (byte) ((enclength >> 8) & 0xFF);
			socketOut.write(enc, 0, enclength + 3);
		}
		else {
			// Plain commands end with CRLF, which readCommand strips.
			sb.append("\r\n");
			socketOut.write(sb.toString().getBytes("UTF-8"));
		}

		socketOut.flush();
	}

	private void receiveFile() throws IOException, BadPaddingException, IllegalBlockSizeException, ShortBufferException {
		try {
			int length = 20480;
			byte[] buffer = new byte[length];
			byte[] dec = new byte[encrypted ? buffer.length : 0];
			long skip = 0;

			if (output == null) {
				// The local file is opened only when no output stream was given, appending when
				// resuming.
				output = new FileOutputStream(getFile(), resume);

				if (resume)
					bytesTransferred = skip = getFile().length();
			}

			while (!cancelled) {
				int v = socketIn.read();

				if (v == -1)
					break;

				// Data frames use the same header as encrypted commands, an ignored byte and a
				// two-byte little-endian length, so one frame holds at most 65535 bytes.
				length = socketIn.read() | (socketIn.read() << 8);

				if (length == 0)
					break;

				// Oversized frames get a larger buffer with 128 bytes spare.
				if (length > buffer.length)
					buffer = new byte[length + 128];

				// The socket factory may throttle before each frame is read.
				socketFactory.handleReadThrottle(this, length);

				int num = 0;
				while ((v = socketIn.read(buffer, num, length - num)) != -1) {
					num += v;

					if (num == length)
						break;
				}

				if (num != length)
					break;

				if (encrypted) {
					if (num > dec.length)
						dec = new byte[num];

					int declength = decryptCipher.doFinal(buffer, 0, num, dec, 0);

					// Skipping consumes resumed bytes across frames: with 5000 bytes on disk and a
					// first frame of 20480, 5000 are dropped, 15480 written and the count reaches
					// 20480.
					int off = (int) Math.min(skip, declength);
					skip -= off;
					output.write(dec, off, declength - off);
					bytesTransferred += declength - off;
				}
				else {
					int off = (int) Math.min(skip, num);
					skip -= off;
					output.write(buffer, off, num - off);
					bytesTransferred += num - off;
				}

				output.flush();

				// Reaching the expected size ends the loop; otherwise PNG is sent after each
				// frame.
				if (bytesTransferred >= totalSize)
					break;

				sendCommand("PNG");
			}

			// Leaving the loop early through end of stream, a zero length, a short frame or
			// cancellation throws here.
			if (bytesTransferred < totalSize)
				throw new IOException("stream closed");
		}
		finally {
			// output is null here only if opening the file failed, which is recorded as error code
			// 1. Otherwise it is closed and cleared, including a caller-supplied stream.
			if (output == null) {
				errorCode = 1;
			}
			else {
				try {
					output.close();
				}
				catch (IOException ex) {
				}

				output = null;
			}
		}
	}

	/**
	 * Each close has its own try, so a failure on one still lets the others be closed.
	 */
	public void closeConnections() {
		running = false;

		if (socketIn != null) {
			try {
				socketIn.close();
			}
			catch (Throwable e) {
				// Can't affect it here.
			}
		}

		if (socketOut != null) {
			try {
				socketOut.close();
			}
			catch (Throwable e) {
				// Can't affect it here.
			}
		}

		if (socket != null) {
			try {
				socket.close();
			}
			catch (Throwable e) {
				// Can't affect it here.
			}
		}

		if (serverSocket != null) {
			try {
				serverSocket.close();
			}
			catch (Throwable e) {
				// Can't affect it here.
			}
		}
	}

	protected void openConnection() throws IOException {
		if (server) {
			serverSocket = socketFactory.getP2PServerSocket(host, port, false, true);

			if (serverSocket == null)
				throw new IOException("getSocket failed.");

			// The actual listening port is read back, so getPort reflects it once the connection
			// is opened.
			port = serverSocket.getLocalPort();
		}
		else {
			socket = socketFactory.getP2PSocket(host, port, false);

			if (socket == null)
				throw new IOException("getSocket failed.");
		}

		// The callback fires after the socket or server socket exists but before the server blocks
		// waiting for the peer.
		if (onConnected != null) {
			if (runOnEventThread)
				SwingUtilities.invokeLater(onConnected);
			else
				onConnected.run();
		}

		if (server) {
			socket = serverSocket.startListening();
		}

		// Reads time out after two minutes without data.
		socket.setSoTimeout(2 * 60 * 1000);
		socketIn = socket.getInputStream();
		socketOut = socket.getOutputStream();
	}

	@Override
	public boolean isResumable() {
		// Reports false regardless of setResume.
		return false;
	}

}
