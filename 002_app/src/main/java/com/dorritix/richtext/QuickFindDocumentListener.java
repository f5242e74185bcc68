package com.dorritix.richtext;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class QuickFindDocumentListener implements DocumentListener 
{
	final QuickFindField owner;
	private boolean wasEmpty;


	protected QuickFindDocumentListener(QuickFindField inOwner) {
		owner=inOwner;
		// Starts true, so typing into an empty field restarts the timer.
		wasEmpty=true;
	}

	private void handleDocumentChange(DocumentEvent e) {
		boolean currentlyEmpty = owner.getText().length() == 0;

		if (!QuickFindField.isNativeSearchStyle()) {
			// Show the search icon while the field is empty and the clear icon otherwise
			int iconIndex = owner.searchIconLayer.indexOfIcon(
																		currentlyEmpty ? owner.searchIcon : owner.clearIcon, 1);				
		
			// The icon for the current state is inserted only when it is absent, so repeated edits
			// never add duplicates.
			if (iconIndex == -1)
				owner.searchIconLayer.insertIcon(currentlyEmpty ? owner.searchIcon
									: owner.clearIcon, 1, 0);
		}			
		// Trigger the timer unless the field was empty and still is
							
		if (!(wasEmpty && currentlyEmpty))
			owner.restartTimer();
					
		// Remembered so an edit that leaves the field empty fires no event.
		wasEmpty = currentlyEmpty;
	}
	
	public void insertUpdate(DocumentEvent e) {
		handleDocumentChange(e);
	}
	
	public void removeUpdate(DocumentEvent e) {
		handleDocumentChange(e);
	}
	
	/**
	 * Attribute changes take the same path but leave the text alone, so they only restart the
	 * timer when the field is non-empty.
	 */
	public void changedUpdate(DocumentEvent e) {
		handleDocumentChange(e);
	}
}
