/*
 * Relays each action, from the delay timer, search icon or native find and cancel, to the
 * quick-find field's listeners.
 */
package com.dorritix.richtext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class QuickFindActionForwarder implements ActionListener {

	final QuickFindField owner;

	QuickFindActionForwarder(QuickFindField inOwner) {
		owner=inOwner;
	}

	public void actionPerformed(ActionEvent e) {
		owner.fireActionPerformed();
	}

}
