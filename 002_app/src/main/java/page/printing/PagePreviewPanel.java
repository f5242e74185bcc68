package page.printing;

import com.klg.jclass.page.JCDocument;
import com.klg.jclass.page.JCPage;
import com.dorritix.ui.imaging.ImageUtils;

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
 * A panel for displaying a single document page.
 */
public class PagePreviewPanel
	extends JPanel
{
	private JCDocument doc;
	private int pageIndex = -1;
	private Dimension pageSize;
	private Color paperColor = Color.white;
	/**
	 * Soft references let the images be reclaimed under memory pressure; the next paint renders
	 * them again.
	 */
	private SoftReference  cachedPage, cachedScaledPage;
	private OffscreenPrinter printer;
	private double zoom = 1.0;
	private static final int MARGIN = 10;

	public PagePreviewPanel(OffscreenPrinter printer)
	{
		// 612 x 792 points is an 8.5 x 11 inch page.
		this(printer, new Dimension(612, 792));
	}

	public PagePreviewPanel(OffscreenPrinter printer, Dimension pageSize)
	{
		super();
		this.printer = printer;
		this.pageSize = pageSize;
	}

    /**
     * Clears the document, the cached page and the scaled page.
     */
	public void clearCache()
	{
		doc = null;
		if ( cachedPage != null )
		{
			Image img = (Image)cachedPage.get();
			if (img != null)
				img.flush();
			cachedPage = null;
		}
		if ( cachedScaledPage != null )
		{
			Image img = (Image)cachedScaledPage.get();
			if (img != null)
				img.flush();
			cachedScaledPage = null;
		}
	}

	public Dimension getPreferredSize()
	{
		// For example, zoom 0.5 on 612 x 792 gives 326 x 416 with the margins.
		if (zoom != 1.0)
			return new Dimension((int)(pageSize.getWidth()*zoom)+MARGIN*2,
									(int)(pageSize.getHeight()*zoom)+MARGIN*2);
		else
			return new Dimension(pageSize.width+MARGIN*2, pageSize.height+MARGIN*2);
	}


	/**
	* In order to make this panel "not-zoomable", the JScrollPane's
	* viewport maximum size should be adjusted directly:
	*
	* ((Component) domains.getViewport()).setMaximumSize(
	*    ((Component) domains.getViewport().getView()).getMaximumSize())
	*/
	public Dimension getMaximumSize()
	{
		return getPreferredSize();
	}

    /**
     * Render the page offscreen if necessary and return the page image.
     */
	private Image renderPage()
	{
		// Nothing is drawn until both a document and a page index are set.
		if (doc == null ||   pageIndex == -1)
			return null;

		Image img = null;
		if (cachedPage != null)
			img = (Image)cachedPage.get();
		// render the page into an image if necessary
		if (img == null)
		{
			// print to a graphics associated with the page image
			Rectangle2D r = ((JCPage)doc.getPages().get(pageIndex)).getPageSize();
			// Page size is truncated to whole pixels.
			int w = (int)r.getWidth();
			int h = (int)r.getHeight();
			img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			Graphics g = img.getGraphics();
			g.setColor(paperColor);
			g.fillRect(0, 0, w, h);
			// The printer draws into this image only while it is installed; resetting to null
			// afterwards returns the printer to its fallback graphics.
			printer.installGraphics((Graphics2D)g);
			doc.print(printer, pageIndex, pageIndex);
			printer.installGraphics(null);
			g.dispose();
			cachedPage = new SoftReference(img);
		}
		return img;

	}

    /**
     * Paints the page image, scaled by the zoom factor, inside a border.
     *
     * @param g a Graphics
     */
	public void paintComponent(Graphics g)
	{
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());

		Image img = renderPage();

		int w = pageSize.width;
		int h = pageSize.height;
		if (img != null)
		{
			// A zoom of 0 is treated as 1.
			if (zoom == 1.0 || zoom == 0.0)
			{
				g.drawImage(img, MARGIN, MARGIN, this);
			}
			else
			{
				// Compound assignment truncates, for example 612 * 0.75 gives 459.
				w *= zoom;
				h *= zoom;
				Image scaled = null;
				// The scaled image belongs to the current zoom and page; setZoom, setDocument and
				// setPageIndex clear it.
				if (cachedScaledPage != null)
					scaled = (Image)cachedScaledPage.get();
				if (scaled == null)
				{
					scaled = ImageUtils.scaleImage(img,w, h, true);
					cachedScaledPage = new SoftReference(scaled);
				}
				g.drawImage(scaled, MARGIN, MARGIN, this);
			}
		}		
		g.setColor(Color.black);
		// The border follows the page size scaled by zoom, not the rendered image size.
		g.drawRect(MARGIN, MARGIN, w-1, h-1);
	}

	public void setZoom(double zoom)
	{
		this.zoom = zoom;
		this.cachedScaledPage = null;
	}

	public void setBackground(Color o)
	{
		// Only the paper color for rendering changes, not the panel's own background; a page
		// already cached keeps its old color.
		paperColor = o;
	}

	public void setDocument(JCDocument doc)
	{
		this.doc = doc;
		cachedScaledPage = null;
		cachedPage = null;
	}

	public void setPageIndex(int pageIndex)
	{
		this.pageIndex = pageIndex;
		cachedScaledPage = null;
		cachedPage = null;
		repaint();
	}

	public void setPreferredSize(Dimension size)
	{
		// Sets the page size used for layout and the border.
		this.pageSize = size;
	}

}
