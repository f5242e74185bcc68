package com.dorritix.editor.html;

import javax.swing.text.Element;
import javax.swing.text.ViewFactory;

/**
 * List view of HtmlViewKit (UL, OL, MENU, DIR). Its items are made by the kit that made it, also
 * when that kit is a copy not installed in the pane (HtmlViewKit.copyFrom).
 */
class ListView extends javax.swing.text.html.ListView {

	private final HtmlViewKit kit;

	ListView(Element elem, HtmlViewKit kit) {
		super(elem);
		this.kit = kit;
	}

	/**
	 * The stored kit, not the pane's factory, makes the items, so a copied kit's lists get their
	 * items from that copy.
	 */
	@Override
	public ViewFactory getViewFactory() {
		return kit;
	}
}
