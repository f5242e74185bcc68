package com.dorritix.richtext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class QuickFindClearListener implements ActionListener {

	final QuickFindField field;

	QuickFindClearListener(QuickFindField inField) {
		field=inField;
	}

	public void actionPerformed(ActionEvent e) {
		// Clear the field and notify the action listener
		field.clearOrRestore();
		// Fires at once instead of waiting for the delay timer's pause.
		field.fireActionPerformed();
	}

}
