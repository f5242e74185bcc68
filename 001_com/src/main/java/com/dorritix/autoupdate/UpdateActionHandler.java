/*
 * Handles dialog choices by switching on the action purpose. ACTION_DOWNLOAD starts a
 * ModuleDownloader in a SwingUpdateRunner with a progress dialog, ACTION_RESTART restarts the
 * application, and ACTION_INSTALL launches the installer. A choice of JOptionPane.YES_OPTION is a
 * user's yes, and RESULT_SUCCESS is an automatic yes for critical or silent updates.
 */
package com.dorritix.autoupdate;

import com.dorritix.core.AbstractApplication;
import com.dorritix.ui.SelectionListener;
import com.dorritix.ui.SwingUpdateRunner;
import com.dorritix.utils.SystemUtils;

import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.JOptionPane;

class UpdateActionHandler implements SelectionListener
{
	ArrayList updates;
	int updateType;
	AbstractApplication application;
	Frame parentFrame;
	static final int ACTION_DOWNLOAD = 1;
	static final int ACTION_RESTART = 2;
	static final int ACTION_INSTALL = 3;
	/**
	 * Differs from every JOptionPane result code, so it cannot be confused with a user answer.
	 */
	static final int RESULT_SUCCESS = 100;
	boolean fullInstallNeeded;
	final AutoUpdateChecker checker;

	/**
	 * For restart and install prompts, which need neither an update list nor a parent frame.
	 */
	UpdateActionHandler(AutoUpdateChecker checker, AbstractApplication application)
	{
		this.checker = checker;
		fullInstallNeeded = false;
		this.application = application;
	}

	UpdateActionHandler(AutoUpdateChecker checker, Frame parent,
			AbstractApplication application, int type, ArrayList updates)
	{
		this.checker = checker;
		fullInstallNeeded = false;
		parentFrame = parent;
		this.application = application;
		updateType = type;
		this.updates = updates;
	}

	@Override
	public void onChoice(int actionPurpose, int choice)
	{
		switch (actionPurpose)
		{
			case ACTION_DOWNLOAD:
				// Any other answer clears the checker's flag so later checks can run again.
				if (choice != JOptionPane.YES_OPTION && choice != RESULT_SUCCESS)
				{
					checker.updateInProgress = false;
					return;
				}
				// On macOS, a hidden parent frame is shown before the progress dialog is created
				// for it.
				if (parentFrame != null && SystemUtils.isMacOs() && !parentFrame.isVisible())
					parentFrame.setVisible(true);
				final UpdateProgressDialog dialog = new UpdateProgressDialog(parentFrame, false);
				// Automatic downloads run with the dialog hidden.
				if (choice != RESULT_SUCCESS)
					dialog.setVisible(true);
				// The choice becomes the downloader's dialogMode.
				new SwingUpdateRunner(true, new ModuleDownloader(UpdateActionHandler.this, dialog, choice));
				break;
			case ACTION_RESTART:
				if (choice == JOptionPane.YES_OPTION || choice == RESULT_SUCCESS)
					application.restartApp(null, null);
				break;
			case ACTION_INSTALL:
				if (choice == JOptionPane.YES_OPTION || choice == RESULT_SUCCESS)
					application.launchInstaller();
				break;
		}
	}
}
