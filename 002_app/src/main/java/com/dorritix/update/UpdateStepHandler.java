/*
 * Callback for option dialogs that runs the update step whose number it receives: 1 starts the
 * download, 3 launches the installer and 2 restarts the application. It accepts
 * JOptionPane.OK_OPTION or 100, the value callers pass for a go-ahead without prompting. Declining
 * the download clears AutoUpdater.updateInProgress so later automatic checks run again. The short
 * constructor serves the install and restart steps, which need no pending list or parent frame.
 */
package com.dorritix.update;

import com.dorritix.core.AbstractApplication;
import com.dorritix.richtext.OptionPaneCallback;
import com.dorritix.richtext.TaskThread;
import com.dorritix.utils.SystemUtils;

import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.JOptionPane;

class UpdateStepHandler implements OptionPaneCallback {

	ArrayList pendingUpdates;
	int mode;
	AbstractApplication application;
	Frame parentFrame;
	final static int STEP_DOWNLOAD = 1;
	final static int STEP_RESTART = 2;
	final static int STEP_INSTALL = 3;
	/**
	 * Passed as resultCode when no dialog was answered; it also tells the download path to stay
	 * silent.
	 */
	final static int RESULT_OK = 100;
	boolean installing;
	final AutoUpdater owner;

	UpdateStepHandler (final AutoUpdater owner, final AbstractApplication application) {
		this.owner = owner;
		installing = false;
		this.application = application;
	}

	UpdateStepHandler (final AutoUpdater owner, final java.awt.Frame parent, final AbstractApplication application, final int mode, final ArrayList pendingUpdates) {
		this.owner = owner;
		installing = false;
		parentFrame = parent;
		this.application = application;
		this.mode = mode;
		this.pendingUpdates = pendingUpdates;
	}

	public void onOptionSelected (final int step, final int resultCode) {
		if (step == STEP_DOWNLOAD) {
			if (resultCode != JOptionPane.OK_OPTION && resultCode != RESULT_OK) {
				owner.updateInProgress = false;
				return;
			}

			// On macOS a hidden parent frame is shown first, before the download dialog is created
			// over it.
			if (parentFrame != null && SystemUtils.isMac () && !parentFrame.isVisible ()) {
				parentFrame.setVisible (true);
			}

			final DownloadDialog dialog = new DownloadDialog (parentFrame, false);

			// With 100 the progress dialog is built but never shown; it still receives feedback
			// and is disposed at the end.
			if (resultCode != 100) {
				dialog.setVisible (true);
			}

			// setup new thread and task
			new TaskThread (true, new DownloadTask (UpdateStepHandler.this, dialog, resultCode));
		}
		else if (step == STEP_INSTALL) {
			if (resultCode == JOptionPane.OK_OPTION || resultCode == RESULT_OK) {
				application.launchInstaller ();
			}
		}
		else if (step == STEP_RESTART) {
			if (resultCode == JOptionPane.OK_OPTION || resultCode == RESULT_OK) {
				application.restartApp (null, null);
			}
		}
	}
}
