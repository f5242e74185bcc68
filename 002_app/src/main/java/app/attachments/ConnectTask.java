/*
 * Background job that queues one transfer on the panel's TransferManager once waitForSlots(1800)
 * returns. It holds the manager's lock across both calls, so no other task locking the same
 * manager can run between them.
 */
package app.attachments;

class ConnectTask implements Runnable {
	final Transfer transfer;
	final boolean isNew;
	final boolean useCache;
	final String sourcePath;
	final AttachmentProgressPanel owner;

	ConnectTask(final AttachmentProgressPanel owner, final Transfer entry, final boolean writeBack, final boolean open,
			final String exePath) {

		this.owner = owner;
		this.transfer = entry;
		// writeBack, open and exePath are kept as isNew, useCache and sourcePath and are passed on
		// in that order.
		this.isNew = writeBack;
		this.useCache = open;
		this.sourcePath = exePath;
	}

	public void run() {

		synchronized(owner.controller) {
			owner.controller.waitForSlots(1800);
			owner.controller.queueFileTransfer(transfer,isNew,useCache,sourcePath);
		}
	}

}
