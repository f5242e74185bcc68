/*
 * Applies the color of the pane's color popup as the text foreground when a property change named
 * "ActionEvent" arrives; all other property names are ignored.
 */
package com.dorritix.richtext;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;

class ForegroundPropertyListener implements PropertyChangeListener {
	final RichTextPane pane;
	
	ForegroundPropertyListener(RichTextPane richtextpane) {
		super();
		
		this.pane = richtextpane;
	}

	public void propertyChange(PropertyChangeEvent propertychangeevent) {
		if(propertychangeevent.getPropertyName().equals("ActionEvent")) {
			// With a null color the method returns before any attribute is removed or applied.
			if(this.pane.colorPopup.getColor() == null)
				return;
			
			SimpleAttributeSet simpleattributeset = new SimpleAttributeSet();
			
			StyleConstants.setForeground(simpleattributeset, this.pane.colorPopup.getColor());
			
			SimpleAttributeSet cssToRemove = new SimpleAttributeSet();
			
			cssToRemove.addAttribute(CSS.Attribute.COLOR, "");
			// The CSS color is removed before the foreground is applied, the same order as the
			// text-color path of BackgroundColorListener.
			this.pane.removeCharacterAttributes(cssToRemove);
			this.pane.applyAttributes(simpleattributeset, false);
		}
		
	}
}
