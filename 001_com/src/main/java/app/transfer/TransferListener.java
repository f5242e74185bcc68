package app.transfer;

/**
 * AbstractFileTransfer calls these on its transfer thread, not the event thread. In FtpTransfer,
 * onFinished follows onError as well.
 */
public interface TransferListener {

	/**
	 * indicates, that a transfer has been started.
	 *
	 * @param info
	 *            the information of the transfer that has been started.
	 */
	public void onStarted(TransferInfo info);

	/**
	 * indicates, that an error occurred during a transfer.
	 *
	 * @param info
	 *            the information of the transfer where the error occurred.
	 * @param t
	 *            the cause of the error.
	 */
	public void onError(TransferInfo info, Throwable t);

	/**
	 * indicates, that the transfer has finished.
	 *
	 * @param info
	 *            the information of the transfer that has finished.
	 */
	public void onFinished(TransferInfo info);

	/**
	 * indicates, that the progress of current transfer changed.
	 *
	 * @param info
	 *            the information of the transfer.
	 * @param progress
	 *            the progress.
	 */
	public void onProgress(TransferInfo info, int progress);

	/**
	 * Indicates, that the transfer has ended, from the progress display or the stall timer.
	 *
	 * @param info
	 *            the information of the transfer.
	 * @param cancelled
	 *            the flag, that the user cancelled the transfer.
	 */
	public void onTransferEnded(TransferInfo info, boolean cancelled);
}
