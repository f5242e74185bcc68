/*
 * Swing action that, whenever it fires, runs command 57 on the WebDev preference manager.
 */
package com.dorritix;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

class ModeActionThree extends AbstractAction {
	final WebDev webDev;
	ModeActionThree(WebDev _webDev, String name, Icon icon) {
		super(name, icon);
		webDev = _webDev;
	}
	
	public void actionPerformed(ActionEvent e) {
		webDev.preferenceManager.executeCommand(57);
	}
}
