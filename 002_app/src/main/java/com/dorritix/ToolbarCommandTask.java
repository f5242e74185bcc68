/*
 * Carries out one toolbar command on WebDev. Commands 1 to 4 handle sign-in, sync, a clearing
 * select and settings. Commands 20 to 23 map to main-view actions, and 50 to 53 send "new" actions
 * to modules. Any other value does nothing.
 */
package com.dorritix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ToolbarCommandTask implements Runnable {
	final int command;
	final WebDev owner;

	ToolbarCommandTask(WebDev owner, int command) {
		this.owner = owner;
		this.command = command;
	}

	public void run() {
		if (command == 1)
			owner.showSignIn();
		else if (command == 2)
			owner.startSync(false, false);
		else if (command == 3) {
			owner.mainView.select(null, null, null, true);
			// The quick bar's popup may be null, so it is closed only if present.
			if (owner.quickBar.popupMenu != null)
				owner.quickBar.popupMenu.close();
		} else if (command == 4)
			owner.showSettings();
		else if (command >= 20 && command <= 23) {
			// Commands 20..23 map to actions 55..58; for example, 22 becomes 55 + 2 = 57.
			owner.mainView.performAction(55 + command - 20);
		} else if (command >= 50 && command <= 53) {
			// Each module is cast to ActionListener: 50 goes to module 0, 51 to 2, 52 to 5, and 53
			// to 4.
			if (command == 50)
				((ActionListener) owner.modules.getModule(0)).actionPerformed(
						new ActionEvent(this, 0, "NewDefaultContactAction"));
			else if (command == 51)
				((ActionListener) owner.modules.getModule(2)).actionPerformed(
						new ActionEvent(this, 0, "NewTaskAction"));
			else if (command == 52)
				((ActionListener) owner.modules.getModule(5)).actionPerformed(
						new ActionEvent(this, 0, "NewNoteAction"));
			else if (command == 53)
				((ActionListener) owner.modules.getModule(4)).actionPerformed(
						new ActionEvent(this, 0, "NewAction"));
			if (owner.quickBar.popupMenu != null)
				owner.quickBar.popupMenu.close();
		}
	}
}
