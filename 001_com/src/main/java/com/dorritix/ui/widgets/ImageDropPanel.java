package com.dorritix.ui.widgets;

import com.dorritix.utils.UVCLogger;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.TransferHandler;

/**
 * A fixed-size picture box (the profile photo): an image file or image dropped on it replaces the
 * picture, the zoom factor enlarges it around the centre, and saveImage writes what the box shows.
 * isModified tells whether the user changed the picture since it was set with setImage.
 */
public class ImageDropPanel extends JPanel {

  private final int imageWidth;
  private final int imageHeight;
  private Image image;
  /**
   * 1.0 fits the picture into the box; larger values enlarge it past the edges.
   */
  private float zoom = 1.0F;
  private boolean modified;

  public ImageDropPanel(int width, int height) {
    imageWidth = width;
    imageHeight = height;
    Dimension size = new Dimension(width, height);
    setPreferredSize(size);
    setMinimumSize(size);
    setMaximumSize(size);
    setBackground(Color.white);
    setBorder(BorderFactory.createLineBorder(Color.gray));
    setTransferHandler(new ImageTransferHandler());
  }

  /**
   * Shows a stored picture; it does not count as a change.
   */
  public void setImage(Image image) {
    this.image = image;
    // Reset here so that a stored picture never counts as the user's change.
    modified = false;
    repaint();
  }

  /**
   * Enlarges the picture by the factor (1.0 = the picture fitted into the box).
   */
  public void setZoom(float zoom) {
    // Setting the same zoom again is no change, and modified keeps its value.
    if (this.zoom == zoom) {
      return;
    }
    this.zoom = zoom;
    // A zoom set without a picture is kept but does not count as a change.
    if (image != null) {
      modified = true;
    }
    repaint();
  }

  public boolean isModified() {
    return modified;
  }

  /**
   * Writes the box's picture in the given ImageIO format; nothing is written without a picture.
   */
  public void saveImage(String format, OutputStream out) {
    if (image == null) {
      return;
    }
    // TYPE_INT_RGB has no alpha, so the white fill becomes the background behind transparent parts
    // and margins.
    BufferedImage buffer = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = buffer.createGraphics();
    g.setColor(Color.white);
    g.fillRect(0, 0, imageWidth, imageHeight);
    // Painted at the box's fixed size, not the component's current size, so the saved image always
    // has imageWidth x imageHeight pixels.
    paintImage(g, imageWidth, imageHeight);
    g.dispose();
    try {
      ImageIO.write(buffer, format, out);
    } catch (IOException e) {
      // A failed write is only logged; the caller is not told.
      UVCLogger.logException(e, null, true);
    }
  }

  @Override
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    if (image != null) {
      // Drawn on a copy of the graphics, because paintImage changes its clip and rendering hint.
      paintImage((Graphics2D) g.create(), getWidth(), getHeight());
    }
  }

  /**
   * Scales the picture to fit the area keeping its proportions, enlarges it by the zoom factor
   * and centres it (the parts outside the area are cut off).
   */
  private void paintImage(Graphics2D g, int width, int height) {
    // An image that is not loaded yet reports -1 here, and nothing is drawn for it.
    int w = image.getWidth(null);
    int h = image.getHeight(null);
    if (w <= 0 || h <= 0) {
      return;
    }
    // Example: a 100x100 box, a 400x200 image and zoom 1.5 give scale min(0.25, 0.5) * 1.5 =
    // 0.375. The image is drawn 150x75 at (-25, 12).
    double scale = Math.min((double) width / w, (double) height / h) * zoom;
    int sw = (int) Math.round(w * scale);
    int sh = (int) Math.round(h * scale);
    g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
    // The clip cuts off whatever the zoom pushes past the area.
    g.clipRect(0, 0, width, height);
    g.drawImage(image, (width - sw) / 2, (height - sh) / 2, sw, sh, null);
  }

  private void dropImage(Image dropped) {
    image = dropped;
    modified = true;
    repaint();
  }

  /**
   * Takes an image, or the first image file of a dropped file list.
   */
  private class ImageTransferHandler extends TransferHandler {

    @Override
    public boolean canImport(JComponent comp, DataFlavor[] flavors) {
      for (DataFlavor flavor : flavors) {
        if (DataFlavor.javaFileListFlavor.equals(flavor) || DataFlavor.imageFlavor.equals(flavor)) {
          return true;
        }
      }
      return false;
    }

    @Override
    public boolean importData(JComponent comp, Transferable t) {
      try {
        // When both are offered, the image flavor is taken before a file list.
        if (t.isDataFlavorSupported(DataFlavor.imageFlavor)) {
          dropImage((Image) t.getTransferData(DataFlavor.imageFlavor));
          return true;
        }
        if (t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
          for (Object file : (List) t.getTransferData(DataFlavor.javaFileListFlavor)) {
            // ImageIO.read returns null for files it cannot decode; those files are skipped and
            // the next one is tried.
            BufferedImage read = ImageIO.read((File) file);
            if (read != null) {
              dropImage(read);
              return true;
            }
          }
        }
      } catch (Exception e) {
        // Any failure is logged and the drop is refused.
        UVCLogger.logException(e, null, true);
      }
      return false;
    }
  }
}
