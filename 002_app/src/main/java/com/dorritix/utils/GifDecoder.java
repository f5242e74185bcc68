package com.dorritix.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Reads a GIF image stream to count its frames (an animated GIF has more than one).
 */
public class GifDecoder {

	/** readStream result: the stream was read. */
	public static final int STATUS_OK = 0;

	/** readStream result: the stream could not be read as a GIF image. */
	public static final int STATUS_FORMAT_ERROR = 1;

	private int frameCount;

	/**
	 * Reads a GIF image from the stream and closes it.
	 * @return STATUS_OK, or STATUS_FORMAT_ERROR when the stream holds no readable GIF image.
	 */
	public int readStream(final InputStream is) throws IOException {
		// Reset first so a failed read reports 0 frames.
		frameCount = 0;
		// The caller's stream is closed with the image stream. createImageInputStream gives null
		// when no provider takes the stream.
		try(InputStream in = is; ImageInputStream iis = ImageIO.createImageInputStream(in)) {
			// The reader is chosen by format name, not from the stream's content, so a non-GIF
			// stream fails in getNumImages.
			Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("gif");
			if(iis == null || !readers.hasNext())
				return STATUS_FORMAT_ERROR;
			ImageReader reader = readers.next();
			try {
				reader.setInput(iis, false);
				// true makes the reader scan the whole stream to count frames; a still image gives
				// 1.
				frameCount = reader.getNumImages(true);
			} catch(IOException e) {
				return STATUS_FORMAT_ERROR;
			} finally {
				reader.dispose();
			}
		}
		return STATUS_OK;
	}

	/** Returns the number of frames of the image last read. */
	public int getFrameCount() {
		return frameCount;
	}
}
