/*
 * Moves the download dialog on to the next file, on the event thread; a null status disposes the
 * dialog instead. The list always ends with one in-progress entry. Each call removes that entry,
 * adds the previous title as a checked red "Done" item, then adds an unchecked "Downloading..."
 * item for moduleName. The first call uses an initializing title and sets the overall maximum from
 * moduleCount.
 */
package com.dorritix.update;

import com.dorritix.h.renderer.SelectableItem;

import java.awt.Color;

class StartModuleTask implements Runnable {

	final DownloadDialog dialog;
	final String status;
	final long totalBytes;
	final String moduleName;

	StartModuleTask (final DownloadDialog dialog, final String status, final long totalBytes, final String moduleName) {
		this.dialog = dialog;
		this.status = status;
		this.totalBytes = totalBytes;
		this.moduleName = moduleName;
	}

	public void run () {
		if (status == null) {
			dialog.dispose ();
			return;
		}

		dialog.statusLabel.setText (status);

		if (dialog.currentTitle == null) {
			dialog.currentTitle = dialog.bundle.getString ("Initializing_and_starting_auto-update");
			dialog.overallProgress.setMaximum (dialog.moduleCount);
			dialog.moduleProgress.setVisible (true);
		}
		else {
			dialog.messages.remove (dialog.messages.size () - 1);
		}

		dialog.moduleProgress.setValue (0);
		// A size of 0 (no local file yet) falls back to a maximum of 1,000,000 so the bar still
		// has a range.
		dialog.moduleProgress.setMaximum (totalBytes == 0 ? 1000000 : (int)totalBytes);

		final SelectableItem doneItem = new SelectableItem (dialog.currentTitle + " - " + dialog.bundle.getString ("Done"), true);
		doneItem.setColor (Color.red);
		dialog.messages.add (doneItem);

		final SelectableItem downloading = new SelectableItem (moduleName + " - " + dialog.bundle.getString ("Downloading") + "...", false);
		dialog.messages.add (downloading);
		
		dialog.moduleList.setListData (dialog.messages.toArray ());
		dialog.moduleList.ensureIndexIsVisible (dialog.messages.size () - 1);

		dialog.currentTitle = moduleName;
		// The value equals the number of "Done" items. After the third call, the list holds
		// Initializing, module 1 and module 2 as done with module 3 downloading, so the value is
		// 3.
		dialog.overallProgress.setValue (dialog.messages.size () - 1);
	}
}
