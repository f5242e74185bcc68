package page.printing;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

/*
 * Printable that runs the print job on its own thread.
 */
class PrintRunner implements Printable, Runnable {
  // Keep local record of these variables in case user changes them
  // from outside class after print call commences and midway through print job
  PrinterJob     printerJob;
  /**
   * Values are copied in prepare so that changes made on the printer mid-job do not change the
   * running job.
   */
  int copies; // Number of copies
  int firstPage, lastPage, pageCount; // Page range
  boolean collate, reverseOrder;
  int currentPage, totalSheets;
  final PagePrinter owner;

  PrintRunner(PagePrinter owner, PrinterJob obj) {
    this.owner = owner;
    printerJob = obj;
  }

  /**
   * Prints the page with the given index, waiting for the job to be
   * prepared first if printing has not started yet.
   * @param g graphics of the page
   * @param pf format of the page
   * @param pageIndex index of the sheet being printed
   * @return <code>PAGE_EXISTS</code> or <code>NO_SUCH_PAGE</code>
   */
  public synchronized int print(Graphics g, PageFormat pf, int pageIndex) {
    // Runs on the print thread; the first call blocks until the owner calls prepare.
    int status = Printable.PAGE_EXISTS;
    owner.setGraphics((Graphics2D) g);

    try {
      if (!owner.actuallyPrinting) {
        // Woken by prepare's notifyAll once the range and copies are set.
        wait(); // waiting until doc.open() takes page format info
        if (owner.abort) {
          return Printable.NO_SUCH_PAGE; // quit!
        }
        owner.openDocument(null, true);  // true == from handler
      }
    } catch (java.lang.InterruptedException pie) {
    }

    if (!reverseOrder) {
      if (copies == 1) {
        // Maps the sheet index to a document page. Example with pages 2..4 and 2 copies: collated
        // sheets 0..5 give 2,3,4,2,3,4; uncollated give 2,2,3,3,4,4.
        currentPage = firstPage + pageIndex;
      }
      else if (collate) {
        currentPage = firstPage + pageIndex % pageCount;
      }
      else {
        currentPage = firstPage + pageIndex / copies;
      }
    }
    else { // reverse
      if (copies == 1) {
        currentPage = lastPage - pageIndex;
      }
      else if (collate) {
        currentPage = lastPage - pageIndex % pageCount;
      }
      else {
        currentPage = lastPage - pageIndex / copies;
      }
    }


    // totalSheets is pageCount * copies; the first index past it ends the job and resets
    // actuallyPrinting.
    if (pageIndex < totalSheets) {
      owner.printPage(owner.document, currentPage);
    }
    else {
      status = Printable.NO_SUCH_PAGE;
      owner.actuallyPrinting = false;
      owner.closeDocument( (Rectangle2D) null, true);
    }

    return (status == Printable.NO_SUCH_PAGE) ? Printable.NO_SUCH_PAGE :
        Printable.PAGE_EXISTS;
  }

  public void run() {
    try {
      printerJob.print();
      owner.clearThread();
    } catch (java.awt.print.PrinterException pe) {
       pe.printStackTrace();
    } finally {
      owner.wakeUpMainThread();
    }
  }

  /**
   * Prepares for print job and sets all applicable bookkeeping variables,
   * then wakes up the waiting print thread.
   */
  public synchronized void prepare() {
    // Zero or negative copy counts are treated as one.
    copies = owner.getNumCopies();
    if (copies <= 0) {
      copies = 1;
    }
    collate = owner.getCollate();
    reverseOrder = owner.getReverseOrder();

    // Page range defaults to entire document
    firstPage = owner.firstToPrint;
    lastPage = owner.lastToPrint;

    // Needs a registered document; this throws if none was set.
    pageCount = owner.document.getPages().size();

    // if user hasn't set number of pages, or wants default range,
    // keep local default range rather than registered values, which
    // are set only when the user indicates set or range has changed
    if (firstPage < 0) {
      firstPage = 0;
    }

    // Example: with 10 pages, a last of -1 or 15 becomes 9; a first of -1 becomes 0.
    if (lastPage == -1 || lastPage >= pageCount) {
      lastPage = pageCount - 1; // Actual pg num. not count, so -1
    }

    // in case error by -particular- user setting...
    if (firstPage > lastPage) {
      firstPage = lastPage;
    }

    // pageCount now holds the size of the range, not the document size, so the page mapping in
    // print wraps within the range.
    pageCount = (lastPage - firstPage) + 1;
    totalSheets = pageCount * copies;
    currentPage = -1;

    notifyAll();
  }
}
