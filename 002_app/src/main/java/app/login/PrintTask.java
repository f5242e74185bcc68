/*
 * Carries out one print request from PrintDialog. start asks for and opens a target file for HTML
 * or PDF output, then hands the task to a TaskThread. run builds the document either through
 * java.awt.print or through a JClass page printer chosen by output type, and runSwingUpdate then
 * prints or shows a preview and closes the dialog. The printed flag carries run's outcome into
 * runSwingUpdate, and cleanup closes the file stream and ends a print job that was not completed.
 */
package app.login;

import com.klg.jclass.page.JCDocument;
import com.klg.jclass.page.JCPrinter;
import com.dorritix.richtext.DialogUtils;
import com.dorritix.richtext.SwingTask;
import com.dorritix.richtext.TaskThread;
import com.dorritix.module.AbstractPrintPanel;
import com.dorritix.utils.SystemUtils;
import com.dorritix.utils.UVCLogger;

import app.ui.ExtensionFileFilter;
import page.printing.HtmlPrinter;
import page.printing.OffscreenPrinter;
import page.printing.PagePrinter;
import page.printing.PdfPrinter;
import page.printing.PrintJobPrinter;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JFileChooser;

class PrintTask
  implements SwingTask
{
  /**
   * Set by run only when a document or printable was produced; runSwingUpdate does nothing but
   * reset the cursor while it is false.
   */
  private boolean                        printed;
  private AbstractPrintPanel             printPanel;
  private int                            outputType;

  private JCPrinter                      jcPrinter;
  private JCDocument                     jcDocument;

  private Printable                      printable;
  private PrinterJob                     printerJob;
  /**
   * Opened only for output types 2 and 3; outputDir holds the chosen file's parent directory for
   * the HTML printer.
   */
  private FileOutputStream               outputStream;
  private String                         outputDir;
  private PageFormat                     pageFormat;

  final PrintDialog dialog;

  PrintTask (PrintDialog dialog, AbstractPrintPanel printPanel, int type)
  {
    this.dialog = dialog;
    this.printed = false;
    this.printPanel = printPanel;
    this.outputType = type;
  }

  /**
   * Screen and printer output skip the file chooser; the filter and extension follow the dialog's
   * HTML button rather than outputType.
   */
  void start()
  {
    // 2 = HTML file, 3 = PDF file
    if (    outputType != 2
         && outputType != 3 )
    {
      //
      // Do nothing
      //
    }
    else  // Get an output stream
    {
      JFileChooser       fc = new JFileChooser();
      File               file;
      ExtensionFileFilter filter;

      if (dialog.htmlButton.isSelected())
        filter = new ExtensionFileFilter (".html",
                      dialog.resourceBundle.getString ("HTML_Files"));
      else
        filter = new ExtensionFileFilter (".pdf",
                      dialog.resourceBundle.getString ("PDF_Files"));

      fc.addChoosableFileFilter (filter);
      fc.setFileFilter (filter);
      int retVal = fc.showSaveDialog (dialog);
      // Cancelling the chooser returns before the wait cursor is set or any thread is started, so
      // the dialog stays open and unchanged.
      if (retVal != JFileChooser.APPROVE_OPTION)
        return;

      file = fc.getSelectedFile();
      // An extension is added only for a new file whose name has no dot: "report" becomes
      // "report.pdf", while "report.v2" is kept as typed.
      if (!file.exists() && file.getName().indexOf ('.') == -1)
      {
        // Not existing file and no extension specified
        // add extension
        if (dialog.htmlButton.isSelected())
          file = new File (file.getPath() + ".html");
        else
          file = new File (file.getPath() + ".pdf");
      }

      // If the file cannot be opened, the error is logged and shown and no task is started.
      try
      {
        outputStream = new FileOutputStream (file);
        outputDir = file.getParent();
      }
      catch (Throwable t)
      {
        UVCLogger.logException (t, "PrindDialog: " + t, false);
        DialogUtils.showMessage (dialog,
                dialog.resourceBundle.getString("FailedToSaveFile"),
                dialog.resourceBundle.getString("Error"),
                0, true);
        return;
      }
    }

    // The wait cursor set here is cleared by runSwingUpdate on its failure paths; on success the
    // dialog is closed instead.
    dialog.setCursor (Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR));
    new TaskThread (true, this);
  }

  public void run()
  {
    // The print panel decides whether the java.awt.print path or the JClass page printer path
    // builds the document.
    if (printPanel.isUsingNativePrint())
      printNative();
    else
      prepareJcPrinter();
  }

  private void printNative()
  {
    printerJob = PrinterJob.getPrinterJob();
    // The page format starts from the job's default page and is then adjusted by the panel before
    // the document is prepared with it.
    pageFormat = printerJob.defaultPage();
    printPanel.setupPageFormat (pageFormat);

    //
    // get the printable and pageable from the document
    //
    printable = (Printable) printPanel.prepareDocument (printerJob, pageFormat);

    if (outputType == 0)
    {
      //
      // Render the first pages offscreen when the page count is not yet known.
      //
      boolean dummy = printable instanceof Pageable &&
                 ((Pageable) printable).getNumberOfPages() == -1;

      // The 5x5 image is a throwaway target: pages 0 and 1 are drawn into it, any failure is only
      // logged, and the preview still goes ahead.
      if (dummy)
        try
      {
        Graphics g = new BufferedImage (5, 5, BufferedImage.TYPE_INT_ARGB)
                          .getGraphics();
        printable.print (g, pageFormat, 0);
        printable.print (g, pageFormat, 1);
        g.dispose();
      }
      catch (Throwable t)
      {
        UVCLogger.logException (t, null, true);
      }
    }
    else
    { // Printing
      printerJob.setPrintable (printable, pageFormat);
      // setPageable replaces the printable only when the page count is known; with -1 pages the
      // job keeps the Printable and this page format.
      if (printable instanceof Pageable &&
          ((Pageable) printable).getNumberOfPages() != -1)
         printerJob.setPageable ((Pageable) printable);
    }

    // Set even for screen output, where nothing is sent to a printer; runSwingUpdate then opens
    // the Java preview.
    printed = true;
  }

  private void prepareJcPrinter()
  {
    try
    {
      pageFormat = new PageFormat();
      printPanel.setupPageFormat (pageFormat);

      // Type 0 renders offscreen for preview, type 1 uses PagePrinter on macOS and PrintJobPrinter
      // elsewhere, type 2 writes HTML to the opened stream with its directory, and any other value
      // writes PDF.
      if (outputType == 0)
       jcPrinter = new OffscreenPrinter();
      else
      if (outputType == 1)
        if (SystemUtils.isMac())
          jcPrinter = new PagePrinter (
                  DialogUtils.getFrameForComponent (dialog.owner), pageFormat);
        else
          jcPrinter = new PrintJobPrinter (
                  DialogUtils.getFrameForComponent (dialog.owner), pageFormat);
      else
      if (outputType == 2)
      {
        jcPrinter = new HtmlPrinter (outputStream);
        ((HtmlPrinter) jcPrinter).setDirectory2 (outputDir);
      }
      else
       jcPrinter = new PdfPrinter (outputStream);

      if (jcPrinter == null)
        return;

      // Prepare document
      jcDocument = (JCDocument) printPanel.prepareDocument (jcPrinter, pageFormat);
      // A null document or any exception leaves printed false and closes the stream and print job
      // through cleanup.
      if (jcDocument != null)
        printed = true;
      else
        cleanup();
    }
    catch (Throwable t)
    {
      UVCLogger.logException (t, null, true);
      cleanup();
    }
  }

  public void runSwingUpdate()
  {
    if (!printed)
    {
      dialog.setCursor (null);
      return;
    }

    try
    {
      // The panel's settings are committed with doOk(true) before any output is produced.
      printPanel.doOk (true);

      if (jcPrinter != null)
      {
        // A start page past the end is clamped to the last page: with 3 pages and a start of 5,
        // output starts at page 2.
        if (jcPrinter.getOutputPageStart() >= jcDocument.getPageCount())
          jcPrinter.setOutputPageStart (jcDocument.getPageCount() - 1);
        jcDocument.print();
      }
      else
      if (   outputType == 1
          && printerJob != null)
      {
        // On Windows a job without a print service is abandoned with a message, and the dialog
        // stays open.
        if (   SystemUtils.isWindowsOs()
            && printerJob.getPrintService() == null)
        {
          dialog.setCursor (null);
          UVCLogger.logAtLevel (UVCLogger.LEVEL_WARNING,
                      "getPrintService returned NULL!");
          DialogUtils.showMessage (dialog, "Printer service failed!",
                  dialog.resourceBundle.getString("Error"),
                  0, true);
          return;
        }

        // If the user cancels the native print dialog, only the cursor is reset and the print
        // dialog stays open for another try.
        if (printerJob.printDialog())
          printerJob.print();
        else
        {
          dialog.setCursor (null);
          return;
        }
      }
    }
    catch (Throwable t)
    {
      UVCLogger.logException (t, null, true);
      cleanup();
      dialog.setCursor (null);
      return;
    }

    // If we got to here, then we have printed
    dialog.setDismissible (true);
    dialog.closeDialog();

    // Screen output opens a preview of the JClass document when there is one, otherwise of the
    // native printable; cleanup runs only for the other output types.
    if (outputType == 0)
    {
      PrintPreviewDialog dlg;

      // Onscreen
      if (jcDocument != null)
      {
        dlg = new PrintPreviewDialog (DialogUtils.getFrameForComponent (dialog.owner),
                        printPanel, jcDocument, pageFormat);
      }
      else
      {
        // Use java preview
        dlg = new PrintPreviewDialog (DialogUtils.getFrameForComponent (dialog.owner),
                        printPanel, printable, pageFormat);
      }
      dlg.setVisible (true);
    }
    else
      cleanup();
  }

  private void cleanup()
  {
    if (outputStream != null)
    {
      try
      {
        outputStream.close();
      }
      catch (IOException e)
      {
        System.out.println (e);
      }
      outputStream = null;
    }

    // On success the dialog is already dismissible when cleanup runs, so endJob is called only on
    // the failure paths, before setDismissible(true).
    if (    !dialog.isDismissible()
         && jcPrinter != null
         && jcPrinter instanceof PrintJobPrinter)
    {
      ((PrintJobPrinter) jcPrinter).endJob();
    }

    jcPrinter = null;
  }
}
