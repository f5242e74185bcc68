package com.dorritix.richtext;

import com.dorritix.dialogs.FontDialog;

import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.CSS;

/**
 * Applies the font picked in the font dialog to the selection.
 */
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
			
			this.model.writeAttributes(simpleattributeset);
			
			// Every CSS font property is stripped first, so none of them can override the
			// attributes written by the dialog.
			SimpleAttributeSet simpleattributeset1 = new SimpleAttributeSet();
			
			simpleattributeset1.addAttribute(CSS.Attribute.FONT_FAMILY, "");
			simpleattributeset1.addAttribute(CSS.Attribute.FONT, "");
			simpleattributeset1.addAttribute(CSS.Attribute.FONT_SIZE, "");
			simpleattributeset1.addAttribute(CSS.Attribute.FONT_STYLE, "");
			simpleattributeset1.addAttribute(CSS.Attribute.FONT_WEIGHT, "");
			simpleattributeset1.addAttribute(CSS.Attribute.FONT_VARIANT, "");
			this.pane.removeCharacterAttributes(simpleattributeset1);
			this.pane.applyAttributes(simpleattributeset, false);
			// The toolbar is refreshed to show the new font.
			this.pane.refreshToolbarState();
		}
	}
}
