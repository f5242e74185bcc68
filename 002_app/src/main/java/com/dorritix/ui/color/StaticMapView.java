package com.dorritix.ui.color;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.JComponent;

/** Loads and displays a static map image from Google Maps. */
public class StaticMapView extends JComponent implements ImageObserver {

  /** URL for the static map service. */
  static final String BASE_URL =
      "http://maps.google.com/maps/api/staticmap?";
  Image image;

  /** Loads and displays the map given the query string. */
  public void load(String query) throws IOException {
    // Flush any previous image.
    if(image != null) image.flush();
    // Read the image data.
    URL url = new URL(BASE_URL + query);
    URLConnection conn = url.openConnection();
    conn.setConnectTimeout(60*1000);
    conn.setReadTimeout(60*1000);
    InputStream is = conn.getInputStream();
    // The buffer is sized from the Content-Length header when present; otherwise read until end of stream.
    int len = conn.getContentLength();
    byte[] data;
    if (len < 0) {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      byte[] buf = new byte[8192];
      for (int n; (n = is.read(buf)) >= 0; ) bos.write(buf, 0, n);
      data = bos.toByteArray();
    } else data = new byte[len];
    int offs = 0;
    while (offs < data.length) {
      int n = is.read(data, offs, data.length - offs);
      // Stop at a premature end of stream instead of looping forever.
      if (n < 0) break;
      offs += n;
    }
    is.close();
    // Display the image.
    Toolkit t = getToolkit();
    image = t.createImage(data);
    // The -1 arguments ask for the natural size. Progress is reported to imageUpdate below.
    t.prepareImage(image,-1,-1,this);
  }

  /** Whenever more image data is available,
   * Check if the image size changed. */
  @Override
  public boolean imageUpdate(Image img, int flags,
      int x, int y, int width, int height) {
    // Resizes only once both width and height are known.
    if((flags & (HEIGHT|WIDTH)) == (HEIGHT|WIDTH))
      setSize(width, height);
    if(isShowing() && (flags & (FRAMEBITS|ALLBITS)) != 0)
      repaint();
    // Returning false stops further notifications once the image is complete or failed.
    return (flags & (ALLBITS|ERROR|ABORT)) == 0;
  }

  /** If the image is loaded, we can paint it. */
  @Override
  public void paint(Graphics g) {
    g.drawImage(image,0,0,this);
  }
}
