package com.dorritix.editor.html;

import javax.swing.text.Element;
import javax.swing.text.LabelView;

/**
 * The view of a plain styled-text content element (element name "content", no HTML tag), as
 * inserted into an HtmlViewKit document through the StyledDocument interface.
 */
class MetaView extends LabelView {

	/**
	 * Adds nothing to LabelView; it gives these elements their own view type.
	 */
	MetaView(Element elem) {
		super(elem);
	}
}
