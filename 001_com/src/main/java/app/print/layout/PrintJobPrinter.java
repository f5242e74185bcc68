/*
 * Sends documents to a native AWT print job configured from a PageFormat. The constructor maps
 * orientation and known paper sizes onto page attributes, opens the print dialog through the
 * toolkit, copies the chosen copies, page range, order and collation into the printer settings,
 * and wraps the first page graphics of the job. The first beginPage reuses those graphics, each
 * later page gets new graphics from the job, and endPage disposes the current ones, which in AWT
 * finishes that page. closeDocument or endJob ends the job.
 */
package app.print.layout;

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

import lombok.SneakyThrows;

public class PrintJobPrinter extends JCPrinter {

   protected PrintJob printJob;
   protected JCDocument document;
   public boolean scaled = true;
   /**
    * True until the first beginPage, telling it that the graphics from the constructor are still
    * unused.
    */
   protected boolean firstPage = true;


   /**
	* Constructor for PrintJobPrinter
	*/
   @SneakyThrows
   public PrintJobPrinter(Frame frame, PageFormat pageFormat) {
	  PageAttributes pageAttr = new PageAttributes();
	  JobAttributes jobAttr = new JobAttributes();

	  if ( pageFormat.getOrientation() == PageFormat.LANDSCAPE )
		 pageAttr.setOrientationRequested( PageAttributes.OrientationRequestedType.LANDSCAPE );

	  // Rounding to one decimal lets the fractional point sizes of metric paper compare equal to
	  // the constants below, for example an A4 width of 595.2756 points rounds to 595.3.
	  double pWidth = Math.round( pageFormat.getPaper().getWidth() * 10 ) / 10.0;
	  double pHeight = Math.round( pageFormat.getPaper().getHeight() * 10 ) / 10.0;

	  // Matches of the paper size in points, rounded to a tenth; any other size leaves the
	  // media at its default.
	  if ( pWidth == 612 && pHeight == 792 )
		 pageAttr.setMedia( PageAttributes.MediaType.LETTER );
	  else if ( pWidth == 612 && pHeight == 1008 )
		 pageAttr.setMedia( PageAttributes.MediaType.LEGAL );
	  else if ( pWidth == 522 && pHeight == 756 )
		 pageAttr.setMedia( PageAttributes.MediaType.EXECUTIVE );
	  else if ( pWidth == 595.3 && pHeight == 841.9 )
		 pageAttr.setMedia( PageAttributes.MediaType.A4 );
	  else if ( pWidth == 841.9 && pHeight == 1190.6 )
		 pageAttr.setMedia( PageAttributes.MediaType.A3 );

	  // Shows the print dialog; a null job means the dialog was cancelled, and the checked
	  // Exception thrown then escapes undeclared through SneakyThrows.
	  printJob = Toolkit.getDefaultToolkit().getPrintJob(frame, "UVC Print", jobAttr, pageAttr);

	  if ( printJob == null )
		 throw new Exception( "User elected not to print" );

	  // These are read after the dialog so that they reflect the choices stored in the attributes.
	  setReverseOrder(printJob.lastPageFirst());
	  setNumCopies(jobAttr.getCopies());

	  if ( jobAttr.getDefaultSelection() == JobAttributes.DefaultSelectionType.RANGE ) {
		 // Dialog pages count from 1 and output pages from 0, so pages 2 to 4 become 1 to 3.
		 setOutputPageStart(jobAttr.getFromPage() - 1);
		 setOutputPageEnd(jobAttr.getToPage() - 1);
	  }

	  // Collation is on only for the collated-copies handling.
	  setCollate(jobAttr.getMultipleDocumentHandling() == JobAttributes.MultipleDocumentHandlingType.SEPARATE_DOCUMENTS_COLLATED_COPIES);

	  // Wraps the first page's graphics now, since beginPage leaves them in place for the first
	  // page.
	  graphics = new Graphics2D11(printJob.getGraphics());
	  ((Graphics2D11) graphics).setFrameRoot();
   }


   public void endJob() {
	  if ( printJob != null )
		 printJob.end();
   }


   /**
	* 	sets up the current document
	*/
   public void setup() {
   }


   /**
	* 	begins a page; every page after the first gets fresh print job graphics
	*/
   public void beginPage(Rectangle2D r2d, int pageNum) {
	  super.beginPage(r2d, pageNum);
	  if ( !firstPage ) {
		 // Each page after the first needs its own graphics from the job, because the previous
		 // ones were disposed in endPage.
		 Graphics2D11 g2D = new Graphics2D11(printJob.getGraphics());
		 g2D.setFrameRoot();
		 setGraphics(g2D);
	  }
	  firstPage = false;
   }

   /**
	*	ends the print job and closes the current document
	*/
   synchronized public void closeDocument(Rectangle2D r2d) {
	  if ( printJob != null )
		 printJob.end();
	  super.closeDocument(r2d);
   }


   /**
    * Disposing the page graphics finishes the page in the print job before the parent's endPage
    * runs.
    */
   public void endPage(Rectangle2D r2d) {
	  Graphics g = getGraphics();
	  if (g != null)
		g.dispose();
	  super.endPage(r2d);
   }


   public boolean isScaled() {
	  return scaled;
   }
	
	// if JCPage should scale images or if Printer should do that
	public boolean isImageScalable()
	{
		return true;
	}

   public void openDocument(Rectangle2D r2d) {
	  super.openDocument(r2d);
   }


   /**
    * Prints every page of the given document through this printer; the stored document field is
    * not used here.
    */
   public void printDocument(JCDocument document) {
	  document.print(this);
   }


   protected void printPage(JCDocument document, int pageNumber) {
   }


   public void setDocument(JCDocument document) {
	  this.document = document;
   }


   /**
    * Public so the current page graphics can be replaced; beginPage uses it for each page after
    * the first.
    */
   public void setGraphics(Graphics2D g2D) {
	  graphics = g2D;
   }


   public void setScaled(boolean scaled) {
	  this.scaled = scaled;
   }

}
