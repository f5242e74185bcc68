package app.login;

import com.klg.jclass.page.JCDocument;
import com.klg.jclass.page.JCPrinter;
import com.dorritix.module.AbstractPrintPanel;
import com.dorritix.ui.FileChooserFacade;
import com.dorritix.ui.OptionDialogPane;
import com.dorritix.ui.SwingUpdateRunner;
import com.dorritix.ui.SwingUpdateTask;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.SystemUtils;
import com.dorritix.utils.UVCLogger;

import app.ui.ExtensionFileFilter;
import app.print.layout.BufferPrinter;
import app.print.layout.HtmlPrinter;
import app.print.layout.PageLayoutPrinter;
import app.print.layout.PdfPrinter;
import app.print.layout.PrintJobPrinter;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

// This class encapsulates all of the job steps required to create a JCDocument
// and send it to a printer. Some of the steps are performed by the Swing event
// thread through SwingUpdateRunner, and some are done by a separate job thread.
// Format codes: 0 = screen, 1 = printer, 2 = HTML, 3 = PDF.
class PrintTask implements SwingUpdateTask, ActionListener {

    private boolean ready;
    private final AbstractPrintPanel panel;
    private final int format;
    private JCPrinter printer;
    private JCDocument document;

    private Printable printable;
    private PrinterJob printerJob;

    private FileOutputStream outputStream;
    private String outputDir;
    private PageFormat pageFormat;
    final PrintDialog dialog;

    /**
     * Format uses the codes 0 to 3 as returned by getSelectedFormat. ready stays false until a
     * document or printable has been prepared.
     */
    PrintTask(PrintDialog printDialog, AbstractPrintPanel panel, int format) {
        dialog = printDialog;
        ready = false;
        this.panel = panel;
        this.format = format;
    }

    // Ask for an output file for HTML/PDF, otherwise start the job thread.
    void start() {
        // File formats open a file chooser first. The job starts from actionPerformed only when a
        // file is approved; cancelling leaves the dialog open.
        if (format == 2 || format == 3) {
            FileChooserFacade fileChooser = FileChooserFacade.getInstance(dialog.owner, false);
            ExtensionFileFilter filter;
            if (dialog.htmlButton.isSelected()) {
                filter = new ExtensionFileFilter(".html", LocaleUtils.getString("HTML_Files"));
            } else {
                filter = new ExtensionFileFilter(".pdf", LocaleUtils.getString("PDF_Files"));
            }
            fileChooser.addChoosableFileFilter(filter);
            fileChooser.setFileFilter(filter);
            fileChooser.addActionListener(this);
            fileChooser.showUVCSaveDialog(dialog.getRootPane(), true);
        } else {
            dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // SwingUpdateRunner runs run() on a job thread and then runSwingUpdate() on the Swing
            // event thread.
            new SwingUpdateRunner(true, this);
        }
    }

    // This runs in the context of the job thread, and not the Swing event
    // thread. It should not update Swing components outside of the swing event
    // thread.
    @Override
    public void run() {
        // Runs off the event thread, so any failure here must only leave ready false.
        // runSwingUpdate then resets the cursor.
        if (panel.isUsingNativePrint()) {
            printNative();
        } else {
            printWithJc();
        }
    }

