package app.attachments;

/**
 * Runnable object that revalidates the panel layout.
 */
class ClearSelectionTask implements Runnable {

	final AttachmentPanel owner;

	/**
	 * Create task instance.
	 * @param owner association component
	 */
	ClearSelectionTask(AttachmentPanel owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// Invalidates this panel, then validates from the root pane so the whole layout is
		// recomputed.
		owner.invalidate();
		owner.getRootPane().validate();
	}
}
