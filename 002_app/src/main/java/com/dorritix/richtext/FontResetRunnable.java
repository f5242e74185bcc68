/*
 * Applies the font chosen in a FontDialog to the selected text, only when the dialog reports that
 * it can be dismissed.
 */
package com.dorritix.richtext;

import com.dorritix.dialogs.FontDialog;

import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.CSS;

class FontResetRunnable implements Runnable {
	final FontDialog model;
	final RichTextPane pane;
	
	FontResetRunnable(RichTextPane richtextpane, FontDialog fontdialog) {
		super();
		
		this.pane = richtextpane;
		this.model = fontdialog;
	}

	public void run() {
		if(this.model.isDismissible()) {
			this.model.getSelectedFont();
			SimpleAttributeSet simpleattributeset = new SimpleAttributeSet();
			
			// The dialog writes its choice into a fresh set. The CSS font properties (family,
			// shorthand, size, style, weight, variant) are then removed from the characters, so
			// old CSS font values are not kept beside the new ones.
			this.model.writeAttributes(simpleattributeset);
			
			SimpleAttributeSet cssToRemove = new SimpleAttributeSet();
			
			cssToRemove.addAttribute(CSS.Attribute.FONT_FAMILY, "");
			cssToRemove.addAttribute(CSS.Attribute.FONT, "");
			cssToRemove.addAttribute(CSS.Attribute.FONT_SIZE, "");
			cssToRemove.addAttribute(CSS.Attribute.FONT_STYLE, "");
			cssToRemove.addAttribute(CSS.Attribute.FONT_WEIGHT, "");
			cssToRemove.addAttribute(CSS.Attribute.FONT_VARIANT, "");
			this.pane.removeCharacterAttributes(cssToRemove);
			this.pane.applyAttributes(simpleattributeset, false);
			// Runs last, so the toolbar state is read after the change.
			this.pane.refreshToolbarState();
		}
	}
}
