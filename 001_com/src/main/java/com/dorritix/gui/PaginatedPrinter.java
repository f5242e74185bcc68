package com.dorritix.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.font.LineMetrics;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

/**
 * This printable class lays out the printables supplied by a PageSource onto
 * consecutive pages, placing several of them on one page where they fit. It
 * enables headers and footers to be placed on the top and bottom of the page.
 */
public class PaginatedPrinter implements Pageable, Printable {
	private PageSource source; // PageSource for the document being
								// printed.
	private PlainTextPane currentPane; // the pane printed above the current
										// printable.
	private ArrayList pageLayouts = new ArrayList(); // A list of PageLayouts
														// describing the layout
														// of
														// each document page.
	private final PageFormat pageFormat; // The page format used when printing
											// this document.
	private final MessageFormat headerFormat; // The headerformat for this
												// document.
	private final MessageFormat footerFormat; // The footerformat for this
												// document.
	private final int headerAlign; // The header alignment used by this
									// document
	private final int footerAlign; // The footer alignment used by this
									// document.
	private int numberOfPages = Pageable.UNKNOWN_NUMBER_OF_PAGES; // The number
																	// of
																	// pages
																	// to print.
	private final int headerHeight = 16; // The height reserved for the header
											// in pixels.
	private LinkedHashMap printableCache = new LinkedHashMap(); // Cached
																// printable
																// objects
																// corresponding
																// to the
																// current
																// pageLayouts
																// list.

	// State variables
	/*
	 * These state variables are set by the print(...) method to maintain the
	 * current position within the page of pages.
	 */
	private int lastPrintedPage = -1; // The last page that was passed through
										// to the print(...) method.
	private int segmentIndex = -1; // Used only when the PageLayout for a page
									// contains multiple segments. Indicates
									// what
									// segement is being processed.
	private Printable currentPrintable = null; // The current
												// Printable[segmentIndex]
	private PageSlot currentSlot = null; // The current
											// PageLayout[segmentIndex]

	/**
	 * This constructor is provided so that a single Printable object can be
	 * printed using this class.
	 */
	public PaginatedPrinter(Printable source, PlainTextPane pane, MessageFormat headerFormat, int headerAlign, MessageFormat footerFormat, int footerAlign, PageFormat pageFormat, int numPages) {
		// The single printable becomes printable index 0 of a source that yields nothing after it,
		// so the document ends once that printable reports NO_SUCH_PAGE.
		this(new PrintableSource(source, pane), headerFormat, headerAlign, footerFormat, footerAlign, pageFormat, numPages);
	}

	public PaginatedPrinter(PageSource source, MessageFormat headerFormat, int headerAlign, MessageFormat footerFormat, int footerAlign, PageFormat pageFormat, int numPages) {
		// initialize fields
		this.source = source;
		this.headerFormat = headerFormat;
		this.footerFormat = footerFormat;
		this.headerAlign = headerAlign;
		this.footerAlign = footerAlign;
		this.pageFormat = pageFormat;
		numberOfPages = numPages;

		// Initialize the stack of page layouts with the first page.
		PageLayout layout = new PageLayout();
		// Page 0 always has a layout, so print(...) can treat index 0 as an existing page and
		// later pages can look back at the previous page's last slot.
		pageLayouts.add(layout);
	}

	// function to adjust the size of the imageable area of the page.
	private void adjustImageableArea(int orientation, Paper paper, int shiftMargins, int shrinkSize) {
		// Landscape shifts and shrinks along X and width, portrait along Y and height; both values
		// are in the same units as the Paper's imageable area. In reverse landscape the page's top
		// lies at the paper's right edge, so X moves by what is taken from the page's bottom.
		if (orientation == PageFormat.REVERSE_LANDSCAPE) {
			shiftMargins = shrinkSize - shiftMargins;
		}
		if (orientation != PageFormat.PORTRAIT) {
			// Landscape margins
			paper.setImageableArea(paper.getImageableX() + shiftMargins, paper.getImageableY(), paper.getImageableWidth() - shrinkSize, paper.getImageableHeight());
		} else {
			// Portrait margins
			paper.setImageableArea(paper.getImageableX(), paper.getImageableY() + shiftMargins, paper.getImageableWidth(), paper.getImageableHeight() - shrinkSize);
		}
	}

	/**
	 * Keeps at most about 11 printables, ordered oldest first; a hit is removed and re-put so it
	 * moves to the newest end.
	 */
	private Printable getCachedPrintable(int ndx) {
		Printable ret = (Printable) (printableCache.get(ndx));
		if (ret != null) {
			// Printable in LRU cache.
			printableCache.remove(ndx);
			printableCache.put(ndx, ret);
			return ret;
		}

		// No printable in cache
		ret = source.getPrintable(ndx);
		// A null result is not cached, so the end-of-document probe asks the source again each
		// time.
		if (ret != null) {
			// The first key of a LinkedHashMap in insertion order is the least recently used
			// entry, so that one is evicted.
			if (printableCache.size() > 10) {
				printableCache.remove(printableCache.keySet().iterator().next());
			}
			printableCache.put(ndx, ret);
		}
		return ret;
	}

