package com.dorritix.gui;

import java.awt.print.Printable;

/**
 * A PageSource is used by the PaginatedPrinter to format a series of pages of a
 * document. It enables several printables to be pooled to make up a page of
 * printable objects, with page breaks added only as necessary.
 */
public interface PageSource {

	/**
	 * Indicates whether the printable with the given index can be placed in
	 * the remaining space of the current page.
	 * 
	 * @param pageIndex
	 *            the index of the printable in question.
	 * @param height
	 *            the height still available on the page.
	 */
	public boolean fitsOnPage(int pageIndex, int height);

	/**
	 * Returns the Printable object of the given index. If there are no more
	 * components to print, then this method should return null.
	 */
	public Printable getPrintable(int pageIndex);

	/**
	 * Returns the PlainTextPane to be printed above the printable of the given
	 * index, or null if there is none.
	 */
	public PlainTextPane getPageView(int pageIndex, boolean firstSegment);
}
