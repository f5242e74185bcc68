// Stand-in for JClass PageLayout (com.klg.jclass.page.awt): base of the java.awt.print drivers.
// The subclass runs the PrinterJob; JCDocument.print hands it the document and page range.
package com.klg.jclass.page.awt;

import com.klg.jclass.page.JCDocument;
import com.klg.jclass.page.JCPrinter;

import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;

public class JCAWTPrinter extends JCPrinter {

    public boolean abort;
    public boolean actuallyPrinting;
    public int firstToPrint = -1;
    public int lastToPrint = -1;
    public JCDocument document;

    protected PageFormat pageFormat;
    protected boolean showDialog = true;
    protected PrinterJob printerJob;
}
