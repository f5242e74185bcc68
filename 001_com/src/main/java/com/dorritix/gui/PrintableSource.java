/*
 * Serves one printable as a whole document: index 0 yields it, later indices yield null to end the
 * document, and the same pane is returned for any index.
 */
package com.dorritix.gui;

import java.awt.print.Printable;

// Implementation of a PageSource for a single printable.
class PrintableSource implements PageSource {
	final Printable printable;
	final PlainTextPane pane;

	PrintableSource(Printable printable, PlainTextPane pane) {
		this.printable = printable;
		this.pane = pane;
	}

	@Override
	public Printable getPrintable(int pageIndex) {
		return (pageIndex > 0 ? null : printable);
	}

	@Override
	public PlainTextPane getPageView(int page, boolean firstSegment) {
		return pane;
	}

	@Override
	public boolean fitsOnPage(int pageIndex, int remainingHeight) {
		// Never lets another printable share the page.
		return false;
	}
}
