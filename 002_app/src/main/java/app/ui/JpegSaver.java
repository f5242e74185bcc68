package app.ui;

import com.klg.jclass.util.swing.encode.JPEGEncoder;
import com.dorritix.utils.UVCLogger;

import java.awt.Image;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Export an Image to a JPEG File/Stream.
 * 
 */
public class JpegSaver {
	
	/**
	 * Save the image into the specified file.
	 * 
	 * @return <code>true</code> on success and <code>false</code> otherwise
	 */
	public static boolean saveJpeg(Image image, File file) {
		// Any Throwable, including errors, is logged and reported as false. The stream is always
		// closed here, and close failures are ignored.
		FileOutputStream outStream = null;
		try {
			outStream = new FileOutputStream(file);
			return writeJpeg(image, outStream);

		} catch (Throwable t) {
			UVCLogger.logException(t, null, true);
			return false;
		} finally {
			try {
				// close the stream we have opened
				if (outStream != null)
					outStream.close();
			} catch (IOException ignore) {
			}
		}
	}

	/**
	 * Export the image as a JPEG stream.
	 * 
	 * @return <code>true</code> on success and <code>false</code> otherwise
	 */
	public static boolean writeJpeg(Image image, OutputStream out) {
		// Does not close the stream; the caller owns it.
		JPEGEncoder jpegEncoder = new JPEGEncoder();
		try {
			jpegEncoder.saveImage(image, out);
			return true;
		} catch (Throwable t) {
			UVCLogger.logException(t, null, true);
			return false;
		}
	}
}
