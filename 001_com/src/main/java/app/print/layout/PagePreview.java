/*
 * A Swing panel that shows one page of a document as an image, scaled by a fixed factor times the
 * current zoom, inside a margin and a black outline. paintComponent asks renderPage for the image,
 * which reuses a softly referenced cached image unless it was reclaimed, cleared, or the zoom
 * changed. Otherwise renderPage draws the page again by pointing the shared BufferPrinter at a
 * scaled wrapper over a fresh image and printing just that page. setDocument and setPageIndex
 * clear the cache; setZoom does not, because renderPage compares zoom against the zoom of the
 * cached image.
 */
package app.print.layout;

import com.klg.jclass.page.JCDocument;
import com.klg.jclass.page.JCPage;

import app.calendar.ScaledGraphics;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.lang.ref.SoftReference;

import javax.swing.JPanel;

/**
 * Provides a visual representation of a JCDocument being printered
 */
public class PagePreview extends JPanel {
   private JCDocument document;
   /**
    * -1 means no page is selected, and renderPage returns null until an index is set.
    */
   private int pageIndex = -1;
   
   /**
    * Drives the preferred size and the outline rectangle; the rendered image uses the page's own
    * size instead.
    */
   private Dimension pageSize;
   private Color background = Color.white;
   
   /**
    * Soft reference so the rendered page can be reclaimed under memory pressure; renderPage then
    * simply draws it again.
    */
   private SoftReference cachedImage;
   
   private final BufferPrinter printer;
   
   /**
    * Fixed magnification applied on top of zoom: a 612 by 792 page at zoom 1.0 gives a 1009 by
    * 1306 image and, with the 10-pixel margin on each side, a preferred size of 1029 by 1326.
    */
   private final static float SCALE = 1.65f;
   
   private double zoom = 1.0d;
   /**
    * Zoom the cached image was drawn at; a mismatch with zoom forces a new render.
    */
   private double cachedZoom = 1.0d;
   
   private static final int MARGIN = 10;
   
   /**
    * Constructor for PagePreview
    */
   public PagePreview(BufferPrinter printer, Dimension pageSize) {
      this.printer = printer;
      this.pageSize = pageSize;
   }

   /**
    * Drops the document and flushes the cached image's resources if it is still reachable; the
    * page index is kept.
    */
   public void reset() {
      document = null;
      if (cachedImage != null) {
         Image image = (Image) cachedImage.get();
         if (image != null)
            image.flush();
         cachedImage = null;
      }
   }
   
   public Dimension getPreferredSize() {
      return new Dimension(
         (int) (pageSize.getWidth() * SCALE * zoom) + 2 * MARGIN,
         (int) (pageSize.getHeight() * SCALE * zoom) + 2 * MARGIN);
   } 
   
   public Dimension getMaximumSize() {
      return getPreferredSize();
   }
   
   /**
    * Returns null when there is no document or no page; otherwise returns the cached image or a
    * freshly drawn one.
    */
   private Image renderPage() {
      if (document != null && pageIndex != -1) {
         
         Image image = null;
         if (cachedImage != null)
            image = (Image) cachedImage.get();
         if (image == null || zoom != cachedZoom) {
            cachedZoom = zoom;
            
            Rectangle2D size = ((JCPage) document.getPages().get(pageIndex)).getPageSize();
            
            int width = (int) (size.getWidth() * SCALE * zoom);
            int height = (int) (size.getHeight() * SCALE * zoom);
            image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics g = image.getGraphics();
            
            g.setColor(background);
            g.fillRect(0, 0, width, height);
            
            ((Graphics2D) g).scale(SCALE * zoom, SCALE * zoom);
            BufferPrinter printer = this.printer;
            // The printer draws through its graphics field, so it points at a scaled wrapper over
            // the image during the single-page print and is cleared afterwards, which makes
            // BufferPrinter fall back to its small scratch graphics.
            printer.setGraphics(new ScaledGraphics((Graphics2D) g, true));
            document.print(printer, pageIndex, pageIndex);
            printer.setGraphics(null);
            
            g.dispose();
            
            cachedImage = new SoftReference(image);
          }
          return image;
      }
      return null;
   }
   
   public void paintComponent(Graphics g) {
      g.setColor(getBackground());
      g.fillRect(0, 0, getWidth(), getHeight());
      
      Image imageToRender = renderPage();
      
      // The outline uses pageSize rather than the page's own size, so frame and image differ when
      // the two sizes differ.
      int width = (int)(pageSize.width * SCALE * zoom);
      int height = (int)(pageSize.height * SCALE * zoom);
      
      if (imageToRender != null) {
         g.drawImage(imageToRender, MARGIN, MARGIN, this);
      }
      g.setColor(Color.black);
      g.drawRect(MARGIN, MARGIN, width - 1, height - 1);
   }
   
   // Custom methods
   public void setZoom(double zoom) {
      // Only stores the value; the next paint draws again because zoom no longer equals
      // cachedZoom, and no repaint or revalidate is triggered here.
      this.zoom = zoom;
   }
   
   /**
    * Sets the fill color of the rendered page image, not the panel background painted around it,
    * and takes effect on the next render.
    */
   public void setBackground(Color c) {
      background = c;
   }
   
   // BEGIN Bean properties
   public void setDocument(JCDocument document) {
      this.document = document;
      cachedImage = null;
   }
   
   /**
    * Clears the cache and repaints so the new page is drawn at once.
    */
   public void setPageIndex(int pageIndex) {
      this.pageIndex = pageIndex;
      cachedImage = null;
      repaint();
   }

   /**
    * Replaces the size used for layout and the outline without clearing the cached image.
    */
   public void setPreferredSize(Dimension pageSize) {
      this.pageSize = pageSize;
   }
}
