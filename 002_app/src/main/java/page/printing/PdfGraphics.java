package page.printing;

import com.klg.jclass.page.adobe.pdf.Graphics2DPDF;
import com.klg.jclass.page.adobe.pdf.JCPDFPrinter;

import java.io.OutputStream;

/**
 *
 *    Export to PDF
 *
 */
public class PdfGraphics extends Graphics2DPDF {

  /**
   *
   * Creates a new <code>PdfGraphics</code> instance.
   * @param os the output stream to write the PDF bytes to
   * @param pp a PDF printer to be specific to.
   */
  public PdfGraphics(OutputStream os, JCPDFPrinter pp) {
    // Writes the PDF output to os, tied to the printer pp passed in.
    super(os, pp);
  }

}
