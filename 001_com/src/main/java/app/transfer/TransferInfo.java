package app.transfer;

/**
 * The TransferInfo class holds the information about a single file transfer.
 *
 */
public class TransferInfo {

	/** The internal id of the transfer. */
	private final int transferId;

	/** The state of the transfer. */
	private int state = 0;

	/** The path name of the file. */
	private String path;

	/** The name of the file that will be transfered. */
	private String fileName;

	/** The size of the source file. */
	private long size;

	/**
	 * The back-reference set by each AbstractFileTransfer constructor. It is null until then, and
	 * a later transfer built on the same info replaces it.
	 */
	private Transfer transfer;

	/**
	 * Instantiates a new file transfer info.
	 *
	 * @param transferId
	 *            the transfer id
	 * @param state
	 *            the state
	 * @param fileName
	 *            the filename
	 * @param path
	 *            the path
	 * @param size
	 *            the size of the source file.
	 */
	public TransferInfo(int transferId, int state, String fileName, String path, long size) {
		this.transferId = transferId;
		// State is only set here because there is no setter.
		this.state = state;
		this.fileName = fileName;
		this.path = path;
		// Kept apart from the transfer's own totalSize, which FtpTransfer may overwrite from the
		// FIL command.
		this.size = size;
	}

	/**
	 * Sets the transfer associated to the transferinfo.
	 *
	 * @param transfer
	 *            the transfer
	 */
	public void setTransfer(Transfer transfer) {
		this.transfer = transfer;
	}

	public Transfer getTransfer() {
		return transfer;
	}

	/**
	 * Gets the id of the transfer.
	 *
	 * @return the transfer id
	 */
	public int getTransferId() {
		return transferId;
	}

	/**
	 * Gets the state of the transfer.
	 *
	 * @return the state
	 */
	public int getState() {
		return state;
	}

	/**
	 * Gets the path name of the file.
	 *
	 * @return the path name
	 */
	public String getPath() {
		return path;
	}

	/**
	 * Sets the path name of the file.
	 *
	 * @param path
	 *            the new path
	 */
	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Gets the name of the file.
	 *
	 * @return filename
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * Sets the name of the file.
	 *
	 * @param fileName
	 *            the new filename
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Gets the size of the file.
	 *
	 * @return the size of the file.
	 */
	public long getSize() {
		return size;
	}

	/**
	 * Sets the size of the file.
	 *
	 * @param size
	 *            the new size
	 */
	public void setSize(long size) {
		this.size = size;
	}

}
