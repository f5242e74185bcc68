package com.dorritix.richtext;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

// Document listener to intercept text changes and convert them to property events.
class TimeTextListener implements DocumentListener {
	// Construction.
	TimeTextListener(TimeComboBox owner) {
		this.owner = owner;
	}

	// DocumentListener interface method; just convert since all changes roll up to one event.
	public void insertUpdate(DocumentEvent e) {
		fireChange();
	}

	// DocumentListener interface method; just convert since all changes roll up to one event.
	public void removeUpdate(DocumentEvent e) {
		fireChange();
	}

	// DocumentListener interface method; just convert since all changes roll up to one event.
	public void changedUpdate(DocumentEvent e) {
		fireChange();
	}

	// Send a property changed event.
	private void fireChange() {
		// Changes made while the owner sets its own items or selection are not reported.
		if(owner.updating == false) {
			// Old and new values differ, so listeners are always notified.
			owner.firePropertyChange("TimeActionEvent", 0, 1);
		}
	}
	
	// Data.
	final TimeComboBox owner;
}