	// function used while calculating page breaks to pre-format pages
	private void prefetchPages(PageFormat format, int pageIndex) throws PrinterException {
		// check to see if we need to pre-format pages in order to calculate the
		// page breaks.
		if ((currentSlot.startPage < pageIndex) && (currentPrintable instanceof TextPanePrinter) && (((TextPanePrinter) currentPrintable).getPageCount() < (pageIndex - currentSlot.startPage))) {
			// Format intermediate pages
			int oldLastPrintedPage = lastPrintedPage;
			int oldSegmentIndex = segmentIndex;
			Printable oldPrintable = currentPrintable;
			PageSlot oldSlot = currentSlot;

			// Intermediate pages are rendered onto an off-screen image only to fill in page
			// heights and slots; the real Graphics is untouched.
			Graphics g = (new BufferedImage((int) format.getImageableWidth(), (int) format.getImageableHeight(), BufferedImage.TYPE_INT_ARGB_PRE)).createGraphics();
			for (int i = currentSlot.startPage; i < pageIndex; i++) {
				print(g, format, i);
			}
			g.dispose();

			// The recursive print calls move the position state, so it is restored before the
			// requested page is drawn.
			lastPrintedPage = oldLastPrintedPage;
			segmentIndex = oldSegmentIndex;
			currentPrintable = oldPrintable;
			currentSlot = oldSlot;
		}
	}

