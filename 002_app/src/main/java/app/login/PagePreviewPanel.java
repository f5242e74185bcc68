/*
 * Renders one page of a Printable into an off-screen image and paints it, optionally scaled,
 * inside a padded black frame. setPageIndex drops both cached images and renders the new page at
 * once. paintComponent renders again only when a soft reference has been cleared, so the garbage
 * collector can reclaim page images under memory pressure. A page that the Printable reports as
 * missing resets pageIndex to -1, which owners read through getPageIndex to detect the end of the
 * document.
 */
package app.login;

import com.dorritix.ui.imaging.ImageUtils;
import com.dorritix.utils.UVCLogger;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.lang.ref.SoftReference;

import javax.swing.JPanel;

public class PagePreviewPanel extends JPanel {
   /**
    * Margin in pixels on every side of the page, counted twice in each preferred dimension.
    */
   private static final int PADDING = 10;

   private double zoom = 1;
   private SoftReference pageImageRef, scaledImageRef;

   private Printable printable;
   private PageFormat pageFormat;
   /**
    * -1 means there is no page to show; renderPage then returns null and only the frame is drawn.
    */
   private int pageIndex = -1;
   private Color pageColor = Color.white;

   public PagePreviewPanel(Printable printable, PageFormat pageFormat) {
      this.printable = printable;
      this.pageFormat = pageFormat;
   }

   public void setPageIndex(int pageIndex) {
      this.pageIndex = pageIndex;
      scaledImageRef = null;
      pageImageRef = null;
      renderPage();
   }

   public int getPageIndex() {
      return pageIndex;
   }

   @Override
   public Dimension getPreferredSize() {
      // Example: a 595 by 842 point page at zoom 1.5 gives (892 + 20) by (1263 + 20) = 912 by 1283
      // pixels.
      if (zoom != 1.0d) {
         return new Dimension((int) (pageFormat.getWidth() * zoom) + 2*PADDING, (int) (pageFormat.getHeight() * zoom) + 2*PADDING);
      } else {
         return new Dimension((int) (pageFormat.getWidth() + 2*PADDING), (int) (pageFormat.getHeight()  + 2*PADDING));
      }
   }

   @Override
   public Dimension getMinimumSize() {
      // Pinning the minimum and maximum sizes to the preferred size keeps layouts such as a
      // BoxLayout from stretching or squeezing the page.
      return getPreferredSize();
   }

   @Override
   public Dimension getMaximumSize() {
      return getPreferredSize();
   }

   private Image renderPage() {
      if (pageIndex == -1) return null;
      Image pageImage = null;
      if (pageImageRef != null) pageImage = (Image) pageImageRef.get();
      if (pageImage == null) {
         // Starting at 0, which equals Printable.PAGE_EXISTS, means a print call that throws still
         // leaves a blank page treated as existing.
         int result = 0;
         int w = (int) pageFormat.getWidth();
         int h = (int) pageFormat.getHeight();
         // The page size in points is truncated to whole pixels at a scale of 1.
         pageImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
         Graphics g = pageImage.getGraphics();
         g.setColor(pageColor);
         g.fillRect(0, 0, w, h);
         try {
            result = printable.print(g, pageFormat, pageIndex);
         } catch (Throwable t) {
            UVCLogger.logException(t, null, true);
         }
         g.dispose();
         // The rendered blank image is still cached and returned, but the index reset tells
         // callers that this page does not exist.
         if (result == Printable.NO_SUCH_PAGE) {
            pageIndex = -1;
         }
         pageImageRef = new SoftReference(pageImage);
      }
      return pageImage;
   }

   @Override
   public void paintComponent(Graphics g) {
      g.setColor(getBackground());
      g.fillRect(0, 0, getWidth(), getHeight());
      Image pageImage = renderPage();

      int w = (int) pageFormat.getWidth();
      int h = (int) pageFormat.getHeight();

      if (pageImage != null) {
         // A zoom of 0 is treated like 1, so the page is drawn unscaled rather than collapsing to
         // nothing.
         if (zoom != 1d && zoom != 0d) {
            w = (int) (zoom * w);
            h = (int) (zoom * h);

            Image scaledImage = null;
            if (scaledImageRef != null) {
               scaledImage = (Image) scaledImageRef.get();
            }

            if (scaledImage == null) {
               // The scaled copy is cached separately; setZoom and setPageIndex discard it so it
               // is rebuilt at the new size.
               scaledImage = ImageUtils.scaleImage(pageImage, w, h, true);
               scaledImageRef = new SoftReference(scaledImage);
            }

            g.drawImage(scaledImage, PADDING, PADDING, this);

         } else {
            g.drawImage(pageImage, PADDING, PADDING, this);
         }
      }
      g.setColor(Color.black);
      // The frame uses the scaled size when zoomed, and is drawn even when there is no page image.
      g.drawRect(PADDING, PADDING, w-1, h-1);
   }

   public void setZoom(double zoom) {
      this.zoom = zoom;
      scaledImageRef = null;
   }

   /**
    * Flushing frees the images' pixel resources right away instead of waiting for the soft
    * references to be cleared.
    */
   public void releaseImages() {
      if (pageImageRef != null) {
         Image i = (Image) pageImageRef.get();
         if (i != null) {
            i.flush();
         }
         pageImageRef = null;
      }
      if (scaledImageRef != null) {
         Image i = (Image) scaledImageRef.get();
         if (i != null) {
            i.flush();
         }
         scaledImageRef = null;
      }
   }
}
