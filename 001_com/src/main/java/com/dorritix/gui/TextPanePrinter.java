package com.dorritix.gui;

import com.dorritix.ui.SwingUpdateRunner;
import com.dorritix.utils.UVCLogger;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.util.ArrayList;

import javax.swing.JTextPane;
import javax.swing.plaf.basic.BasicTextPaneUI;
import javax.swing.text.BoxView;
import javax.swing.text.Document;
import javax.swing.text.View;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.ListView;
import javax.swing.text.html.StyleSheet;

/**
 * This class is used to print JTextPane objects to a printer device, one page
 * at a time.
 */
public class TextPanePrinter implements Printable {
	/**
	 * Holds the JTextPane being printed.
	 */
	protected JTextPane textPane;

	/**
	 * Holds an ordered list of the page heights up to and including the
	 * currently printed page. This collection is used to adjust the paint area
	 * surface when painting the contents of the text document for a particular
	 * page.
	 */
	protected ArrayList pageHeights = new ArrayList();

	/**
	 * Indicates whether the text component should be globally scaled to fit the
	 * width of the imageable area. This is used in conjuction with the
	 * <code>getMinimumWidth()</code> calculation to alter the scale (to
	 * decrease it only when the minimum width is greater than the imageable
	 * width).
	 */
	protected boolean fitWidth = true;

	/**
	 * Indicates the minimum size of the text component. This is polled once
	 * and used for scaling and for the width of the painted area.
	 */
	protected Dimension minimumSize;

	protected Dimension preferredSize;

	/**
	 * When set, a line of text that would cross the page bottom is moved to the
	 * next page instead of being split, unless it is taller than the page.
	 */
	protected boolean allowSplit = true;

	/** Stores the bottom of the current page */
	private double pageBottom;

	/** Reports the last rendered Y coordinate * */
	private double lastVisibleY = 0;

	private boolean truncated = false; // Indicates if the last print operation
										// truncated the content.

	/**
	 * Creates a new text pane printer, using the specified Document as the
	 * model. A plain text pane is created in order to display the
	 * document.
	 */
	public TextPanePrinter(Document doc) {
		textPane = new JTextPane();
		textPane.setUI(new BasicTextPaneUI());
		textPane.setContentType("text/plain");
		textPane.setDocument(doc);
	}

	/**
	 * Creates a new printer reference using the given text pane as a default.
	 * 
	 * @param pane
	 *            the text pane to use as a formatting reference.
	 * @param fitWidth
	 *            indicates whether or not to fit the contents of the text pane
	 *            to the width of the printer imageable area.
	 */
	public TextPanePrinter(JTextPane pane, boolean fitWidth) {
		textPane = pane;
		this.fitWidth = fitWidth;
	}

	/**
	 * Returns the current text pane document being printed.
	 */
	public Document getDocument() {
		if (textPane != null) {
			return textPane.getDocument();
		}
		return null;
	}

	/**
	 * Returns whether this printer fits the width to the imageable area.
	 */
	public boolean isFitWidth() {
		return fitWidth;
	}

	public void setFitWidth(boolean fitWidth) {
		this.fitWidth = fitWidth;
	}

	public double getLastVisibleY() {
		return lastVisibleY;
	}

	public boolean isTruncated() {
		return truncated;
	}

	/**
	 * Counts the pages rendered since the last page-0 print, which lets callers tell whether
	 * earlier pages have been formatted.
	 */
	public int getPageCount() {
		return pageHeights.size();
	}

