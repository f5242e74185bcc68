package page.printing;

import com.klg.jclass.page.html.Graphics2DHTML;
import com.klg.jclass.util.swing.encode.EncoderException;
import com.klg.jclass.util.swing.encode.JPEGEncoder;
import com.dorritix.text.TextEscaper;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * HTML graphics that write images as JPEG files into the output directory
 * and reference them from the generated page.
 */
public class HtmlGraphics extends Graphics2DHTML {
  /**
   * Maps each Image already written to its URL path, so one graphics instance writes a given image
   * only once.
   */
  private HashMap imageNames = new HashMap();
  private JPEGEncoder jpegEncoder = new JPEGEncoder();

  /**
   * Creates an HTML Graphics that writes to the specified
   * buffer.
   */
  public HtmlGraphics(OutputStream os) {
    super(os);
  }

  /**
   * Creates an HTML Graphics that writes to the specified
   * buffer. HtmlPrinter passes its image directory as the string.
   */
  public HtmlGraphics(OutputStream os, String directory) {
    super(os, directory);
  }

  protected String escapeCharacters(String s)
  {
    return TextEscaper.escaper.escape(s);
  }

  private String writeImage(Image image)
  {
    // Without an output directory no file is written and the caller gets null as the image path.
    if (directoryName == null)
      return null;
    // if we've already written this, return the same name
    Object value = imageNames.get(image);
    if (value != null)
      return (String)value;
    // dump the image out to a file
    String imgName = "img" + System.currentTimeMillis() + ".jpg";
    File f = new File(directoryName, imgName);
    try {
      for(int i = 1; !f.createNewFile(); i++)
        f = new File(directoryName, "img" + System.currentTimeMillis() + "_" + i + ".jpg");
    } catch (IOException ioe) {
      return null;
    }
    FileOutputStream out;
    try {
      out = new FileOutputStream(f);
      jpegEncoder.saveImage(image, out);
    } catch (IOException ioe1) {
      // On a write or encoding failure the partial file is removed, so nothing half-written is
      // cached or referenced.
      f.delete();
      return null;
    } catch (EncoderException ee) {
      f.delete();
      return null;
    }
    try {
      out.close();
    } catch (IOException ioe3) {
      // ignore
    }

    // get path information: try to convert to a URL, but if that fails
    // fall back on converting the path
    String imgPath;
    try {
      // The URL form of the file is preferred; the hand-built path below is used only when that
      // conversion throws.
      imgPath = f.toURL().getFile();
    } catch (IOException ioex) {
      try {
        imgPath = toUrlPath(f.getCanonicalPath());
      } catch (IOException ioex2) {
        f.delete();
        return null;
      }
    }
    // An image is cached only once a path exists, so a failed image is attempted again on the next
    // call.
    imageNames.put(image, imgPath);
    return imgPath;
  }

  /**
   * Converts a file system path into a URL path with forward slashes.
   */ 
  private String toUrlPath(String pathName)
  {
    // An absolute path on a system that uses '/' is already in URL form.
    if(pathName.charAt(0) == '/' && File.separatorChar == '/')
      return pathName; // unix and linux enviroments - leave alone
    StringBuilder urlFormat = new StringBuilder();
    // A drive prefix such as "C:" becomes "/C|/" and is stripped before the separators are
    // converted.
    if(Character.isLetter(pathName.charAt(0)) && pathName.charAt(1) == ':')
    {
      urlFormat.append("/");
      urlFormat.append(pathName.charAt(0));
      urlFormat.append("|/");
      pathName = pathName.substring(2); // strip off leading drive letter
    }
    else if(pathName.charAt(0) != File.separatorChar)
    {
      urlFormat.append("/");
    }

    // Separators are returned as tokens so that each one can be replaced by "/".
    StringTokenizer st = new StringTokenizer(pathName,
                             File.separator, true);
    while(st.hasMoreTokens())
    {
      String token = st.nextToken();
      if (token.equals(File.separator))
      {
        urlFormat.append("/");
      }
      else //append the element to the buf
      {
        urlFormat.append(token);
      }
    }
    return urlFormat.toString();
  }

  public boolean outputImage(Image img, int bestWidth, int bestHeight, 
                          Color background, 
                          ImageObserver observer,
                          String paraAlign, String scaleAlign)
  {
    // lookup file containing image data - determine if it has already 
    // been written out or if we need to create it at this time
    int h = img.getHeight(observer);
    int w = img.getWidth(observer);
    // if the best image size is not known use the intrinsic image size
    if (bestWidth == 0 || bestHeight == 0) {
      bestWidth = w;
      bestHeight = h;
    }
    String imgFile = writeImage(img);
    StringBuilder imgStr = new StringBuilder("<img src=\"" + imgFile + "\"");
    if (scaleAlign != null) {
      imgStr.append(" align=").append(scaleAlign);
    }
    imgStr.append(" width=").append(bestWidth).append(" height=").append(bestHeight).append(">");
    if (paraAlign != null) {
      // When a paragraph alignment is given, an empty aligned paragraph is written before the
      // image tag.
      output("<p align=" + paraAlign + "></p>");
    }

    output(imgStr.toString());
    return true;
  }
}
