package com.dorritix.print;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.font.LineMetrics;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.text.MessageFormat;
import java.util.Calendar;

import javax.swing.SwingConstants;

/**<p>	HeaderFooterPrintable is a delegate Printable which takes in an instance of 
 * Printable in it's constructor, and adds headers and footers to the page from the 
 * delegate Printable's print() method.
 * </p>
 * <p>	HeaderFooterPrintable adjusts the Paper's imagable area of a copy of the 
 * PageFormat provided to the print method of this class to make room for the 
 * header, the title pane on the first page and the footer elements.  Then this 
 * Printable passes the adjusted PageFormat object into the wrapped Printable's 
 * print() method.
 * </p>
 */
public class HeaderFooterPrintable implements Pageable, Printable {
	private Printable delegate;
	private PageFormat pageFormat;
	private MessageFormat headerFormat;
	private MessageFormat footerFormat;
	private int headerAlignment;
	private int footerAlignment;
	private int pageCount = -1;
	private NonEditableTextPane contentPane;
	private int lineHeight = 16;
	
	public HeaderFooterPrintable(
			Printable delegate,
			NonEditableTextPane contentPane,
			MessageFormat headerFormat,
			int headerAlignment,
			MessageFormat footerFormat,
			int footerAlignment,
			PageFormat pageFormat,
			int count
	) {
		this.delegate = delegate;
		this.contentPane = contentPane;
		this.headerFormat = headerFormat;
		this.footerFormat = footerFormat;
		this.headerAlignment = headerAlignment;
		this.footerAlignment = footerAlignment;
		this.pageFormat = pageFormat;
		this.pageCount = count;
	}
	
	/**
	 * direction moves the imageable origin and docSize shrinks its extent. In landscape the page's
	 * vertical axis runs along the paper's x axis, so X and width change instead of Y and height.
	 */
	private void adjustImageableArea(boolean landscape, Paper paper, int direction, int docSize) {
		if (landscape) {
			paper.setImageableArea(
				paper.getImageableX() + direction,
				paper.getImageableY(),
				paper.getImageableWidth() - docSize,
				paper.getImageableHeight()
			);
		} else {
			paper.setImageableArea(
				paper.getImageableX(),
				paper.getImageableY() + direction,
				paper.getImageableWidth(),
				paper.getImageableHeight() - docSize
			);
		}
	}
	
	/**
	 * In reverse landscape the page's top lies at the paper's right edge, so the paper's X origin
	 * moves by what is taken from the page's bottom.
	 */
	private void adjustImageableArea(int orientation, Paper paper, int direction, int docSize) {
		if (orientation == PageFormat.REVERSE_LANDSCAPE)
			direction = docSize - direction;
		adjustImageableArea(orientation != PageFormat.PORTRAIT, paper, direction, docSize);
	}
	
	public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
		// clone the page format object for use in this section
		PageFormat myPf = (PageFormat)pf.clone();
		Paper paper = myPf.getPaper();
		
		int headerHeight = 0;
		
		Font f = new Font("Arial", Font.PLAIN, 10);
		FontMetrics fm = g.getFontMetrics(f);
		
		if (headerFormat != null) {
			// Format arguments are {0} = one-based page number and {1} = the current time.
			String header = headerFormat.format(new Object[] {
					new Integer(pageIndex + 1),
					Calendar.getInstance().getTime()
					});
			int pWidth = fm.stringWidth(header);
			LineMetrics lm =
				fm.getLineMetrics(header, g);
			int brOffset = (int) lm.getHeight() - lm.getBaselineIndex();

			g.setColor(Color.black);
			g.setFont(f);
			int pageX = 0;
			// Alignment uses the caller's unadjusted imageable area, e.g. X 72, width 468 and a
			// 100-wide string centre at x 256.
			if (headerAlignment == SwingConstants.CENTER)
				pageX =
					(int) (pf.getImageableX()
							+ (pf.getImageableWidth() - pWidth) / 2);
			else if (headerAlignment == SwingConstants.RIGHT)
				pageX = (int) (pf.getImageableX()
						+ (pf.getImageableWidth() - pWidth));
			else
				// Default behaviour is align left
				pageX = (int) pf.getImageableX();
			g.drawString(
				header,
				pageX,
				(int) pf.getImageableY() + brOffset);
			
			// Reserves lineHeight (16) above the delegate's content regardless of the font's
			// actual height.
			headerHeight += lineHeight;
			adjustImageableArea(pf.getOrientation(), paper, lineHeight, lineHeight);
		}
		
		// The title pane prints only on the first page, below the header. Its preferred height is
		// then removed from the area left for the delegate.
		if (pageIndex == 0 && (contentPane != null)) {
			// The Paper must be set now so the title sees the area already reduced by the header.
			myPf.setPaper(paper);
			new TextPanePrinter(contentPane, false).print(g, myPf, 0);
			int titleHeight = (int) (contentPane.getPreferredSize().getHeight());
			headerHeight += titleHeight;
			adjustImageableArea(pf.getOrientation(), paper, titleHeight, titleHeight);
		}

		if (footerFormat != null) {
			// A direction of 0 leaves the origin in place and removes 18 units from the bottom for
			// the footer.
			adjustImageableArea(pf.getOrientation(), paper, 0, lineHeight + 2);
		}

		myPf.setPaper(paper);
		
		
		// The delegate receives the reduced area; the footer is drawn only if the delegate reports
		// that the page exists.
		int result = delegate.print(g, myPf, pageIndex);
		if (result != Printable.NO_SUCH_PAGE) {
			if (footerFormat != null) {
				String footer = footerFormat.format(new Object[] {
					new Integer(pageIndex + 1),
					Calendar.getInstance().getTime()
					});
				int pWidth = fm.stringWidth(footer);
				LineMetrics lm =
					fm.getLineMetrics(footer, g);
				int brOffset = (int) lm.getHeight() - lm.getBaselineIndex();
	
				g.setColor(Color.black);
				g.setFont(f);
				int pageX = 0;
				if (footerAlignment == SwingConstants.CENTER)
					pageX =
						(int) (pf.getImageableX()
								+ (pf.getImageableWidth() - pWidth) / 2);
				else if (footerAlignment == SwingConstants.RIGHT)
					pageX = (int) (pf.getImageableX()
							+ (pf.getImageableWidth() - pWidth));
				else
					// Default behaviour is align left
					pageX = (int) pf.getImageableX();
				// Footer baseline sits 2 units above the bottom of the caller's original imageable
				// area.
				g.drawString(footer,
					pageX,
					(int) (pf.getImageableY()
							+ pf.getImageableHeight()
							- lm.getBaselineIndex()
							- 2)
							);
			}
		}
		
		return result;
	}
	
	
	
	
	/* (non-Javadoc)
	 * @see java.awt.print.Pageable#getNumberOfPages()
	 */
	public int getNumberOfPages() {
		// Returns the count given at construction; -1 matches Pageable.UNKNOWN_NUMBER_OF_PAGES.
		return pageCount;
	}
	/* (non-Javadoc)
	 * @see java.awt.print.Pageable#getPageFormat(int)
	 */
	public PageFormat getPageFormat(int index) {
		// Every page uses the same format and the same Printable (this object).
		return pageFormat;
	}
	/* (non-Javadoc)
	 * @see java.awt.print.Pageable#getPrintable(int)
	 */
	public Printable getPrintable(int index) {
		return this;
	}

}
