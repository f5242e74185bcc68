/*
 * Applies the attributes of an ImageDialog to the pane and refreshes the toolbar, only when the
 * dialog reports that it can be dismissed.
 */
package com.dorritix.richtext;

import com.dorritix.dialogs.ImageDialog;

class TextInsertRunnable implements Runnable {
	final ImageDialog source;
	final RichTextPane pane;
	
	TextInsertRunnable(RichTextPane richtextpane, ImageDialog imagedialog) {
		super();
		
		this.pane = richtextpane;
		this.source = imagedialog;
	}

	public void run() {
		if(this.source.isDismissible()) {
			this.pane.applyAttributes(this.source.getAttributes(), true);
			this.pane.refreshToolbarState();
		}
	}
}
