/*
 * Passes any action event on as a call to startEditingRow on the owning TreeNodeCellEditor,
 * ignoring the event's details.
 */
package com.dorritix.richtext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CommandListener implements ActionListener {
	final TreeNodeCellEditor owner;

	CommandListener(TreeNodeCellEditor treenodecelleditor) {
		this.owner = treenodecelleditor;
		
	}

	public void actionPerformed(ActionEvent actionevent) {
		this.owner.startEditingRow();
	}
}
