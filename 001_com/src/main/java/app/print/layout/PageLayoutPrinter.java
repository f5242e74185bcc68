/*
 * Printer for JClass page documents that feeds pages to a java.awt.print PrinterJob running on its
 * own thread. getGraphics makes a PrintRangeTask the job's Printable, starts the print thread, and
 * polls until that thread hands back the printer Graphics through setGraphics. openDocument then
 * waits on this object until the task's run ends and calls wakeUpMainThread. Meanwhile the task
 * calls back into printPage for each page. Setting abort through cancel stops the polling and is
 * checked by the task.
 */
package app.print.layout;

import com.klg.jclass.page.JCDocument;
import com.klg.jclass.page.JCPage;
import com.klg.jclass.page.awt.Graphics2D11;
import com.klg.jclass.page.awt.JCAWTPrinter;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;

public class PageLayoutPrinter extends JCAWTPrinter
{
  protected PrintRangeTask pageRunner;
  private boolean started = false;

  /**
   * When showDialog is set, getGraphics runs here so the print dialog appears at construction. A
   * null result means the dialog was dismissed and becomes an exception, which rethrow passes on
   * unchecked.
   */
  public PageLayoutPrinter(Frame appFrame, PageFormat pageFormat)
  {
    try {
    abort = false;
    firstToPrint = -1;
    lastToPrint = -1;

    this.pageFormat = pageFormat;
    started = true;

    Graphics2D graphics = null;

    if (showDialog)
      graphics = (Graphics2D)getGraphics();

    if (showDialog)
    {
      if (graphics != null)
        ;
      else
        throw new Exception("User elected not to print"); 
    }
  } catch (Throwable exception) {
    throw rethrow(exception);
  }
  }

  public void beginPage(Rectangle2D r, int index)
  {
  }

  /**
   * Cancels the running job and calls initRange, whose notifyAll releases a task blocked in its
   * wait.
   */
  public void cancel()
  {
    abort = true;
    if (printerJob != null)
    {
      printerJob.cancel();
      pageRunner.initRange();
    }
  }

  /**
   * Called from the print thread after printerJob.print() returns; it drops the task and the
   * graphics, so a later getGraphics starts a new job on the same PrinterJob.
   */
  protected synchronized void clearThread()
  {
    pageRunner = null;
    graphics = null;
  }

  public void setup()
  {
  }

  public synchronized void closeDocument(Rectangle2D r)
  {
  }

  public void closeDocument(Rectangle2D r, boolean awtThread)
  {
    super.closeDocument(r);
  }

  public void endPage(Rectangle2D r)
  {
  }

  public boolean getShowDialog()
  {
    return showDialog;
  }

  public Graphics getGraphics()
  {
    // Before the constructor sets started, this returns a graphics wrapper built around null.
    if (!started)
      return new Graphics2D11((Graphics2D)null);
    if (graphics == null)
    {
      PageFormat pgFormat = null;

      if (printerJob == null)
      {
        printerJob = PrinterJob.getPrinterJob();
        pgFormat = printerJob.defaultPage();
      }
      else
        pgFormat = printerJob.defaultPage();
      // Paper and orientation come from the caller's page format, laid over the job's default
      // page.
      pgFormat.setPaper(pageFormat.getPaper());
      pgFormat.setOrientation(pageFormat.getOrientation());

      pageRunner = new PrintRangeTask(this,printerJob);
      printerJob.setPrintable(pageRunner, pgFormat);

      // Returns null when the user dismisses the print dialog, before any thread is started.
      if ((showDialog) && (!printerJob.printDialog()))
        return null;

      setNumCopies(printerJob.getCopies());

      new Thread(pageRunner, "PageLayout print thread").start();

      // wait until the print thread has handed over its graphics
      while ((graphics == null) && (!abort))
      {
        try
        {
          // The loop checks every 100 ms; if cancel sets abort first, the loop ends and graphics
          // may still be null.
          Thread.currentThread().sleep(100L);
        }
        catch (Throwable e) {}
      }
    }
    return graphics;
  }

  public boolean isImageScalable()
  {
    return false;
  }

  /**
   * Ensures a job exists, then, only when not already printing, sets actuallyPrinting and
   * recomputes the range, which releases the task's wait. It then blocks until the print thread
   * calls wakeUpMainThread.
   */
  public void openDocument(Rectangle2D r)
  {
    if (pageRunner == null)
      getGraphics();
    if (!actuallyPrinting)
    {
      actuallyPrinting = true;

      synchronized (this)
      {
        pageRunner.initRange();

        try { 
          wait();
        } catch (Throwable exception) {
        }
      }
    }
  }

  public void openDocument(Rectangle2D r, boolean awtThread)
  {
    super.openDocument(r);
  }

  /**
   * Unlike openDocument this starts printing without blocking, and pageRunner must already exist.
   */
  public void print(JCDocument doc) {
    document = doc;
    actuallyPrinting = true;
    pageRunner.initRange();
  }

  protected void printPage(JCDocument doc, int pageNum) {
    super.beginPage(null, pageNum);
    ((JCPage)doc.getPages().get(pageNum)).draw((Graphics2D)getGraphics());
    super.endPage(null);
  }

  public void registerDocument(JCDocument doc)
  {
    document = doc;
  }

  public void registerFirstLast(int first, int last)
  {
    firstToPrint = first;
    lastToPrint = last;
  }

  public void setGraphics(Graphics2D g)
  {
    graphics = g;
  }

  public void setShowDialog(boolean flag)
  {
    showDialog = flag;
  }

  protected synchronized void wakeUpMainThread()
  {
    notifyAll();
  }
  
    /**
     * Casting through a type variable lets any Throwable, checked or not, be rethrown without
     * being declared; the RuntimeException return type only lets callers write throw rethrow(e).
     */
    private static <T extends Throwable>  RuntimeException rethrow(Throwable t) throws T
{
    T _t = (T)t;
    throw _t;
}
}
