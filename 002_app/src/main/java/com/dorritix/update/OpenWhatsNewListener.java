/*
 * Opens the button's action command, which AutoUpdater sets to the What's New URL, through the
 * application's browser interface; a bad URL or failed call is only logged.
 */
package com.dorritix.update;

import com.dorritix.utils.UVCLogger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

class OpenWhatsNewListener implements ActionListener {

	final AutoUpdater owner;

	OpenWhatsNewListener (AutoUpdater owner) {
		this.owner = owner;
	}

	public void actionPerformed (final ActionEvent e) {
		try {
			owner.application.getBrowserInterface ().showDocument (new URL (e.getActionCommand ()), null);
		}
		catch (Throwable t) {
			UVCLogger.logException (t, null, true);
		}
	}
}
