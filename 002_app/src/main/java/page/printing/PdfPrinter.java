/*
 * Supplies PDF output whose graphics are a PdfGraphics, built on first request for this printer's
 * stream and then marked as the frame root.
 */
package page.printing;

import com.klg.jclass.page.Graphics2DBase;
import com.klg.jclass.page.adobe.pdf.JCPDFPrinter;

import java.awt.Graphics;
import java.io.OutputStream;

/**
 * A simple Adobe PDF object subclass.
 */    
public class PdfPrinter extends JCPDFPrinter
{

	public PdfPrinter(OutputStream os) {
		super(os);
	}


	public Graphics getGraphics() 
  {
		if ( graphics == null ) {
			graphics = new PdfGraphics(os, this);
			((Graphics2DBase)graphics).setFrameRoot();
		}
		return graphics;
	}

}
