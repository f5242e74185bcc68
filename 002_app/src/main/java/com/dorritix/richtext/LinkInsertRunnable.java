/*
 * Inserts a hyperlink from a HyperlinkDialog into an HTML pane. Any selection is replaced by the
 * link name, which is then marked as an anchor to the link address.
 */
package com.dorritix.richtext;

import com.dorritix.dialogs.HyperlinkDialog;
import com.dorritix.utils.UVCLogger;

import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

class LinkInsertRunnable implements Runnable {
	final HyperlinkDialog link;
	final RichTextPane pane;
	
	LinkInsertRunnable(RichTextPane richtextpane, HyperlinkDialog hyperlinkdialog) {
		super();
		
		this.pane = richtextpane;
		this.link = hyperlinkdialog;
	}

	public void run() {
		if(this.link.isDismissible())
			try {
				if(this.pane.getEditorKit() instanceof HTMLEditorKit) {
					HTMLDocument htmldocument = (HTMLDocument)this.pane.styledDocument;
					SimpleAttributeSet simpleattributeset = new SimpleAttributeSet();
					
					simpleattributeset.addAttribute(HTML.Attribute.HREF, this.link.getLinkAddress());
					
					SimpleAttributeSet linkAttributes = new SimpleAttributeSet();
					
					// HTMLDocument keeps an anchor as a character attribute keyed by the A tag,
					// whose value is the set that holds the HREF.
					linkAttributes.addAttribute(HTML.Tag.A, simpleattributeset);
					
					int i = this.pane.getSelectionStart();
					int j = this.pane.getSelectionEnd();
					AttributeSet attributeset = this.pane.getCharacterAttributes();
					
					// With selection 5 to 9 and the name "home", the four selected characters are
					// removed and "home" is inserted at 5 with the caret's attributes. Then 5 to 9
					// get the anchor merged in, and false keeps the existing styles.
					if(i != j)
						htmldocument.remove(i, j - i);
					
					htmldocument.insertString(i, this.link.getLinkName(), attributeset);
					htmldocument.setCharacterAttributes(i, this.link.getLinkName().length(), linkAttributes, false);
				}
			}catch(Throwable throwable) {
				// Any failure is logged instead of being thrown.
				UVCLogger.logException(throwable, null, true);
			}
	}
}
