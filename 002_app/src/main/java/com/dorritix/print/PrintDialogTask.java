package com.dorritix.print;

import com.dorritix.richtext.SwingTask;
import com.dorritix.utils.UVCLogger;

import java.awt.print.Printable;
import java.awt.print.PrinterJob;

/**
 * Shows the print dialog of a PrinterJob and, if the user confirms it, 
 * prints the given Printable.  Printing errors are logged.
 */
class PrintDialogTask implements SwingTask {
	/**
	 * Set only by run, so runSwingUpdate prints nothing unless the dialog was accepted.
	 */
	private boolean confirmed;
	final PrinterJob printerJob;
	final Printable printable;
	
	/**Print a printable job via a print dialog
	 * 
	 */
	PrintDialogTask(
		final PrinterJob printJob,
		final Printable printable
		)
    {
		this.printerJob = printJob;
		this.printable = printable;
		this.confirmed = false;
    }
	/** shows the modal print dialog and remembers whether it was confirmed
	 * 
	 */
	public void run() {
		if(printerJob.printDialog()) {
			confirmed = true;
		}
	}
	/** prints the document if the dialog was confirmed
	 * 
	 */
	public void runSwingUpdate() {
		if(!confirmed) return;
		printerJob.setPrintable(printable);
		// Catches Throwable so any printing failure, including Errors, is logged instead of
		// propagated.
		try {
			printerJob.print();
		} catch (Throwable e1) {
			UVCLogger.logException(e1, "Error Printing Document", true);
		}
	}
}
