/*
 * Loads the file chosen in a file chooser into the pane when the selection is approved, and marks
 * the pane modified. Other chooser commands are ignored.
 */
package com.dorritix.richtext;

import com.dorritix.ui.FileChooserFacade;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

class FileSelectionListener implements ActionListener {
	final RichTextPane pane;
	
	FileSelectionListener(RichTextPane richtextpane) {
		super();
		
		this.pane = richtextpane;
	}

	public void actionPerformed(ActionEvent actionevent) {
		if(actionevent.getActionCommand().equals("ApproveSelection")) {
			File file = ((FileChooserFacade)actionevent.getSource()).getSelectedFile();
			
			this.pane.loadFile(file);
			// Set after loadFile returns, so the flag reads true once loading is done.
			this.pane.modified = true;
		}
		
	}
}
