package com.dorritix.editor.html;

import javax.swing.text.Element;
import javax.swing.text.html.InlineView;

/**
 * The view of a run of text (an HTML CONTENT element) in HtmlViewKit documents.
 */
class ContentView extends InlineView {

	/**
	 * Adds nothing to InlineView; it gives CONTENT elements their own view type.
	 */
	ContentView(Element elem) {
		super(elem);
	}
}
