/*
 * Writes a document as an HTML page to the given output stream. openDocument emits the shared
 * header, a title carrying the current date and the opening body tag, and closeDocument asks the
 * HtmlGraphics to close its open tags before ending body and html. getGraphics creates that
 * HtmlGraphics once, on the same stream, with the image directory current at that moment.
 */
package page.printing;

import com.klg.jclass.page.JCPrinter;

import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.io.OutputStream;
import java.util.Date;

public class HtmlPrinter extends JCPrinter 
{
	protected String directory = null;
	static String htmlHeader = 
    "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 3.2 Final//EN\">\n" +
		"<html>\n" +
		"<head>\n" +
		"\t<meta http-equiv=\"Content-Type\" content=\"text/html; " +
		  "charset=iso-8859-1\">\n" +
		"\t<meta name=\"GENERATOR\" content=\"UVC Export\">";


	public HtmlPrinter(OutputStream os) 
  {
		setOutputStream(os);
	}


	public Graphics getGraphics() 
  {
		if (graphics == null) {
      // The directory is read only here, so a later change must go through setDirectory2 to reach
      // this object.
      graphics = new HtmlGraphics(os, directory);
		}
		return graphics;
	}


	public void beginPage(Rectangle2D p, int pId) 
  {
		super.beginPage(p, pId);
	}

	public void closeDocument(Rectangle2D p) 
  {
    ((HtmlGraphics)graphics).closeOpenTags();
		output("</body>\n</html>");
		
		super.closeDocument(p);
	}


	public void endPage(Rectangle2D p) 
  {
    super.endPage(p);
	}


	public String getDirectory() 
  {
		return directory;
	}

	public boolean isImageScalable() 
  {
		return false;
	}

	public void openDocument(Rectangle2D p) 
  {
		super.openDocument(p);
		output(htmlHeader);
		output("\t<title>UVC document dated " + new Date().toString() + 
		  "</title>");
		output("</head>");
		StringBuilder b = new StringBuilder("<body");
		b.append(">");
    output(b.toString());
	}

	public void setDirectory2(String directory) 
  {
		this.directory = directory;		
    // The existing graphics captured the old directory at creation, so the new one is pushed to it
    // as well.
    if(graphics != null)
		  ((HtmlGraphics)graphics).setDirectory(directory);
	}
	
	public void setup() {
		
	}

}
