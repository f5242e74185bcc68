package com.dorritix.gui;

import com.dorritix.ui.SwingUpdateTask;
import com.dorritix.utils.UVCLogger;

import java.awt.print.Printable;
import java.awt.print.PrinterJob;

// class used to display the print dialog and then print the document if the user confirms.
final class PrintJobRunner implements SwingUpdateTask {
	private boolean confirmed;
	final PrinterJob job;
	final Printable printable;
	PrintJobRunner(PrinterJob job, Printable printable) { 
		this.job = job; 
		this.printable = printable;
		this.confirmed = false; 
	}
	
	@Override
	public void run() {
		// Only a confirmed dialog lets the later update step print.
		if(job.printDialog()) {
			// user has confirmed printing, start printing process
			confirmed = true;
		}
	}
	
	@Override
	public void runSwingUpdate() {
		// Relies on run() having completed before this step.
		if(!confirmed) return; // job was cancelled. Skip printing.
		job.setPrintable(printable);
		try {
			job.print(); 
		} catch(Throwable t) {
			UVCLogger.logException(t, "Error Printing Document", true);
		}
	}
}