	/**
	 * For the specified page index, determines what portion of the text pane to
	 * print at this granularity.
	 */
	@Override
	public int print(Graphics g, PageFormat format, int pageIndex) {
		if (textPane instanceof Paintable) { // let this component paint on the
												// base graphics first
			((Paintable) textPane).paintOver(g);
		}

		double scale = 1.0;
		Graphics2D g2 = (Graphics2D) g;

		// Set the text pane size
		if (textPane.getWidth() != (int) format.getImageableWidth()) {
			// The very large height lets the text pane lay out its whole document at the page
			// width without vertical clipping.
			textPane.setSize((int) format.getImageableWidth(), 1073741823);
			textPane.validate();
		}

		// Get the root view
		View rootView = textPane.getUI().getRootView(textPane);

		// Get the minimum and preferred sizes for this document.
		if (minimumSize == null)
			minimumSize = textPane.getMinimumSize();

		if (preferredSize == null)
			preferredSize = textPane.getPreferredSize();

		// Set the scale for the graphics
		if (fitWidth && minimumSize.getWidth() > format.getImageableWidth()) {
			scale = format.getImageableWidth() / minimumSize.getWidth();

			// adjust the scale by some fixed value so we don't hit the right
			// margin.
			scale -= 0.03;

			// scale the graphics according to this factor
			g2.scale(scale, scale);
		}

		// set the clip
		Shape oldClip = g2.getClip();
		// The clip is divided by the scale because it is set in the scaled coordinate space.
		g2.setClip((int) (format.getImageableX() / scale), (int) (format.getImageableY() / scale), (int) (format.getImageableWidth() / scale), (int) (format.getImageableHeight() / scale));

		// Page 0 starts a new pass, so stored page heights from a previous pass are discarded.
		if (pageIndex == 0) {
			// Reset page heights to create a new stack
			pageHeights.clear();
		}

		// sum the heights of the pages before this one
		double intervalHeight = 0;
		// Offsets the document upward by the total height of earlier pages; this relies on those
		// pages having been printed first in this pass.
		for (int i = 0; i < pageIndex && pageHeights.size() > i; i++) {
			intervalHeight += ((Double) pageHeights.get(i)).doubleValue();
		}

		// check the dimensions of the clip
		Rectangle clip = g2.getClipBounds();
		pageBottom = clip.getHeight();

		// Allocate a space to paint the document
		g2.translate(clip.getX(), clip.getY());
		Rectangle pageSpace = new Rectangle(0, (int) -intervalHeight, (int) minimumSize.getWidth(), (int) preferredSize.getHeight());
		truncated = false;
		boolean paintSuccess = paintViewTree(g2, pageSpace, rootView);
		g2.translate(-clip.getX(), -clip.getY());

		if (scale != 1.0) {
			g2.scale(1.0 / scale, 1.0 / scale);
		}
		g2.setClip(oldClip);

		// A page's height is stored only on its first rendering, so reprints use the same break;
		// pageBottom may have been reduced to the top of a line that did not fit.
		if (pageHeights.size() <= pageIndex) {
			// This is the first time this page has been rendered, save the
			// bottom for future painting pageBottom
			pageHeights.add(Double.valueOf(pageBottom));
		}

		return paintSuccess ? PAGE_EXISTS : NO_SUCH_PAGE;
	}

