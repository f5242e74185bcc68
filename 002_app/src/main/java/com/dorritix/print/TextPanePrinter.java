/*
 * Prints a text pane by laying it out at the page width and walking its view tree, painting leaves
 * that fall on the current page. Each page records the height it used; later pages shift the tree
 * up by the sum of earlier heights, laying skipped pages out off screen first. Wide content can be
 * scaled down.
 */
package com.dorritix.print;

import com.dorritix.richtext.TaskThread;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.BufferedImage;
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

public class TextPanePrinter implements Printable {
	protected JTextPane textPane;
	protected ArrayList pageOffsets = new ArrayList();
	protected boolean shrinkToFit = true;
	protected Dimension minimumSize;
	protected Dimension preferredSize;
	protected boolean breakAcrossPages = true;
	/**
	 * Bottom edge of the page being painted; paintView lowers it to the top of a leaf that would
	 * be cut off.
	 */
	private double lastPageY;
	
	public TextPanePrinter(Document doc) {
		textPane = new JTextPane();
		textPane.setUI(new BasicTextPaneUI());
		textPane.setContentType("text/plain");
		textPane.setDocument(doc);
	}
	
	public TextPanePrinter(JTextPane textPane, boolean shrinkToFit) {
		this.textPane = textPane;
		this.shrinkToFit = shrinkToFit;
	}
	
	public Document getDocument() {
		if (textPane != null) {
			return textPane.getDocument();
		}
		return null;
	}
	
	public boolean isShrinkToFit() {
		return shrinkToFit;
	}
	
