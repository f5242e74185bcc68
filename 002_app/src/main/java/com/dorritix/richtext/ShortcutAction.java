/*
 * Keyboard shortcut that runs the pane command chosen by its key. The key is compared by reference
 * with the pane's buttons and actions, or with a string constant.
 */
package com.dorritix.richtext;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ShortcutAction extends AbstractAction {
	private Object key;
	final RichTextPane pane;

	ShortcutAction(RichTextPane richtextpane, Object obj) {
		super();
		this.pane = richtextpane;
		
		this.key = obj;
	}

	public void actionPerformed(ActionEvent actionevent) {
		if(this.key == this.pane.boldButton) {
			// The toggle button is flipped before its handler runs, so the button shows the same
			// state a click would give.
			this.pane.boldButton.setSelected(!this.pane.boldButton.isSelected());
			this.pane.boldActionPerformed(actionevent);
		}else if(this.key == this.pane.italicButton) {
			this.pane.italicButton.setSelected(!this.pane.italicButton.isSelected());
			this.pane.italicActionPerformed(actionevent);
		}else if(this.key == this.pane.underlineButton) {
			this.pane.underlineButton.setSelected(!this.pane.underlineButton.isSelected());
			this.pane.underlineActionPerformed(actionevent);
		}else if(this.key == this.pane.undoAction)
			this.pane.undoWithSpellCheck();
		else if(this.key == this.pane.redoAction)
			this.pane.redoWithSpellCheck();
		else if(this.key == "FindAction")
			this.pane.showFindDialog();
		else if(this.key == "InsertTimeStampAction")
			this.pane.insertTimeStamp();
	}
}