    // Create the native Java Printable
    private void printNative() {
        printerJob = PrinterJob.getPrinterJob();
        pageFormat = new PageFormat();
        panel.setupPageFormat(pageFormat);

        // On this path the panel must return a Printable. The JClass path expects a JCDocument
        // from the same call.
        printable = (Printable) panel.prepareDocument(printerJob, pageFormat, format);

        // For screen output nothing is sent to printerJob. The preview dialog receives the
        // printable instead.
        if (format == 0) {
            // Force a dummy print to calculate sizes and fonts
            // when the page count is not yet known.
            boolean needDummyPrint = (printable instanceof Pageable)
                    && ((Pageable) printable).getNumberOfPages() == Pageable.UNKNOWN_NUMBER_OF_PAGES;
            // Renders page 0 onto a 5x5 image only so the printable can lay itself out. Failures
            // are logged and do not stop the preview.
            if (needDummyPrint) {
                try {
                    BufferedImage image = new BufferedImage(5, 5, BufferedImage.TYPE_INT_ARGB);
                    Graphics g = image.getGraphics();
                    printable.print(g, pageFormat, 0);
                    g.dispose();
                } catch (Throwable t) {
                    UVCLogger.logException(t, null, true);
                }
            }
        } else {
            // When setPageable applies it replaces this Printable, so setPrintable is the fallback
            // for an unknown page count.
            printerJob.setPrintable(printable, pageFormat);
            // setPageable is used only when the page count is known. Otherwise printerJob keeps
            // the single Printable.
            if (printable instanceof Pageable
                    && ((Pageable) printable).getNumberOfPages() != Pageable.UNKNOWN_NUMBER_OF_PAGES) {
                printerJob.setPageable((Pageable) printable);
            }
        }
        // ready is set even when the dummy print failed, so the preview still opens.
        ready = true;
    }

    // Create the JCDocument object.
    private void printWithJc() {
        try {
            // Create the appropriate type of printer based on the user's
            // output format selection.
            pageFormat = new PageFormat();
            panel.setupPageFormat(pageFormat);

            // Formats 2 and 3 rely on outputStream, which actionPerformed opened before this
            // thread started. Any other format code falls through to PDF.
            if (format == 0) {
                // The buffer printer only feeds the screen preview; nothing reaches a device.
                printer = new BufferPrinter();
            } else if (format == 1) {
                // Only PrintJobPrinter has a pending job that cleanup ends with endJob.
                if (SystemUtils.isMacOs()) {
                    printer = new PageLayoutPrinter(OptionDialogPane.getFrameForComponent(dialog.owner), pageFormat);
                } else {
                    printer = new PrintJobPrinter(OptionDialogPane.getFrameForComponent(dialog.owner), pageFormat);
                }
            } else if (format == 2) {
                printer = new HtmlPrinter(outputStream);
                ((HtmlPrinter) printer).setImageDirectory(outputDir);
            } else {
                printer = new PdfPrinter(outputStream);
            }

            // Create the JCDocument object with the suggested Printable
            // and the format with the information from the panel.
            if (printer != null) {
                // A null document means the panel declined to produce output. cleanup then closes
                // the output file.
                document = (JCDocument) panel.prepareDocument(printer, pageFormat, format);
                if (document != null) {
                    ready = true;
                } else {
                    cleanup();
                }
            }
        } catch (Throwable t) {
            UVCLogger.logException(t, null, true);
            cleanup();
        }
    }

