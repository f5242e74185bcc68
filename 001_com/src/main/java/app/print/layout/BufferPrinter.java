package app.print.layout;

import com.klg.jclass.page.JCPrinter;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * Printer delegate used only to render pages to images
 */
public class BufferPrinter extends JCPrinter {
    private Graphics scratchGraphics = null;
   
   /**
	 * Constructor for BufferPrinter
	 */
	public BufferPrinter() {
	}
   
	/**
	 * Gets the graphics
	 */
	public Graphics getGraphics() {
	   // A tiny 5x5 image is enough for measuring, since nothing drawn on it is kept.
	   if (graphics == null && scratchGraphics == null)
         scratchGraphics = new BufferedImage(5, 5, BufferedImage.TYPE_INT_ARGB).getGraphics();
	   if (graphics == null)
         return scratchGraphics;
      return graphics;
	}
   
   public void disposeScratch() {
      if (scratchGraphics != null)
         scratchGraphics.dispose();
      scratchGraphics = null;
   }
   
   /**
    *	sets up the current document
    */
   public void setup() {}
   
   /**
    *	begins a page
    */
   public void beginPage(Rectangle2D r2d, int pageNum) {
      super.beginPage(r2d, pageNum);	
   }
   
   
   /**
    *	Tidy up after the current page
    */
   public void endPage(Rectangle2D r2d) {
      super.endPage(r2d);
   }
   
   
   /**
    *	Open the current document
    */
   public void openDocument(Rectangle2D r2d) {
      super.openDocument(r2d);
   }
   
   
   /**
    *	Tidy up after the current document
    */
   public void closeDocument(Rectangle2D r2d) {
      super.closeDocument(r2d);
   }
   
   
   /**
    * PagePreview sets this only for the duration of rendering one page, then resets it to null.
    */
   protected void setGraphics(Graphics2D g2D) {
      graphics = g2D;
   }
   
	// if JCPage should scale images or if Printer should do that
	public boolean isImageScalable()
	{
		return true;
	}
}
