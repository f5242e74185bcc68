package com.dorritix.editor.html;

import javax.swing.text.Element;
import javax.swing.text.ViewFactory;

/**
 * Block view of HtmlViewKit (HTML, LI, DIV, PRE, FORM ...). Its children are made by the kit that
 * made it, also when that kit is a copy not installed in the pane (HtmlViewKit.copyFrom).
 */
class BlockView extends javax.swing.text.html.BlockView {

	private final HtmlViewKit kit;

	BlockView(Element elem, HtmlViewKit kit, int axis) {
		super(elem, axis);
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
