/*
 * Sets a chosen file as the background image of the document body once the file chooser approves a
 * selection. The image is drawn once, at the top left, and the pane is marked modified.
 */
package com.dorritix.richtext;

import com.dorritix.ui.FileChooserFacade;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

import com.dorritix.editor.html.ListTableDocument;

class BackgroundImageListener implements ActionListener {
	final RichTextPane pane;
	
	BackgroundImageListener(RichTextPane richtextpane) {
		super();
		
		this.pane = richtextpane;
	}

	public void actionPerformed(ActionEvent actionevent) {
		// Only the approval command acts; any other command leaves the document untouched.
		if(actionevent.getActionCommand().equals("ApproveSelection")) {
			File file = ((FileChooserFacade)actionevent.getSource()).getSelectedFile();
			ListTableDocument customstyleddocument = (ListTableDocument)this.pane.styledDocument;
			Element element = customstyleddocument.getDefaultRootElement();
			
			for(int i = 0; i < element.getElementCount(); ++i)
				if(element.getElement(i).getAttributes().containsAttribute(StyleConstants.NameAttribute, HTML.Tag.BODY)) {
					SimpleAttributeSet simpleattributeset = new SimpleAttributeSet(element.getElement(i).getAttributes());
					
					simpleattributeset.removeAttribute(CSS.Attribute.BACKGROUND);
					simpleattributeset.removeAttribute(HTML.Attribute.BACKGROUND);
					customstyleddocument.getStyleSheet().addCSSAttribute(simpleattributeset, CSS.Attribute.BACKGROUND_REPEAT, "no-repeat");
					customstyleddocument.getStyleSheet().addCSSAttribute(simpleattributeset, CSS.Attribute.BACKGROUND_POSITION, "left top");
					customstyleddocument.getStyleSheet().addCSSAttribute(simpleattributeset, CSS.Attribute.BACKGROUND_IMAGE, "file:///" + file.getAbsolutePath());
					customstyleddocument.setElementAttributes(element.getElement(i), simpleattributeset, true);
				}
			
			// Set even when no body element was found.
			this.pane.modified = true;
		}
		
	}
}
