/*
 * Prints a document-mode preview in two steps. run creates a printer for the owner's page format,
 * and runSwingUpdate then has the owner's document print to it. If creating the printer throws,
 * ready stays false and the second step does nothing.
 */
package app.login;

import page.printing.PagePrinter;
import page.printing.PrintJobPrinter;
import com.klg.jclass.page.JCPrinter;
import com.dorritix.richtext.SwingTask;
import com.dorritix.utils.SystemUtils;
import com.dorritix.utils.UVCLogger;

class PrintJobTask implements SwingTask {

	private JCPrinter printer;
   private boolean ready;
	final PrintPreviewDialog owner;
	
	PrintJobTask(PrintPreviewDialog owner) {
		this.owner = owner;
      this.ready = false;
	}
	
	public void run() {
      try {
         // On macOS a PagePrinter is used; on every other system a PrintJobPrinter is used.
         if (SystemUtils.isMac()) {
            printer = new PagePrinter(owner, owner.pageFormat);
         } else {
            printer = new PrintJobPrinter(owner, owner.pageFormat);
         }
      } catch (Throwable t) {
         UVCLogger.logException(t, null, true);
         return;
      }
      ready = true;
	}

	public void runSwingUpdate() {
      if (!ready || printer == null)
         return;
		owner.document.print(printer);
	}

}
