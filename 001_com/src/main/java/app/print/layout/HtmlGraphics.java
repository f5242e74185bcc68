/*
 * Writes page drawing as HTML through its parent class, saving each drawn image as a JPEG file in
 * the image directory and emitting an img tag that points at it. outputImage calls writeImage,
 * which first checks a per-instance cache keyed by the Image object so that an image drawn again
 * reuses its file. Otherwise writeImage creates a new uniquely named file, encodes the image into
 * it, and turns the file location into a URL path, falling back to toUrlPath when the URL
 * conversion fails. Text written into the page is escaped by a shared HTML escaper.
 */
package app.print.layout;

import com.klg.jclass.page.html.Graphics2DHTML;
import com.klg.jclass.util.swing.encode.JPEGEncoder;
import com.dorritix.net.HtmlEscaper;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.StringTokenizer;

public class HtmlGraphics extends Graphics2DHTML {

   // references already genereted images (reused when needed)
   private final HashMap imageCache = new HashMap();

   // encoder for JPEG images
   private final JPEGEncoder encoder = new JPEGEncoder();


   /**
    * Constructor for HtmlGraphics
    */
   public HtmlGraphics(OutputStream os) {
      super(os);
   }
   
   /**
    * Constructor for HtmlGraphics
    */
   public HtmlGraphics(OutputStream os, String directory) {
      super(os, directory);
   }
   
   /**
    * Overrides the parent's character escaping so that text placed in the HTML goes through the
    * shared HTML escaper.
    */
   protected String escapeCharacters(String s) {
      return HtmlEscaper.INSTANCE.escapeHtml(s);
   }
   
   /**
    * Returns the URL path of the JPEG file holding the image, or null when no image directory is
    * set or the file could not be created, written or located; a failed write or location deletes
    * the reserved file.
    */
   private String writeImage(Image image) {
      if (directoryName == null)
         return null;
      // The key is the Image object itself, so the same instance drawn twice yields one file and
      // one path.
      Object imageNameObj = imageCache.get(image);
      if (imageNameObj != null) // already exists, just reuse if possible
         return (String) imageNameObj;
      // The name comes from the current millisecond; if that file already exists, a numbered
      // suffix is added until a new file can be created.
      String imageName = "img" + System.currentTimeMillis() + ".jpg";
      File imageFile = new File(directoryName, imageName);
      try {
         // createNewFile returns false when the name is taken, so the loop retries with suffixes
         // _1, _2 and so on, built from the current time, and stops at the first file it actually
         // creates.
         for (int i = 1; !imageFile.createNewFile(); i++)
            imageFile = new File(directoryName, "img" + System.currentTimeMillis() + "_" + i + ".jpg");
      }
      catch (IOException ioex) {
         return null;
      }
      FileOutputStream fos;
      try {
         fos = new FileOutputStream(imageFile);
         // Any failure while opening the stream or encoding, including errors as well as
         // exceptions, removes the reserved file and gives null.
         encoder.saveImage(image, fos);
      }
      catch (Throwable e) {
         imageFile.delete();
         return null;
      }
      // A failure on close is ignored and the image is still treated as written.
      try {
         fos.close();
      }
      catch (IOException ioex) { }
      
      String imagePath;
      try {
         // The path part of the file URL becomes the src value; if the URL cannot be built, the
         // canonical path is converted by hand instead.
         imagePath = imageFile.toURL().getFile();
      }
      catch (IOException ioex) {
         try {
            imagePath = toUrlPath(imageFile.getCanonicalPath());
         }
         catch (IOException urlex) {
            imageFile.delete();
            return null;
         }
      }
      imageCache.put(image, imagePath);
      return imagePath;
   }
   
   /**
    * Turns a native file path into URL path form: a path starting with '/' on a system whose
    * separator is '/' is returned unchanged; a path starting with a drive letter and colon gets a
    * leading '/', the letter and '|/'; any other path not starting with the separator gets a
    * leading '/'.
    */
   private String toUrlPath(String path) {
      
      if (path.charAt(0) == '/' && File.separatorChar == '/')
         return path; // no changes necessary
      
      StringBuilder urlPath = new StringBuilder();
      
      if (Character.isLetter(path.charAt(0)) && path.charAt(1) == ':') {
          urlPath.append("/");
          urlPath.append(path.charAt(0));
          urlPath.append("|/");
          path = path.substring(2);
      }
      else if (path.charAt(0) != File.separatorChar)
         urlPath.append("/");
      
      // Separators are returned as tokens too, so each can be replaced with '/' while the names
      // between them are copied unchanged.
      StringTokenizer tokenizer = new StringTokenizer(path.substring(2), File.separator, true);
      String token;
      while (tokenizer.hasMoreTokens()) {
          token = tokenizer.nextToken();
          if (token.equals(File.separator))
             urlPath.append("/");
          else
             urlPath.append(token);
      }
      return urlPath.toString();
   }
   
   /**
    * override outputImage() to provide special functionality
    */
   public boolean outputImage(Image img, int width, int height, Color bg, ImageObserver observer, String hAlign, String vAlign) {
      // A width or height of zero means no target size was given, so the image's own dimensions
      // are used for both; AWT reports -1 for a dimension not yet known.
      final int origHeight = img.getHeight(observer);
      final int origWidth  = img.getWidth(observer);
      if (width == 0 || height == 0) {
         width  = origWidth;
         height = origHeight;
      }

      // write image to file
      final String imagePath = writeImage(img);
      // The src is whatever writeImage returned; vAlign becomes the img align attribute, while
      // width and height are always written.
      final StringBuilder sb = new StringBuilder("<img src=\"" + imagePath + "\"");
      if (vAlign != null)
         sb.append(" align=").append(vAlign);
      sb.append(" width=").append(width).append(" height=").append(height).append(">");
      
      // A horizontal alignment is written as an empty paragraph with that align before the img
      // tag; the method reports success in every case.
      if (hAlign !=null)
         output("<p align=" + hAlign + "></p>");
      output(sb.toString());
      return true;
   }
}
