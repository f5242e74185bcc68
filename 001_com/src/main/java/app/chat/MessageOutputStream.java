package app.chat;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Buffered writer for the session socket: a frame is written in one or more
 * pieces and sent on flush.
 */
public class MessageOutputStream {
	private final OutputStream out;

	public MessageOutputStream(OutputStream out) {
		this.out = new BufferedOutputStream(out, 8192);
	}

	/**
	 * Synchronized so pieces written by different threads are not interleaved. Bytes reach the
	 * socket only on flush or when the 8192-byte buffer fills.
	 */
	public synchronized void writeBytes(byte[] buffer, int offset, int length) throws IOException {
		out.write(buffer, offset, length);
	}

	public synchronized void flush() throws IOException {
		out.flush();
	}
}
