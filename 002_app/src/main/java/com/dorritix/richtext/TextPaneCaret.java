/*
 * Caret that hides itself on any focus loss, without running DefaultCaret's own focus-loss
 * handling.
 */
package com.dorritix.richtext;

import java.awt.event.FocusEvent;

import javax.swing.text.DefaultCaret;

class TextPaneCaret extends DefaultCaret {
	final RichTextPane pane;
	
	TextPaneCaret(RichTextPane richtextpane) {
		super();
		
		this.pane = richtextpane;
	}

	public void focusLost(FocusEvent focusevent) {
		this.setVisible(false);
	}
}