	protected boolean paintViewTree(Graphics2D g, Shape allocation, View view) {
		boolean paintSuccess = false;

		Rectangle clipArea = g.getClipBounds();

		// Returns true when any leaf on or after this page's top is reached, which is how
		// print(...) tells that a page exists.
		if (view.getViewCount() <= 0) { // if this is a leaf node.
										// (should be a glyphview)
			// paint the view, leaf views can't be split
			if (allocation.getBounds().getMaxY() >= clipArea.getY() && allocation.getBounds().getY() < 1000000) {
				paintSuccess = true;

				// see if this glyphview has to be split across the page bottom
				if ((!allowSplit || allocation.getBounds().getHeight() > clipArea.getHeight()) && allocation.intersects(clipArea)) {
					paintLeafView(g, allocation, view);
					lastVisibleY = pageBottom;
					truncated = true;
				} else if (allocation.getBounds().getMaxY() <= clipArea.getMaxY()) {
					// totally visible on this page.
					paintLeafView(g, allocation, view);
					lastVisibleY = allocation.getBounds().getMaxY() - clipArea.y;
				} else {
					// out of the zone, don't paint
					if (allocation.getBounds().getY() < pageBottom) { // truncate
																		// immediately
																		// if
																		// the
																		// paint
																		// area
																		// isn't
																		// split
																		// up.
						pageBottom = allocation.getBounds().getY();
						lastVisibleY = pageBottom;
						truncated = true;
					}
				}
			}
		} else {
			paintSuccess = false;
			// do paint all views
			if (view instanceof ViewPainter) { // Try to paint using this view's
												// painter
				((ViewPainter) view).paintView(g, allocation.getBounds());
				if (((ViewPainter) view).needsListPainting()) {
					paintListView(view, g, allocation);
				}
			} else { // we can override the painting for certain views easily.
				if (view instanceof BoxView) {
					paintBoxBorder(view, g, allocation);
				}

				if (view instanceof ListView) {
					paintListView(view, g, allocation);
				}
			}

			// paint the children
			for (int i = 0; i < view.getViewCount(); i++) {
				Shape childAllocation = view.getChildAllocation(i, allocation);
				if (childAllocation != null) {
					if (paintViewTree(g, childAllocation, view.getView(i))) {
						paintSuccess = true;
					}
				}
			}
		}
		return paintSuccess;
	}

	private void paintLeafView(Graphics2D g, Shape allocation, View view) {
		try {
			view.paint(g, allocation);
		} catch (Throwable t) {
			// A failing view is logged and skipped so one bad element does not abort the whole
			// page.
			UVCLogger.logException(t, null, true);
		}
	}

	// for the specified BoxView, paint the border.
	private void paintBoxBorder(View view, Graphics g, Shape allocation) {
		// don't do styles if the attributes aren't of an HTMLDocument
		if (!(view.getDocument() instanceof HTMLDocument)) {
			return;
		}

		try {
			StyleSheet style = ((HTMLDocument) view.getDocument()).getStyleSheet();
			StyleSheet.BoxPainter boxPainter = style.getBoxPainter(style.getViewAttributes(view));
			Rectangle r = allocation.getBounds();
			boxPainter.paint(g, r.x, r.y, r.width, r.height, view);
		} catch (Throwable t) {
			UVCLogger.logException(t, null, true);
		}
	}

	public void paintListView(View view, Graphics g, Shape allocation) {
		try {
			Rectangle paintBounds = allocation.getBounds();

			Rectangle clip = g.getClipBounds();

			// get the style sheet...
			StyleSheet style = ((HTMLDocument) view.getDocument()).getStyleSheet();
			StyleSheet.ListPainter listPainter = style.getListPainter(style.getViewAttributes(view));

			Rectangle childRect = (Rectangle) paintBounds.clone();
			Shape destrect;
			int n = view.getViewCount();
			int endY = clip.y + clip.height;

			for (int i = 0; i < n; i++) {
				childRect.setBounds(paintBounds);
				destrect = view.getChildAllocation(i, allocation);
				if (destrect != null) {
					childRect = destrect.getBounds();
					// Children are in vertical order, so the first item starting below the clip
					// ends the loop.
					if (childRect.y >= endY) {
						return;
					}

					if (childRect.y + childRect.height >= clip.y) {
						if (view instanceof ViewPainter) {
							((ViewPainter) view).paintItem(g, childRect, i);
						} else {
							listPainter.paint(g, childRect.x, childRect.y, childRect.width, childRect.height, view, i);
						}
					}
				}
			}
		} catch (Throwable t) {
			UVCLogger.logException(t, null, true);
		}
	}

	/**
	 * This displays the print dialog window for the application and prints the
	 * given printable to the printer.
	 * 
	 * @param p
	 *            The printable class type used by the print engine to display
	 *            the pages of the document.
	 */
	public static void printDocument(final Printable p) {
		final PrinterJob pj = PrinterJob.getPrinterJob();

		// The dialog and the print run through SwingUpdateRunner in two steps, run and then
		// runSwingUpdate.
		new SwingUpdateRunner(true, new PrintJobRunner(pj, p));
	}
}