    // This runs in the context of the Swing event thread.
    @Override
    public void runSwingUpdate() {
        // If exceptions occurred, clean up and return.
        if (!ready) {
            dialog.setCursor(null);
            return;
        }
        try {
            // Let the panel apply its settings.
            panel.doOk(true);

            // printer is non-null only on the JClass path. On the native path only format 1 prints
            // here; screen output goes to preview.
            if (printer != null) {

                // Make sure that the page selected by the user is within
                // the range of pages in the printed document.
                if (printer.getOutputPageStart() >= document.getPageCount()) {
                    // The start is a zero-based page index. For example, a start of 5 on a 3-page
                    // document becomes 2, the last page.
                    printer.setOutputPageStart(document.getPageCount() - 1);
                }

                // Time to print
                document.print();
            } else if (format == 1 && printerJob != null) {
                // Verify that the PrintService has been assigned before printing.
                if (SystemUtils.isWindowsOs() && printerJob.getPrintService() == null) {
                    dialog.setCursor(null);
                    UVCLogger.log(UVCLogger.WARNING_LEVEL, "getPrintService returned NULL!");
                    OptionDialogPane.showDialogSimple(dialog, LocaleUtils.getString("PrintServiceFailed"), LocaleUtils.getString("Error"), 0, true);
                    return;
                }

                // Cancelling the system print dialog keeps the print dialog open.
                if (!printerJob.printDialog()) {
                    dialog.setCursor(null);
                    //PrintDialog has been cancelled
                    return;
                }
                printerJob.print();
            }
        } catch (Throwable t) {
            UVCLogger.logException(t, null, true);
            // The dialog has not yet been made cancelable, so cleanup also ends a pending
            // PrintJobPrinter job here.
            cleanup();
            // if there was an error clear the cursor and return to the dialog
            dialog.setCursor(null);
            return;
        }

        // Setting cancelable before closing means the later cleanup skips endJob, because the job
        // has already printed.
        dialog.setCancelable(true);
        dialog.close();

        // If screen preview is selected, show the preview dialog.
        // Otherwise close the outputStream and clean up.
        if (format == 0) {
            PrintPreviewDialog previewDialog;
            // document is set only on the JClass path. The native path previews the printable.
            if (document != null) {
                // The preview's owner frame comes from dialog.owner, because the print dialog has
                // already been closed.
                previewDialog = new PrintPreviewDialog(OptionDialogPane.getFrameForComponent(dialog.owner), panel, document, pageFormat);
            } else {
                previewDialog = new PrintPreviewDialog(OptionDialogPane.getFrameForComponent(dialog.owner), panel, printable, pageFormat);
            }
            previewDialog.setVisible(true);
        } else {
            cleanup();
        }
    }

    // Close the output stream and release the printer.
    private void cleanup() {
        // Closing the stream is safe to repeat, since the field is nulled afterwards.
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                // A failed close is only printed. The stream is still dropped below.
                System.out.println(e);
            }
            outputStream = null;
        }

        // End the pending job of a PrintJobPrinter while the dialog
        // is not cancelable.
        if (!dialog.isCancelable() && printer != null && printer instanceof PrintJobPrinter) {
            ((PrintJobPrinter) printer).endJob();
        }
        // With printer null, a second cleanup neither closes a stream nor ends a job again.
        printer = null;
    }

    // This method is used when the user has completed the file choice dialog
    // used for selecting an output file for HTML or PDF printing.
    @Override
    public void actionPerformed(ActionEvent evt) {
        // Only the approve command starts a job; every other command is ignored.
        if (evt.getActionCommand().equals("ApproveSelection")) {

            File file = ((FileChooserFacade) evt.getSource()).getSelectedFile();

            // A name without a dot that does not already exist gets the extension of the selected
            // format. For example, "report" becomes "report.html".
            if (file.exists() || file.getName().indexOf('.') != -1) {
                // File is OK as is.
            } else // The user has not yet put an extension on the file,
            // so provide one.
            {
                if (dialog.htmlButton.isSelected()) {
                    file = new File(file.getPath() + ".html");
                } else {
                    file = new File(file.getPath() + ".pdf");
                }
            }

            // Attempt to create the output file stream.
            try {
                // FileOutputStream empties an existing file at once, before the document has been
                // produced.
                outputStream = new FileOutputStream(file);
                // HtmlPrinter receives this directory through setImageDirectory. getParent can be null
                // for a bare file name.
                outputDir = file.getParent();
                // Set the cursor as a wait cursor while the document is generating
                dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                // The job starts only after the stream is open, since printWithJc passes it to the
                // HTML or PDF printer.
                new SwingUpdateRunner(true, this);
            } catch (Throwable t) {
                // If the file cannot be opened, no job starts and outputStream stays null.
                UVCLogger.logException(t, "PrindDialog: " + evt, false);
                OptionDialogPane.showDialogSimple(dialog, LocaleUtils.getString("FailedToSaveFile"), LocaleUtils.getString("Error"), 0, true);
            }
        }
    }
}
