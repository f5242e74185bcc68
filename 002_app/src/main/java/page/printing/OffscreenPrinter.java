/*
 * Lets a caller draw a document into graphics it supplies, as PagePreviewPanel does around each
 * page print. When none is installed, getGraphics returns a lazily made graphics from a small
 * image, which is kept until releaseGraphics disposes it.
 */
package page.printing;

import com.klg.jclass.page.JCPrinter;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

public class OffscreenPrinter extends JCPrinter {

	/** Fallback graphics used while no print graphics are installed. */
	private Graphics offscreenGraphics;

	public OffscreenPrinter ()
	{
		offscreenGraphics = null;
	}

	public void beginPage(Rectangle2D p, int pId )
	{
		super.beginPage(p, pId);
	}

	public void closeDocument(Rectangle2D rect)
	{
		super.closeDocument(rect);
	}


	public void releaseGraphics()
	{
		if (offscreenGraphics != null)
			offscreenGraphics.dispose();
		offscreenGraphics = null;
	}

	public void endPage(Rectangle2D p)
	{
		super.endPage(p);
	}


	public Graphics getGraphics()
	{
		// return the offscreen graphics if there's no print graphics
		if (graphics == null && offscreenGraphics == null)
		{
			// The image itself is not kept, so a 5 by 5 target is enough to hand out a working
			// Graphics.
			int width = 5, height = 5;

      offscreenGraphics = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB).getGraphics();
		}
		if (graphics == null)
			return offscreenGraphics;
			
		return graphics;
	}


	public boolean isImageScalable()
	{
		return false;
	}

	public void openDocument(Rectangle2D p)
	{
		super.openDocument(p);
	}
	
	public void setup ()
	{
	}

	protected void installGraphics(Graphics2D g)
	{
		// Passing null makes getGraphics fall back to the offscreen graphics again.
		graphics = g;
	}
}
