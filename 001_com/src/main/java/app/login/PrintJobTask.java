/*
 * Prints the dialog's print panel in two steps. run creates a printer bound to the dialog's page
 * format: a page layout printer on macOS and a print job printer elsewhere. runSwingUpdate then
 * prepares the document, prints it and closes the dialog.
 */
package app.login;

import com.klg.jclass.page.JCDocument;
import com.klg.jclass.page.JCPrinter;
import com.dorritix.ui.SwingUpdateTask;
import com.dorritix.utils.SystemUtils;
import com.dorritix.utils.UVCLogger;
import app.print.layout.PageLayoutPrinter;
import app.print.layout.PrintJobPrinter;

class PrintJobTask implements SwingUpdateTask {

    final PrintPreviewDialog owner;
    private boolean ready;
    private JCPrinter printer;

    PrintJobTask(PrintPreviewDialog owner) {
        this.owner = owner;
        this.ready = false;
    }

    public void run() {

        try {
            if (SystemUtils.isMacOs()) {
                printer = new PageLayoutPrinter(owner, owner.pageFormat);
            } else {
                printer = new PrintJobPrinter(owner, owner.pageFormat);
            }
        } catch (Throwable th) {
            UVCLogger.logException(th, null, true);
            return;
        }

        ready = true;
    }

    public void runSwingUpdate() {
        // Skips printing when run failed or never finished, since ready is only set after the
        // printer was created.
        if (!ready || printer == null)
            return;

        owner.document = (JCDocument) owner.printPanel.prepareDocument(printer, owner.pageFormat, 1);
        owner.document.print(printer);
        owner.doClose(false);
    }
}
