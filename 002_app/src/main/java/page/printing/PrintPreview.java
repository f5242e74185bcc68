package page.printing;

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

/**
 * Renders one page of a Printable onto a component or an offscreen image at a given size.
 */
public class PrintPreview extends JComponent {
  private Printable printable;
  private PageFormat pageFormat;
  private int pageIndex;

  /**
   * Create a new print preview page for the specified page.
   * @param printable  The object to be printed.
   * @param dim  The dimension specifying the size of the page.
   * @param pageIndex  The index of the page to be printed.
   */
  public PrintPreview(Printable printable, Dimension dim, int pageIndex) {
    this.printable = printable;
    this.pageIndex = pageIndex;

    // Create the PageFormat object of the specified size.
    pageFormat = new PageFormat();
    Paper paper = new Paper();
    // Imageable area spans the whole paper, so the page is drawn with no margins.
    paper.setImageableArea(0, 0, dim.width, dim.height);
    paper.setSize(dim.width, dim.height);
    pageFormat.setPaper(paper);

    setDoubleBuffered(false);
    setPreferredSize(dim);

    // Add this PrintPreview component to a JFrame
    JFrame frame = new JFrame();
    frame.getContentPane().add(this);
    frame.pack();
  }

  /**
   * Print the page to an offscreen BufferedImage.
   * @return true if the page does not exist or printing failed.
   */
  public boolean printOffscreen() {
    boolean printedToImage = false;
    BufferedImage offscreen = new BufferedImage(getWidth(), getHeight(),
        BufferedImage.TYPE_INT_ARGB_PRE);
    Graphics2D g = offscreen.createGraphics();
    try {
      printedToImage = (printable.print(g, pageFormat, pageIndex) ==
                        Printable.PAGE_EXISTS);
    }
    catch (Throwable e) {
      UVCLogger.logException(e, null, true);
    }
    g.dispose();
    // Inverted result: true when the page is missing or print threw.
    return !printedToImage;
  }

  /**
   * Print this page to this PrintPreview component.
   * @param g  The graphics context to be used
   */
  @Override
  public void paintComponent(Graphics g) {
    try {
      printable.print(g, pageFormat, pageIndex);
    }
    catch (Throwable e) {
      UVCLogger.logException(e, null, true);
    }
  }
}
