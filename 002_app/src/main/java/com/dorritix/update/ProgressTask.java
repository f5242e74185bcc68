/*
 * Sets the current module's bar to the byte count queued by DownloadDialog.onProgress, on the
 * event thread.
 */
package com.dorritix.update;

class ProgressTask implements Runnable {

	final DownloadDialog dialog;
	final long bytesDone;

	ProgressTask (final DownloadDialog dialog, final long bytes) {
		this.dialog = dialog;
		this.bytesDone = bytes;
	}

	public void run () {
		dialog.moduleProgress.setValue ((int)bytesDone);
	}
}
