package page.printing;

import com.klg.jclass.page.JCDocument;
import com.klg.jclass.page.JCPrinter;
import com.klg.jclass.page.awt.Graphics2D11;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.JobAttributes;
import java.awt.PageAttributes;
import java.awt.PrintJob;
import java.awt.Toolkit;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;

/**
 * A printer that sends the page output to an AWT print job.
 * Page orientation and media are taken from the given page format.
 */
public class PrintJobPrinter extends JCPrinter {

	/** This is the object that is used to access printer settings
	 * and print the data. */
	protected PrintJob printJob;
	protected JCDocument doc;
	public boolean scalable = true;
	/**
	 * True until the first page begins; that page uses the graphics made in the constructor.
	 */
	protected boolean firstPage;

	public PrintJobPrinter (Frame f, PageFormat pageFormat) {
		super();
		firstPage = true;
		try {
			PageAttributes attr = new PageAttributes();
			JobAttributes jattr = new JobAttributes();

			// set format according to page format
			if (pageFormat.getOrientation() == PageFormat.LANDSCAPE) {
				attr.setOrientationRequested(PageAttributes.OrientationRequestedType.LANDSCAPE);
			}

			double w = Math.round(pageFormat.getPaper().getWidth() * 10) / 10.0;
			double h = Math.round(pageFormat.getPaper().getHeight() * 10) / 10.0;
			// The paper size is compared in points, rounded to a tenth: 612 x 792 is 8.5 x 11 inches at 72
			// points per inch. Any other size leaves the media unset.
			if (w == 612 && h == 792) {
				attr.setMedia(PageAttributes.MediaType.LETTER);
			}
			else if (w == 612 && h == 1008) {
				attr.setMedia(PageAttributes.MediaType.LEGAL);
			}
			else if (w == 522 && h == 756) {
				attr.setMedia(PageAttributes.MediaType.EXECUTIVE);
			}
			else if (w == 595.3 && h == 841.9) {
				attr.setMedia(PageAttributes.MediaType.A4);
			}
			else if (w == 841.9 && h == 1190.6) {
				attr.setMedia(PageAttributes.MediaType.A3);
			}

			// format the window and add print job
			printJob = Toolkit.getDefaultToolkit().getPrintJob(f, "UVC Print", jattr, attr);

			if (printJob == null) {
				// A null job means the print dialog was cancelled, and the constructor then ends
				// with this exception.
				throw new Exception("User elected not to print");
			}

			setReverseOrder(printJob.lastPageFirst());

			setNumCopies(jattr.getCopies());
			if (jattr.getDefaultSelection() == JobAttributes.DefaultSelectionType.RANGE) {
				// Dialog pages count from 1 and output pages from 0, so dialog pages 2 to 5 become
				// 1 to 4.
				setOutputPageStart(jattr.getFromPage()-1);
				setOutputPageEnd(jattr.getToPage()-1);
			}
			setCollate(jattr.getMultipleDocumentHandling() == 
				JobAttributes.MultipleDocumentHandlingType.SEPARATE_DOCUMENTS_COLLATED_COPIES);

			// get the graphics object from the print job
			graphics = new Graphics2D11(printJob.getGraphics());
			((Graphics2D11)graphics).setFrameRoot();

		} catch (Throwable x) {
			// Any failure, checked or not, leaves the constructor unchanged and without a throws
			// clause.
			throw sneakyThrow(x);
		}
	}

	public void beginPage(Rectangle2D p, int pId ) {
		super.beginPage(p, pId);
		if (!firstPage) {
			// Each page after the first gets fresh graphics from the print job.
			Graphics2D11 g = new Graphics2D11(printJob.getGraphics());
			g.setFrameRoot();
			installGraphics(g);
		}
		firstPage = false;
	}

	public synchronized void closeDocument(Rectangle2D p) {
		// end printing
		if (printJob != null) {
			printJob.end();
		}

		super.closeDocument(p);		
	}

	public void endJob() {
		if (printJob != null) printJob.end();
	}

	public void endPage(Rectangle2D p) {
		Graphics g = getGraphics();
		// The page graphics are disposed at each page end; beginPage fetches new ones for the next
		// page.
		if ( g != null )
			g.dispose();
		super.endPage(p);
	}

	public boolean isScalable() {
		return scalable;
	}

	public boolean isImageScalable() {
		return true;
	}

	public void openDocument(Rectangle2D p) {
		super.openDocument(p);
	}

	public void printDocument(JCDocument doc) {
		doc.print(this);
	}
	
	public void setup () {};

	protected void printDocumentPart(JCDocument doc, int c) {
		return;
	}

	public void setDocument(JCDocument doc) { this.doc = doc; }

	public void installGraphics(Graphics2D g) { graphics = g; }

	public void setScalable(boolean scalable) { this.scalable = scalable; }

	/** Rethrows the given throwable unchanged without declaring it. */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is unchecked and erased, so the original throwable propagates unwrapped.
		throw (T) thrown;
	}
}
