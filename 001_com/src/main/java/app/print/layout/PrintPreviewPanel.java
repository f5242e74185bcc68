/*
 * Component that draws one page of a Printable onto itself, using a page format whose paper and
 * imageable area both equal the given size. The constructor packs it into a JFrame that is never
 * shown, which gives it a real width and height. renderToBuffer draws the page into an off-screen
 * ARGB image, and paintComponent draws it on screen.
 */
package app.print.layout;

import com.dorritix.utils.UVCLogger;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;

import javax.swing.JComponent;
import javax.swing.JFrame;

public class PrintPreviewPanel extends JComponent
{
  private final Printable printable;
  private final PageFormat pageFormat;
  private final int pageIndex;

  public PrintPreviewPanel(Printable printable, Dimension size, int pageIndex)
  {
    this.printable = printable;
    this.pageIndex = pageIndex;
    pageFormat = new PageFormat();
    Paper paper = new Paper();
    paper.setImageableArea(0.0D, 0.0D, size.width, size.height);
    paper.setSize(size.width, size.height);
    pageFormat.setPaper(paper);

    // Double buffering is off, so paintComponent draws straight onto the Graphics it is given.
    setDoubleBuffered(false);

    setPreferredSize(size);

    JFrame xFrame = new JFrame();
    xFrame.getContentPane().add(this);
    xFrame.pack();
  }

  public boolean renderToBuffer()
  {
    BufferedImage bufImg = new BufferedImage(getWidth(), getHeight(), 3);
    Graphics2D g2 = bufImg.createGraphics();

    boolean pageExists = false;
    try
    {
      // A Printable returns 0 (PAGE_EXISTS) when the index names a page; a thrown error is logged
      // and leaves pageExists false.
      pageExists = printable.print(g2, pageFormat, pageIndex) == 0;
    }
    catch (Throwable e)
    {
    	UVCLogger.logException(e, null, true);
    }
    g2.dispose();

    return !pageExists;
  }

  public void paintComponent(Graphics g)
  {
    try
    {
      printable.print(g, pageFormat, pageIndex);
    }
    catch (Throwable e) {
		UVCLogger.logException(e, null, true);
	}
  }
}
