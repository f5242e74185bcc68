/*
 * Printable and Runnable that the print thread runs for PageLayoutPrinter: run drives
 * printerJob.print(), and each print callback maps the job's page index to a document page.
 * initRange snapshots copies, collation, order and the first and last page from the owner, then
 * wakes a print call that is waiting for printing to begin. Calls past copies × pages close the
 * document and end the job.
 */
package app.print.layout;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

class PrintRangeTask
  implements Printable, Runnable
{
  PrinterJob printerJob;
  int copies;
  int firstPage;
  int lastPage;
  int pageCount;
  boolean collate;
  boolean reverseOrder;
  int currentPage;
  int totalPrints;
  final PageLayoutPrinter owner;

  PrintRangeTask(PageLayoutPrinter parent, PrinterJob job)
  {
    this.owner = parent;
    printerJob = job;
  }

  public synchronized int print(Graphics g, PageFormat pf, int index)
  {
    boolean endPrint = false;

    // Hands the job's Graphics to the owner on every call, which ends the owner's polling in
    // getGraphics.
    owner.setGraphics((Graphics2D)g);

    try {
      if (!owner.actuallyPrinting)
      {
        // The first call blocks here until initRange notifies; if abort is then set, the job stops
        // at once.
        wait();

        if (owner.abort)
          return 1;
        owner.openDocument(null, true);
      }
    } catch (InterruptedException exception) {
    }
    // map the print index to a document page, honouring copies, collation and reverse order
    if (!reverseOrder)
    {
      // Example: pages 2–4 (pageCount 3) with 2 copies. Collated, index 4 gives 2 + 4 % 3 = 3;
      // uncollated, it gives 2 + 4 / 2 = 4.
      if (copies == 1)
        currentPage = (firstPage + index);
      else if (collate)
        currentPage = (firstPage + index % pageCount);
      else
        currentPage = (firstPage + index / copies);
    }
    else if (copies == 1)
      currentPage = (lastPage - index);
    else if (collate)
      currentPage = (lastPage - index % pageCount);
    else {
      currentPage = (lastPage - index / copies);
    }
    // totalPrints is pageCount × copies, so index 6 in that example closes the document and
    // returns 1 (NO_SUCH_PAGE).
    if (index < totalPrints)
      owner.printPage(owner.document, currentPage);
    else
    {
      endPrint = true;

      owner.actuallyPrinting = false;
      owner.closeDocument(null,true);
    }
    return endPrint ? 1 : 0;
  }

  public void run()
  {
    try
    {
      printerJob.print();

      owner.clearThread();
    }
    catch (PrinterException e) {
      e.printStackTrace();
    }
    finally
    {
      owner.wakeUpMainThread();
    }
  }

  /**
   * Clamps the range to the document and treats copies of 0 or less as 1. On a 5-page document,
   * first -1 and last -1 give pages 0–4, while first 7 and last 3 give 3–3.
   */
  public synchronized void initRange()
  {
    copies = owner.getNumCopies();
    if (copies <= 0)
      copies = 1;
    collate = owner.getCollate();
    reverseOrder = owner.getReverseOrder();
    firstPage = owner.firstToPrint;
    lastPage = owner.lastToPrint;
    pageCount = owner.document.getPages().size();

    if (firstPage < 0)
      firstPage = 0;
    if ((lastPage == -1) || (lastPage >= pageCount))
      lastPage = (pageCount - 1);
    if (firstPage > lastPage)
      firstPage = lastPage;
    pageCount = (lastPage - firstPage + 1);
    totalPrints = (pageCount * copies);
    currentPage = -1;
    notifyAll();
  }
}