	public void setShrinkToFit(boolean shrinkToFit) {
		this.shrinkToFit = shrinkToFit;
	}
	
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) {
		double scaling = 1;
		Graphics2D g2 = (Graphics2D) graphics;
		if (textPane.getWidth() != (int)pageFormat.getImageableWidth()) {
			// The very tall height leaves room for the whole document when relaid out at the page
			// width.
			textPane.setSize((int)pageFormat.getImageableWidth(), Integer.MAX_VALUE / 2);
			textPane.validate();
		}
		
		View rootView = textPane.getUI().getRootView(textPane);
		
		// Both sizes are captured on the first call and reused for every later page.
		if (minimumSize == null) {
			minimumSize = textPane.getMinimumSize();
		}
		if (preferredSize == null) {
			preferredSize = textPane.getPreferredSize();
		}

		if (shrinkToFit && (minimumSize.getWidth() > pageFormat.getImageableWidth())) {
			// For an imageable width of 468 and a minimum width of 600, scaling is 0.78 minus
			// 0.03, giving 0.75.
			scaling = (pageFormat.getImageableWidth() / minimumSize.getWidth() - 0.03);
			g2.scale(scaling, scaling);
		}
		
		Shape oldClip = g2.getClip();
		// Dividing by the scale keeps the clip on the imageable area in scaled coordinates.
		g2.setClip((int)(pageFormat.getImageableX()/scaling),
				(int)(pageFormat.getImageableY()/scaling),
				(int)(pageFormat.getImageableWidth()/scaling),
				(int)(pageFormat.getImageableHeight()/scaling));
		
		if (pageIndex == 0) {
			// Page 0 starts a new run and drops offsets left from an earlier one.
			pageOffsets.clear();
		}
		// Offsets of earlier pages not yet printed are recorded by laying them out off screen.
		while (pageOffsets.size() < pageIndex) {
			// Each nested call appends one offset, so the loop ends once every earlier page is
			// known.
			Graphics2D scratch = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
			print(scratch, pageFormat, pageOffsets.size());
			scratch.dispose();
		}
		double yOffset = 0;
		// Sums the offsets of all earlier pages.
		for (int i = 0; i < pageIndex && pageOffsets.size() > i; i++) {
			yOffset += ((Double)pageOffsets.get(i)).doubleValue();
		}
		Rectangle clip = g2.getClipBounds();
		lastPageY = clip.getHeight();
		// With the origin at the clip corner, the negative y offset moves earlier pages' content
		// above the clip.
		g2.translate(clip.getX(), clip.getY());
		boolean result = paintView(g2, new Rectangle(0, (int)-yOffset, (int)minimumSize.getWidth(), 
				(int)preferredSize.getHeight()), rootView);
		g2.translate(-clip.getX(), -clip.getY());
		
		if (scaling != 1) {
			g2.scale(1/scaling, 1/scaling);
		}
		g2.setClip(oldClip);
		// Only a newly reached page appends, so printing a page again keeps its first height.
		if (pageOffsets.size() <= pageIndex) {
			pageOffsets.add(new Double(lastPageY));
		}
		
		return result ? PAGE_EXISTS : NO_SUCH_PAGE;
	}
	
	/**
	 * Returns true when some leaf ends at or below the top of the clip, which is how print tells
	 * whether the page exists.
	 */
	protected boolean paintView(Graphics2D g2, Shape allocation, View view) {
		boolean pageExists = false;
		Rectangle clipRect = g2.getClipBounds();
		
		if (view.getViewCount() > 0) {
			if (view instanceof RectPainter) {
				((RectPainter)view).paint(g2, allocation.getBounds());
			} else if (view instanceof BoxView) {
				paintBoxDecorations(view, g2, allocation);
			}
			if (view instanceof ListView) {
				paintListItems((ListView)view, g2, allocation);
			}
			for (int i = 0; i < view.getViewCount(); i++) {
				Shape cShape = view.getChildAllocation(i, allocation);
				if (cShape != null && paintView(g2, cShape, view.getView(i))) {
					pageExists = true;
				}
			}
		} else {
			// Leaves ending above the page were printed on an earlier page and are skipped.
			if (allocation.getBounds().getMaxY() >= clipRect.getY()) {
				pageExists = true;
				// A leaf taller than the page could never fit whole, so it is painted wherever it
				// meets the clip, as is any leaf when breaking is off.
				if ((!breakAcrossPages || allocation.getBounds().getHeight() > clipRect.getHeight())
						&& allocation.intersects(clipRect)) {
					view.paint(g2, allocation);
				} else {
					if (allocation.getBounds().getMaxY() <= clipRect.getMaxY()) {
						view.paint(g2, allocation);
					} else {
						// leaf continues past this page; end the page above it
						if (allocation.getBounds().getY() < lastPageY) {
								lastPageY = allocation.getBounds().getY();
						}
					}
				}
			}
		}
		return pageExists;
	}
	
	/**
	 * Only HTML documents get box painting from their style sheet; other documents return without
	 * drawing.
	 */
	private void paintBoxDecorations(View v, Graphics g, Shape a) {
		Document doc = v.getDocument();
		if (!(doc instanceof HTMLDocument))
			return;

		HTMLDocument hDoc = (HTMLDocument) doc;
		StyleSheet sheet = hDoc.getStyleSheet();
		StyleSheet.BoxPainter painter =
			sheet.getBoxPainter(sheet.getViewAttributes(v));

		Rectangle rect = a.getBounds();
		painter.paint(
			g,
			rect.x,
			rect.y,
			rect.width,
			rect.height,
			v);
	}
	
	/**
	 * Paints the list marker for each item, stopping at the first item that starts below the clip.
	 */
	public void paintListItems(ListView v, Graphics g, Shape a) {
		Rectangle alloc = a.getBounds();
		Rectangle clip = g.getClipBounds();

		// Get the document
		HTMLDocument hDoc = (HTMLDocument) v.getDocument();
		StyleSheet sheet = hDoc.getStyleSheet();

		// Get the ListPainter
		StyleSheet.ListPainter listPainter =
			sheet.getListPainter(sheet.getViewAttributes(v));

		Rectangle allocNext = (Rectangle) alloc.clone();
		int n = v.getViewCount();
		int endY = clip.y + clip.height;
		for (int i = 0; i < n; i++) {
			allocNext.setBounds(alloc);
			Shape shape = v.getChildAllocation(i, a);
			if (shape != null) {
				allocNext = shape.getBounds();
				// Return if we are below the bottom of rendering region
				if (allocNext.y >= endY)
					return;
				// Paint only if in clip region
				if (allocNext.y + allocNext.height >= clip.y) {
					listPainter.paint(
						g,
						allocNext.x,
						allocNext.y,
						allocNext.width,
						allocNext.height,
						v,
						i);
				}
			}
		}
	}
	
	/**
	 * Hands a PrintDialogTask for a new printer job to a TaskThread.
	 */
	public static void printDocument(Printable printable) {
		PrinterJob job = PrinterJob.getPrinterJob();
		new TaskThread(true, new PrintDialogTask(job, printable));
	}
}
