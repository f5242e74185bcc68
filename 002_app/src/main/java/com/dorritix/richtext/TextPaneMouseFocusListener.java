/*
 * Routes the pane's focus and mouse events to pane methods. Focus loss goes to
 * saveSelectionOnFocusLost and focus gain to restoreSelectionOnFocus, while press and release each
 * go to a context-menu method. Click, enter and exit do nothing.
 */
package com.dorritix.richtext;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

class TextPaneMouseFocusListener implements FocusListener, MouseListener {
	final RichTextPane pane;
	
	TextPaneMouseFocusListener(RichTextPane richtextpane) {
		super();
		
		this.pane = richtextpane;
	}

	public void focusGained(FocusEvent focusevent) {
		this.pane.restoreSelectionOnFocus(focusevent);
	}
	public void focusLost(FocusEvent focusevent) {
		this.pane.saveSelectionOnFocusLost(focusevent);
	}
	public void mouseClicked(MouseEvent mouseevent) {
	}
	public void mouseEntered(MouseEvent mouseevent) {
	}
	public void mouseExited(MouseEvent mouseevent) {
	}

	public void mousePressed(MouseEvent mouseevent) {
		this.pane.showContextMenuOnPress(mouseevent);
	}
	public void mouseReleased(MouseEvent mouseevent) {
		this.pane.showContextMenuOnRelease(mouseevent);
	}
}
