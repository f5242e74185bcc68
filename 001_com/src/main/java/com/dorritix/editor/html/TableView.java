package com.dorritix.editor.html;

import javax.swing.event.DocumentEvent;
import javax.swing.text.BoxView;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTMLEditorKit;

/**
 * The TABLE view of HtmlViewKit. The table layout (rows, cells, spans, column widths) is done by
 * the JDK's HTML table view, which this view holds as its only child for the same element; it adds
 * no space or painting of its own. The cells' contents are made by the kit that made this view.
 */
class TableView extends BoxView {

	private static final ViewFactory tableViews = new HTMLEditorKit.HTMLFactory();

	private final HtmlViewKit kit;

	TableView(Element elem, HtmlViewKit kit) {
		super(elem, View.Y_AXIS);
		this.kit = kit;
	}

	@Override
	protected void loadChildren(ViewFactory f) {
		// The factory f is ignored, so the one child always comes from the JDK's factory.
		replace(0, getViewCount(), new View[] { tableViews.create(getElement()) });
	}

	/**
	 * Every position of the element lies in the one child.
	 */
	@Override
	protected int getViewIndexAtPosition(int pos) {
		return 0;
	}

	/**
	 * Changes of the table's rows are the child's to handle: the event is forwarded to it.
	 */
	@Override
	protected boolean updateChildren(DocumentEvent.ElementChange ec, DocumentEvent e, ViewFactory f) {
		return false;
	}

	@Override
	public ViewFactory getViewFactory() {
		// Rows and cells of the JDK table view ask up the parent chain for their factory, so their
		// contents are made by the kit from here.
		return kit;
	}
}
