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

/**
 * Applies the text or background colour chosen from the pane's colour menu items.
 */
class BackgroundColorListener implements ActionListener {
	final RichTextPane pane;
	
	BackgroundColorListener(RichTextPane richtextpane) {
		super();
		
		this.pane = richtextpane;
	}

	public void actionPerformed(ActionEvent actionevent) {
		SimpleAttributeSet simpleattributeset = new SimpleAttributeSet();
		
		// Any CSS colour on the selection is stripped first, so it cannot compete with the
		// foreground applied at the end.
		if(actionevent.getSource() == this.pane.textColorMenuItem) {
			StyleConstants.setForeground(simpleattributeset, this.pane.textColorMenuItem.getColor());
			
			SimpleAttributeSet simpleattributeset1 = new SimpleAttributeSet();
			
			simpleattributeset1.addAttribute(CSS.Attribute.COLOR, "");
			this.pane.removeCharacterAttributes(simpleattributeset1);
		}else if(actionevent.getSource() == this.pane.backgroundColorMenuItem) {
			Color color = this.pane.backgroundColorMenuItem.getColor();
			ListTableDocument customstyleddocument = (ListTableDocument)this.pane.styledDocument;
			Element element = customstyleddocument.getDefaultRootElement();
			
			for(int i = 0; i < element.getElementCount(); ++i)
				if(element.getElement(i).getAttributes().containsAttribute(StyleConstants.NameAttribute, HTML.Tag.BODY)) {
					// setElementAttributes replaces the whole set here, so the copy keeps the
					// body's other attributes.
					SimpleAttributeSet simpleattributeset2 = new SimpleAttributeSet(element.getElement(i).getAttributes());
					
					// Clears every earlier background form so the new colour is the only one left.
					simpleattributeset2.removeAttribute(CSS.Attribute.BACKGROUND);
					simpleattributeset2.removeAttribute(HTML.Attribute.BACKGROUND);
					simpleattributeset2.removeAttribute(HTML.Attribute.BGCOLOR);
					simpleattributeset2.removeAttribute(CSS.Attribute.BACKGROUND_IMAGE);
					// Colour (255, 128, 0) becomes "rgb(255,128,0)", which the style sheet turns
					// into a CSS value.
					customstyleddocument.getStyleSheet().addCSSAttributeFromHTML(simpleattributeset2, CSS.Attribute.BACKGROUND_COLOR, "rgb(" + color.getRed() + "," + color.getGreen() + "," + color.getBlue() + ")");
					customstyleddocument.setElementAttributes(element.getElement(i), simpleattributeset2, true);
				}
		}
		
		this.pane.applyAttributes(simpleattributeset, false);
		
	}
}
