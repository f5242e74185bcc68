package app.transfer;

import com.dorritix.utils.NetworkUtils;
import com.dorritix.utils.UVCLogger;
import com.dorritix.utils.Utils;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Base for transfers that run on their own thread. Each constructor registers the transfer with
 * its TransferInfo, so info must not be null.
 */
public abstract class AbstractFileTransfer extends Thread implements Transfer {
	
	/** The listener for the transfer events. */
	protected TransferListener listener;

	/** The information of the transfer. */
	protected TransferInfo info;

	/** The indicator whether the stream is encrypted. */
	protected boolean encrypted = false;

	/** The encryptcipher. */
	protected Cipher encryptCipher = null;

	/** The decryptcipher. */
	protected Cipher decryptCipher = null;

	/** The local file. */
	private File file = null;

	/** The source stream. */
	protected InputStream input;

	/** The destination stream. */
	protected OutputStream output = null;

	/** The size of source in bytes. */
	protected long totalSize = 0;

	/** The number of bytes transferred. */
	protected volatile long bytesTransferred = 0;

	protected Runnable onConnected = null;

	protected boolean runOnEventThread;

	protected int errorCode;

	/** Flag that the transfer has been cancelled. */
	protected boolean cancelled = false;

	/** The calendar to create date values. */
	private final Calendar calendar = Calendar.getInstance();

	/**
	 * Instantiates a new file transfer that reads the source file from a local file
	 * system.
	 *
	 * @param listener
	 *            the listener.
	 * @param info
	 *            the info.
	 * @param file
	 *            the file that is the source.
	 */
	public AbstractFileTransfer(TransferListener listener, TransferInfo info, File file) {
		this.file = file;
		this.listener = listener;
		this.info = info;
		this.info.setTransfer(this);
		// The file must not be null here. Its current length becomes the expected size.
		totalSize = this.file.length();
	}

	/**
	 * Instantiates a new file transfer that reads the source file from a stream.
	 *
	 * @param listener
	 *            the listener.
	 * @param info
	 *            the info.
	 * @param input
	 *            the input.
	 * @param size
	 *            the size.
	 */
	public AbstractFileTransfer(TransferListener listener, TransferInfo info, InputStream input, long size) {
		this.input = input;
		this.listener = listener;
		this.info = info;
		this.info.setTransfer(this);
		totalSize = size;
	}

	/**
	 * Instantiates a new file transfer that writes the downloaded source output to a
	 * stream.
	 *
	 * @param listener
	 *            the listener.
	 * @param info
	 *            the info.
	 * @param ostream
	 *            the ostream.
	 */
	public AbstractFileTransfer(TransferListener listener, TransferInfo info, OutputStream ostream) {
		this.output = ostream;
		this.listener = listener;
		this.info = info;
		// totalSize stays 0 until a subclass learns the size, as FtpTransfer does from the FIL
		// command.
		this.info.setTransfer(this);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Calendar getCalendar() {
		return calendar;
	}

	public void setBytesTransferred(long bytesTransferred) {
		this.bytesTransferred = bytesTransferred;
	}

	/**
	 * Builds the 24 byte key material from the low byte of the given hash code.
	 *
	 * @param hashCode
	 *            the hash code
	 * @return the key bytes
	 */
	private static byte[] makeKeyBytes(int hashCode) {
		// Only the low byte of the hash is used. For example, 0x1A5 gives "TRFA5" and 0x05 gives
		// "TRF5", which the next step widens to "TRF05". Either is then padded with '0' to 24
		// characters.
		StringBuilder sb = new StringBuilder().append("TRF").append(Integer.toHexString(hashCode & 0xFF).toUpperCase());

		if (sb.length() == 4)
			sb.insert(3, "0");

		while (sb.length() < 24)
			sb.append('0');

		try {
			return sb.toString().getBytes("US-ASCII");
		}
		catch (Throwable e) {
			return sb.toString().getBytes();
		}
	}

	/**
	 * initializes the ciphers to encrypt and decrypt the stream.
	 *
	 * @param hashcode
	 *            the hash code the key is derived from.
	 * @param encryptionLevel
	 *            1 selects triple DES, any other value AES
	 */
	public void initCiphers(int hashcode, int encryptionLevel) {
		try {
			Utils.initSecurityProvider();

			SecretKeySpec key = null;

			if (encryptionLevel == 1) {
				key = new SecretKeySpec(makeKeyBytes(hashcode), "DESede");
				encryptCipher = Cipher.getInstance("DESede");
				decryptCipher = Cipher.getInstance("DESede");
			}else {
				key = new SecretKeySpec(NetworkUtils.deriveKey(makeKeyBytes(hashcode)), "AES");
				encryptCipher = Cipher.getInstance("AES");
				decryptCipher = Cipher.getInstance("AES");
			}

			encryptCipher.init(Cipher.ENCRYPT_MODE, key);
			decryptCipher.init(Cipher.DECRYPT_MODE, key);
			// Set only after both ciphers are initialised, so a half-built pair never enables the
			// encrypted framing.
			encrypted = true;
		}
		catch (Throwable e) {
			UVCLogger.logException(e, "AbstractUVCFileTransfer: " + e, false);
		}
	}

	/**
	 * Returns whether the stream is encrypted.
	 */
	public boolean isEncrypted() {
		return encrypted;
	}

	public void setCallback(boolean onEventThread, Runnable r) {
		onConnected = r;
		runOnEventThread = onEventThread;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public File getFile() {
		return file;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public long getBytesTransferred() {
		return bytesTransferred;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getProgress() {
		// Returns -1 once cancelled and 0 for a negative size. For example, 512 of 2048 bytes
		// gives 25.
		if (cancelled)
			return -1;

		return totalSize < 0 ? 0 : (int) (((double) bytesTransferred / (double) totalSize) * 100);
	}

	/**
	 * notifies the listener, that the transfer has started.
	 */
	protected void notifyStarted() {
		if (listener != null)
			listener.onStarted(info);
	}

	/**
	 * notifies the listener, that an error occurred during the transfer.
	 *
	 * @param t
	 *            the t
	 */
	protected void notifyError(Throwable t) {
		if (listener != null)
			listener.onError(info, t);

		// Logged even when there is no listener.
		UVCLogger.logException(t, "AbstractUVCFileTransfer fireError " + t, false);
	}

	/**
	 * notifies the listener, that the transfer has finished.
	 */
	protected void notifyDone() {
		if (listener != null)
			listener.onFinished(info);
	}

	@Override
	public int getErrorCode() {
		return errorCode;
	}

	@Override
	public void cancel() {
		cancelled = true;
	}

}
