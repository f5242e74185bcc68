/*
 * An InputStream fed by byte arrays that other code queues with addBuffer. read takes bytes from
 * the front array at readOffset and drops each array once used up. With nothing queued, read waits
 * on the stream's monitor until notified or timed out. close discards queued data.
 */
package com.dorritix.utils;

import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Data Object RefillableInputStream
 */ 
public class RefillableInputStream extends InputStream
{
	final LinkedList buffers = new LinkedList();
	int readOffset = 0;

	private boolean closed = false;
	/**
	 * Zero makes read wait without limit; otherwise a single wait that ends with no data returns
	 * -1.
	 */
	private int timeout = 0;

	public void close() {
		closed = true;
		synchronized(buffers) {
			buffers.clear();
			readOffset = 0;
		}
		synchronized(this) {
			this.notify();
		}
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void addBuffer(byte[] buf) {
		synchronized(buffers) {
			buffers.add(buf);
		}
		synchronized(this) {
			this.notify();
		}
	}

	public void addChunk(byte[] buf) {
		addBuffer(buf);
	}

	public int available() {
		if (closed)
			return 0;

		// add up all buffered data to get available()...
		int size = 0;
		synchronized(buffers) {
			for (Iterator iter = buffers.iterator(); iter.hasNext();)
				size += ((byte[]) iter.next()).length;
			size -= readOffset;
		}
		return size;
	}

	public int read() {
		while (available() == 0) {
			if (closed) {
				return -1;
			} else {
				synchronized(this) {
					try {
						if (!closed && available() == 0)
							this.wait(timeout);
					} catch (Throwable t) {
						// Break wait if an exception is thrown
						return -1;
					}
				}
				// check if the time out has expired...
				if (timeout!=0 && available() == 0) {
					return -1;
				}
			}
		}
		
		int b = -1;
		synchronized(buffers) {
			// Zero-length arrays are skipped so the index below stays in range.
			while (!buffers.isEmpty() && ((byte[]) buffers.get(0)).length == 0)
				buffers.remove(0);
			if (buffers.isEmpty())
				return -1;
			byte buf[] = (byte[]) buffers.get(0);
			// Masking keeps the result in 0..255, so a byte of value -1 is not mistaken for end of
			// stream.
			b = buf[readOffset++] & 0xFF;
			if (readOffset >= buf.length) {
				buffers.remove(0);
				readOffset = 0;
			}
		}
		return b;
	}
}
