package app.print.layout;

import com.klg.jclass.page.JCPrinter;

import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.io.OutputStream;
import java.util.Date;

/**
 * Printer that emits an HTML document. Images go to the directory set through setImageDirectory.
 */
public class HtmlPrinter extends JCPrinter {

    /**
     * Directory where images should be stored
     */
    protected String directory = null;

    static String HEADER = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 3.2 Final//EN\">\n"
            + "<html>\n"
            + "<head>\n"
            + "\t<meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\">\n"
            + "\t<meta name=\"GENERATOR\" content=\"UVC Export\">";


    /**
     * Constructor for HtmlPrinter
     */
    public HtmlPrinter(OutputStream os) {
        super();
        setOutputStream(os);
    }


    /**
     * Returns the HTML graphics, creating them on first use
     */
    public Graphics getGraphics() {
        // Created lazily with the directory current at that moment; later directory changes are
        // pushed in by setImageDirectory.
        if (graphics == null) {
            graphics = new HtmlGraphics(os, directory);
        }
        return graphics;
    }


    /**
     * 	sets up the current document
     */
    public void openDocument(Rectangle2D r2d) {
        super.openDocument(r2d);

        // The header leaves head open, so the title must be written before head is closed below.
        output(HEADER);
        output("\t<title>UVC document dated " + (new Date()).toString() + "</title>");

        output("</head>");
        final StringBuilder bodyTag = new StringBuilder("<body");
        bodyTag.append(">");
        output(bodyTag.toString());
    }


    /**
     * 	sets up the current document
     */
    public void setup() {
    }


    /**
     * 	initialize the page based on the current Rectangle2D
     */
    public void beginPage(Rectangle2D r2d, int pageNum) {
        super.beginPage(r2d, pageNum);
    }


    /**
     * 	Tidy up after the current page
     */
    public void endPage(Rectangle2D r2d) {
        super.endPage(r2d);
    }


    /**
     * 	Tidy up after the current document
     */
    public void closeDocument(Rectangle2D r2d) {
        ((HtmlGraphics) graphics).closeOpenTags();
        // Open tags are closed first, so the body and html end tags come last.
        output("</body>\n</html>");
        super.closeDocument(r2d);
    }
    
    public String getDirectory() {
        return directory;
    }

    /**
     * Sets the directory where the images should be store
     */
    public void setImageDirectory(String directory) {
        // Also updates graphics that already exist, because they copied the directory when they
        // were created.
        this.directory = directory;
        if (graphics != null)
            ((HtmlGraphics) graphics).setDirectory(directory);
    }
    
    // if JCPage should scale images or if Printer should do that
    public boolean isImageScalable() { return false; }
}
