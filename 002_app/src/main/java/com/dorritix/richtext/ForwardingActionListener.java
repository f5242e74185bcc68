/*
 * Relays any action event to the owning table's fireActionPerformed, so the table's own action
 * listeners are notified.
 */
package com.dorritix.richtext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ForwardingActionListener implements ActionListener {

	final EnhancedTable owner;

	ForwardingActionListener(EnhancedTable inOwner) {
		owner=inOwner;
	}

	public void actionPerformed(ActionEvent e) {
		owner.fireActionPerformed();
	}

}
