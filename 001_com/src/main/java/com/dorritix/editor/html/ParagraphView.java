package com.dorritix.editor.html;

import javax.swing.text.Element;
import javax.swing.text.ViewFactory;

/**
 * Paragraph view of HtmlViewKit (P, H1-H6, DT and implied paragraphs). Its children are made by the
 * kit that made it, also when that kit is a copy not installed in the pane (HtmlViewKit.copyFrom).
 */
class ParagraphView extends javax.swing.text.html.ParagraphView {

	private final HtmlViewKit kit;

	ParagraphView(Element elem, HtmlViewKit kit) {
		super(elem);
		this.kit = kit;
	}

	/**
	 * The stored kit, not the pane's factory, makes the children, so views under a copied kit come
	 * from that copy.
	 */
	@Override
	public ViewFactory getViewFactory() {
		return kit;
	}
}
