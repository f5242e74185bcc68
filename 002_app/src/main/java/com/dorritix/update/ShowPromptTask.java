/*
 * Shows the update prompt over the active frame with the HTML message and What's New panel,
 * passing 1 (STEP_DOWNLOAD) as the step and the UpdateStepHandler as callback for the answer.
 */
package com.dorritix.update;

import com.dorritix.richtext.DialogUtils;
import com.dorritix.utils.LocaleUtils;

class ShowPromptTask implements Runnable {

	final AutoUpdater updater;
	final Object[] options;
	final UpdateStepHandler updateTask;

	ShowPromptTask (final AutoUpdater updater, final Object[] options, final UpdateStepHandler updateTask) {
		this.updater = updater;
		this.options = options;
		this.updateTask = updateTask;
	}

	public void run() {
		DialogUtils.showWithCallback (updater.application.getDesktopExtensions ().getActiveFrame (), options, LocaleUtils.getString ("Resources/MainPackage/LocaleInfo", "Info"), 0, 3, 1, updateTask, false);
	}
}
