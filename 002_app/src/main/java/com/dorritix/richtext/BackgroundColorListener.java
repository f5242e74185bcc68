/*
 * Applies a color picked from one of two pane menu items. The text color goes to the selected
 * characters, and the background color is written into the body element of the pane's document.
 * The event source is compared by reference with the pane's two menu item fields.
 */
package com.dorritix.richtext;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

import com.dorritix.editor.html.ListTableDocument;

class BackgroundColorListener implements ActionListener {
	final RichTextPane pane;
	
	BackgroundColorListener(RichTextPane richtextpane) {
		super();
		
		this.pane = richtextpane;
	}

	public void actionPerformed(ActionEvent actionevent) {
		SimpleAttributeSet simpleattributeset = new SimpleAttributeSet();
		
		// Any CSS color on the selected characters is removed here, before the new foreground is
		// applied at the end of the method.
		if(actionevent.getSource() == this.pane.textColorMenuItem) {
			StyleConstants.setForeground(simpleattributeset, this.pane.textColorMenuItem.getColor());
			
			SimpleAttributeSet cssToRemove = new SimpleAttributeSet();
			
			cssToRemove.addAttribute(CSS.Attribute.COLOR, "");
			this.pane.removeCharacterAttributes(cssToRemove);
		}else if(actionevent.getSource() == this.pane.backgroundColorMenuItem) {
			Color color = this.pane.backgroundColorMenuItem.getColor();
			// The cast requires the pane's document to be a ListTableDocument. Each body child of
			// the root loses its old background settings and gets a CSS background-color such as
			// "rgb(255,128,0)" for red 255, green 128, blue 0. The copy then replaces the
			// element's attributes.
			ListTableDocument document = (ListTableDocument)this.pane.styledDocument;
			Element element = document.getDefaultRootElement();
			
			for(int i = 0; i < element.getElementCount(); ++i)
				if(element.getElement(i).getAttributes().containsAttribute(StyleConstants.NameAttribute, HTML.Tag.BODY)) {
					SimpleAttributeSet bodyAttributes = new SimpleAttributeSet(element.getElement(i).getAttributes());
					
					bodyAttributes.removeAttribute(CSS.Attribute.BACKGROUND);
					bodyAttributes.removeAttribute(HTML.Attribute.BACKGROUND);
					bodyAttributes.removeAttribute(HTML.Attribute.BGCOLOR);
					bodyAttributes.removeAttribute(CSS.Attribute.BACKGROUND_IMAGE);
					document.getStyleSheet().addCSSAttributeFromHTML(bodyAttributes, CSS.Attribute.BACKGROUND_COLOR, "rgb(" + color.getRed() + "," + color.getGreen() + "," + color.getBlue() + ")");
					document.setElementAttributes(element.getElement(i), bodyAttributes, true);
				}
		}
		
		// Runs for either source; in the background case the set is still empty.
		this.pane.applyAttributes(simpleattributeset, false);
		
	}
}