	/**
	 * This method works largely the same as the
	 * {@link java.awt.print.Printable#print(Graphics, PageFormat, int)}
	 * method, except that pages need not be requested in order: when a page
	 * beyond the last formatted page is requested, the pages before it are
	 * formatted first so that the page breaks are known.
	 */
	@Override
	public int print(Graphics g, PageFormat format, int pageIndex) throws PrinterException {
		// Layouts exist only for pages already formatted; a jump ahead formats each missing page
		// in order, because every page's breaks depend on the previous page's last slot.
		boolean firstPageUnformatted = (pageIndex > 0) && ((PageLayout) pageLayouts.get(0)).slots.isEmpty();
		if ((pageIndex > pageLayouts.size()) || firstPageUnformatted) {
			// we've been told to skip pages, so format the skipped pages
			// first.
			Graphics g2 = (new BufferedImage((int) format.getImageableWidth(), (int) format.getImageableHeight(), BufferedImage.TYPE_INT_ARGB_PRE)).createGraphics();
			if (firstPageUnformatted && (print(g2, format, 0) == NO_SUCH_PAGE)) {
				return NO_SUCH_PAGE;
			}
			while (pageIndex > pageLayouts.size()) {
				// If the document ends before the requested page, that page does not exist either.
				if (print(g2, format, pageLayouts.size()) == NO_SUCH_PAGE) {
					return NO_SUCH_PAGE;
				}
			}

			g2.dispose();
		}

		PageLayout layout;
		// An index equal to the layout count (other than 0) is the next unformatted page; any
		// smaller index reuses or extends an existing layout.
		if ((pageIndex != pageLayouts.size()) || (pageIndex <= 0)) {
			layout = (PageLayout) pageLayouts.get(pageIndex);
			PageSlot slot = null;

			// Only the last page can still be open; a recursive call for the same page appends
			// another slot below the ones already placed.
			if ((pageIndex == pageLayouts.size() - 1) && layout.open) { // Page
																		// has
																		// not
																		// been
																		// closed.
				slot = new PageSlot();
				slot.startPage = pageIndex;

				if (layout.slots.size() > 0) {
					PageSlot lastSlot = (PageSlot) layout.slots.get(layout.slots.size() - 1);
					slot.printableIndex = lastSlot.printableIndex + 1;
					// The new slot starts where the previous slot on this page ended, e.g. offset
					// 120 plus height 200 gives offset 320.
					slot.offset = lastSlot.offset + lastSlot.height;
				} else if (pageIndex > 0) {
					PageLayout oldPage = (PageLayout) pageLayouts.get(pageIndex - 1);
					slot.printableIndex = ((PageSlot) oldPage.slots.get(oldPage.slots.size() - 1)).printableIndex + 1;
				}

				segmentIndex = layout.slots.size();
				layout.slots.add(slot);
			} else {
				// Repeated calls for the same page step through its slots in order; any other call
				// starts again at slot 0.
				if ((lastPrintedPage == pageIndex) && (segmentIndex < layout.slots.size() - 1)) {
					segmentIndex++;
				} else {
					// start again from the first slot of the page.
					segmentIndex = 0;
				}
				slot = (PageSlot) layout.slots.get(segmentIndex);
			}

			// The printable and pane are fetched again only when the slot refers to a different
			// printable index.
			if ((currentSlot == null) || (slot.printableIndex != currentSlot.printableIndex)) {
				currentPrintable = getCachedPrintable(slot.printableIndex);
				currentPane = source.getPageView(slot.printableIndex, segmentIndex == 0);
			}

			lastPrintedPage = pageIndex;
			currentSlot = slot;
		} else { // it appears we are formatting a new page
			// Create a new page and a new layout.
			PageSlot newSlot = null;

			// find the last slot of the previous page.
			PageLayout oldPage = (PageLayout) pageLayouts.get(pageIndex - 1);
			PageSlot oldSlot = (PageSlot) oldPage.slots.get(oldPage.slots.size() - 1);

			// initialize the slot
			newSlot = new PageSlot();
			// A slot that was not continued hands the new page the next printable; a continued one
			// resumes the same printable further down.
			if (!oldSlot.continued) { // Previous page is completed.
				newSlot.printableIndex = oldSlot.printableIndex + 1;
				newSlot.startPage = pageIndex;
			} else { // the previous page being extended.
				newSlot.printableIndex = oldSlot.printableIndex;
				newSlot.startPage = oldSlot.startPage;
				newSlot.startOffset = oldSlot.startOffset + oldSlot.height;
			}

			layout = new PageLayout();
			layout.slots.add(newSlot);
			pageLayouts.add(layout);

			// First, ensure the correct state for this page.
			if ((currentSlot == null) || (newSlot.printableIndex != currentSlot.printableIndex)) {
				currentPrintable = getCachedPrintable(newSlot.printableIndex);
				currentPane = source.getPageView(newSlot.printableIndex, true);
				if (currentPrintable == null) {
					// we've hit the end of the document. set the current slot
					// to null
					currentSlot = null;
					// The layout added above for this page is taken off again, since the page
					// does not exist.
					pageLayouts.remove(pageLayouts.size() - 1);
					return NO_SUCH_PAGE;
				}
			}

			currentSlot = newSlot;
			lastPrintedPage = pageIndex;
			segmentIndex = 0;
		}

		prefetchPages(format, pageIndex);

		// Prepare to print the current page
		PageFormat pageformat = (PageFormat) format.clone();
		// Margins are adjusted on the clone's Paper so the caller's PageFormat keeps its imageable
		// area.
		Paper paperClone = pageformat.getPaper();
		Font fnt = new Font("Arial", Font.PLAIN, 10);
		FontMetrics fontMetrics = g.getFontMetrics(fnt);

		if (currentSlot.offset > 0) { // skip the space used by the earlier
										// slots on this page
			adjustImageableArea(format.getOrientation(), paperClone, currentSlot.offset, currentSlot.offset);
		}

		// Draw the header
		if ((headerFormat != null) && (segmentIndex == 0)) {
			// Draw the header if this is the first slot on the page.
			String headerText = headerFormat.format(new Object[]{Integer.valueOf(pageIndex + 1), Calendar.getInstance().getTime()});
			int again = fontMetrics.stringWidth(headerText);
			int descent = 0;
			LineMetrics metrics = fontMetrics.getLineMetrics(headerText, g);
			descent = (int) metrics.getHeight() - metrics.getBaselineIndex();

			// Print the headers.
			g.setColor(Color.black);
			g.setFont(fnt);
			int align;
			if (headerAlign == SwingConstants.CENTER) {
				// The division covers the imageable X as well as the gap, so centring is relative
				// to the page origin rather than the imageable area.
				align = (int) (format.getImageableX() + (format.getImageableWidth() - again)) / 2;
			} else if (headerAlign == SwingConstants.RIGHT) {
				align = (int) (format.getImageableX() + (format.getImageableWidth() - again));
			} else {
				align = (int) (format.getImageableX());
			}
			g.drawString(headerText, align, (int) format.getImageableY() + descent);

			// Heights are only accumulated while the page is open; on a reprint they are already
			// recorded in the slot.
			if (layout.open) {
				currentSlot.height += headerHeight;
			}
			adjustImageableArea(format.getOrientation(), paperClone, headerHeight, headerHeight);
		}

		// Draw any separate panel, if applicable
		if ((pageIndex == currentSlot.startPage) && (currentPane != null)) { // draw
																				// the
																				// current
																				// pane
																				// as
																				// a
																				// separate
																				// region
																				// if
																				// this
																				// isn't
																				// a
																				// continuation
																				// print
																				// of
																				// the
																				// main
																				// printable.
			pageformat.setPaper(paperClone);
			TextPanePrinter panePrinter = new TextPanePrinter(currentPane, false);
			panePrinter.print(g, pageformat, 0);
			int height = currentPane.getPreferredSize().height;

			if (layout.open) {
				currentSlot.height += height;
			}
			adjustImageableArea(format.getOrientation(), paperClone, height, height);
		}

		// Reserve room for the footer if applicable
		/* BEGIN FOOTER FORMATTING */
		if (footerFormat != null) {
			// Reserves 18 units at the bottom of the imageable area for the footer, without
			// shifting the top.
			adjustImageableArea(format.getOrientation(), paperClone, 0, 18);
		}

		// Print the current page
		pageformat.setPaper(paperClone);
		// The printable sees its own page numbering: 0 on the slot's start page, counting up on
		// continued pages.
		int ret = currentPrintable.print(g, pageformat, pageIndex - currentSlot.startPage);

		if (layout.open) { // the current page is open, so the components
							// haven't been layed out yet.
			int lastY = 0;

			if (currentPrintable instanceof TextPanePrinter) {
				TextPanePrinter printer = (TextPanePrinter) currentPrintable;
				lastY = (int) printer.getLastVisibleY();
				currentSlot.height += lastY;
				currentSlot.continued = printer.isTruncated();
			} else if (currentPrintable instanceof JComponent) {
				lastY = ((JComponent) currentPrintable).getPreferredSize().height;
				currentSlot.height += lastY;

				// check to see if the current printable fits completely on the
				// page, if not then prepare to continue printing.
				currentSlot.continued = paperClone.getImageableHeight() < lastY;
				if (currentSlot.continued) {
					// An oversized component takes the rest of the page below its offset and is
					// marked to continue on the next page.
					currentSlot.height = (int) paperClone.getImageableHeight() - currentSlot.offset;
				}
			}

			// Check to see if we're done with the current printable.
			if (ret == NO_SUCH_PAGE) {
				// The printable has no more pages, so the slot ends here and printing falls
				// through to the next printable on this same page.
				currentSlot.continued = false;
				// Try to print the next component on the same page...
				segmentIndex = -1; // This is forcibly set to -1 because the
									// previous slot def has
									// finished printing.
				if (getCachedPrintable(currentSlot.printableIndex + 1) == null) {
					// there's no more to print, so we're done.
					return ret;
				} else {
					return print(g, format, pageIndex);
				}
			}

			// Continue with the next printable on this page if there is still
			// room.
			int remainingHeight = (int) paperClone.getImageableHeight() - lastY;
			// Another printable is added to this page only when over 50 units remain and the
			// source says it fits.
			if (!currentSlot.continued && (remainingHeight > 50) && source.fitsOnPage(currentSlot.printableIndex + 1, remainingHeight)) {
				return print(g, format, pageIndex);
			} else {
				layout.open = false;
				segmentIndex = -1;
			}
		} else {
			// Advance to the next component
			if (segmentIndex < layout.slots.size() - 1) {
				// On a reprint of a closed page the remaining slots are drawn recursively, and
				// only the final slot reaches the footer.
				return print(g, format, pageIndex);
			}
		}

		/* FOOTER FORMATTING */
		// Draw the footer...
		if (footerFormat != null) {
			String footerText = footerFormat.format(new Object[]{Integer.valueOf(pageIndex + 1), Calendar.getInstance().getTime()});
			int again = fontMetrics.stringWidth(footerText);
			int descent = 0;
			LineMetrics metrics = fontMetrics.getLineMetrics(footerText, g);
			descent = (int) metrics.getHeight() - metrics.getBaselineIndex();

			// Print the footer.
			g.setColor(Color.black);
			g.setFont(fnt);
			int align;
			if (footerAlign == SwingConstants.CENTER) {
				align = (int) (format.getImageableX() + (format.getImageableWidth() - again)) / 2;
			} else if (footerAlign == SwingConstants.RIGHT) {
				align = (int) (format.getImageableX() + (format.getImageableWidth() - again));
			} else {
				align = (int) (format.getImageableX());
			}
			// The footer is drawn inside the 18 units reserved above, 2 units above the bottom of
			// the imageable area.
			g.drawString(footerText, align, (int) (format.getImageableY() + format.getImageableHeight() - metrics.getBaselineIndex() - 2.0));
		}

		return ret;
	}

	/**
	 * Returns the total number of pages currently used by this printable.
	 */
	@Override
	public int getNumberOfPages() {
		return numberOfPages;
	}

	/**
	 * Returns the PageFormat used for all pages printed here.
	 */
	@Override
	public PageFormat getPageFormat(int pageIndex) {
		return pageFormat;
	}

	/**
	 * Returns a Printable to print the page at the given index. This method
	 * always returns the current instance, since it already handles the logic
	 * of matching each page to a printable.
	 */
	@Override
	public Printable getPrintable(int pageIndex) {
		return this;
	}
}
