package page.printing;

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

/**
 * Bridges the JClass page renderer to java.awt.print: the job runs on its own PrintRunner thread,
 * which hands each page's Graphics back through setGraphics while the caller's thread waits.
 */
public class PagePrinter extends JCAWTPrinter {
    protected PrintRunner ph;
    private boolean initialized = false;

    public PagePrinter(Frame parent, PageFormat pf) {
        super();

        abort = false;
        firstToPrint = -1;
        lastToPrint = -1;
        this.pageFormat = pf;
        // Must be set before getGraphics is called below; until then getGraphics returns a
        // throwaway Graphics2D11 instead of starting a print job.
        initialized = true;

        // print job canceled by user
        if (!showDialog || (Graphics2D) getGraphics() != null) {

        }
        else {
            // Rethrows a checked Exception without declaring it, so callers of this constructor
            // see it unchecked when the user cancels the dialog.
            throw PagePrinter.<RuntimeException>sneakyThrow(new Exception("User elected not to print"));
        }
    }

    /**
     * Does nothing.
     * @param r the bounding rectangle of the page
     * @param pageNum the index of the page
     */
    @Override
    public void beginPage(Rectangle2D r, int pageNum) {
    }

    /**
     * Sets the abort flag and, if a printer job exists, cancels it.
     */
    public void cancel() {
        // Set first so the polling loop in getGraphics and the waiting print thread both see the
        // abort.
        abort = true;
        if (printerJob != null) {
            // cancel() call returns immediately, so can't depend on that
            // thread to determine when to continue with the print job
            printerJob.cancel();
            // either defunct this thread completely, or wake it up and let
            // it defunct itself
            ph.prepare();
        }
    }

    /**
     * Called by <code>PrintRunner</code> when it's done with print job
     */
    protected synchronized void clearThread() {
        // Nulling graphics makes the next getGraphics call start a fresh PrinterJob thread.
        ph = null;
        graphics = null;
    }

    /**
     * Does nothing.
     */
    public void setup() {
        // Do nothing.
    }

    /**
     * Does nothing; the two-argument form closes the document.
     * @param r the bounding rectangle of the page
     */
    @Override
    public synchronized void closeDocument(Rectangle2D r) {
    }

    public void closeDocument(Rectangle2D r, boolean stopPrinting) {
        super.closeDocument(r);
    }

    /**
     * Does nothing.
     * @param r the bounding rectangle of the page
     */
    @Override
    public void endPage(Rectangle2D r) {
    }

    /**
     * Gets the flag that indicates whether or not a dialog appears
     * before printing.
     * @return boolean value of <code>showDialog</code>
     */
    public boolean getShowDialog() {
        return showDialog;
    }

    /**
     * Gets the graphics of the current print page, starting the print job
     * on a separate thread if it is not running yet.
     * @return the page graphics, or null if the user cancelled the print dialog
     */
    @Override
    public Graphics getGraphics() {
        // Reached when the superclass constructor calls getGraphics before this constructor has
        // set up the page format.
        if (initialized == false)  // Graphics requested before the constructor has finished
        { return new Graphics2D11(null); }

            if (graphics == null) {
              if (printerJob == null) {
                printerJob = PrinterJob.getPrinterJob();
              }
                // Starts from the job's default page so printer-specific settings are kept, then
                // copies only paper and orientation from the given format.
                PageFormat pf = printerJob.defaultPage();
                pf.setPaper(pageFormat.getPaper());
                pf.setOrientation(pageFormat.getOrientation());

                // A new runner per job; cancel and openDocument reach the thread through ph.
                ph = new PrintRunner(this, printerJob);
                printerJob.setPrintable(ph, pf);

                // Null here means the user dismissed the dialog; the constructor turns that into
                // an exception.
                if (showDialog && !printerJob.printDialog()) {
                    return null;
                }
                // Copies chosen in the dialog feed PrintRunner.prepare, which treats zero or less
                // as one.
                setNumCopies(printerJob.getCopies());
                // Printing takes place in new thread and some backward communication
                // depends on that (see cancel())
                Thread cp = new Thread(ph, "PageLayout print thread");
                // printerJob.print blocks until all pages are done, so it runs off the caller's
                // thread.
                cp.start();
                // for now, wake up and check once every tenth of a second
                while (graphics == null && !abort) {
                    try {
                        Thread.currentThread().sleep(100);
                    } catch (Throwable e) {
                    }
                }
            }

        return graphics;
    }

    /**
     * Returns whether scalable images can be printed as scaled objects.
     * @return always false
     */
    public boolean isImageScalable() {
        return false;
    }


    /**
     * Sets up the first page of the print job.
     * @param r The bounding rectangle of the form
     */
    @Override
    public void openDocument(Rectangle2D r) {
        // A null runner means no job exists yet; getGraphics creates one and may show the print
        // dialog.
        if (ph == null) {  //special call to launch
            // print dialog
            getGraphics();
        }
        // prepare wakes the print thread, and this thread then waits until wakeUpMainThread
        // signals that the whole job has finished.
        if (!actuallyPrinting) {
            actuallyPrinting = true;
            synchronized (this) {
                ph.prepare();
                try {
                    wait();  // will be notified by printing thread
                } catch (Throwable ex) {
                }
            }
        }
    }

    public void openDocument(Rectangle2D r, boolean begin) {
        super.openDocument(r);
    }

    /**
     * Prints print job.
     * @param page JCDocument to print
     */
    public void print(JCDocument page) {
        // Unlike openDocument this does not block; the print thread runs on its own after prepare.
        document = page;
        actuallyPrinting = true;
        ph.prepare();
    }

    /**
     * p is a zero-based index into the document's page list, as computed by PrintRunner.
     */
    protected void printPage(JCDocument page, int p) {
        super.beginPage(null, p);
        ((JCPage)page.getPages().get(p)).draw((Graphics2D)getGraphics());
        super.endPage(null);
    }

    public void registerDocument(JCDocument doc) {
        document = doc;
    }

    /**
     * The GUI calls this method to provide information on which pages
     * to include in the print job.
     */
    public void registerFirstLast(int first, int last) {
        // A negative first or -1 last means the whole document; prepare clamps both to the real
        // page count.
        firstToPrint = first;
        lastToPrint = last;
    }

    /**
     * Sets the <code>Graphics</code> instance that is used to
     * receive graphics calls intended for the current page.
     * @param g the current page's Graphics context
     */
    public void setGraphics(Graphics2D g) {
        graphics = g;
    }

    /**
     * Sets flag that indicates whether or not a dialog appears
     * before printing.
     * @param newVal Set this to true if you want
     *      a dialog to appear before a print job is started. Otherwise
     *      set to false, and printing is started without any dialog
     *      appearing to interrupt the user.
     */
    public void setShowDialog(boolean newVal) {
        showDialog = newVal;
    }

    /**
     * Wakes up the threads waiting on this printer now that printing is
     * complete.
     */
    protected synchronized void wakeUpMainThread() {
        // Releases the thread blocked in openDocument once printerJob.print has returned.
        notifyAll();
    }

    // throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic erasure lets a checked Throwable escape as if it were unchecked.
        throw (T) thrown;
    }
}
