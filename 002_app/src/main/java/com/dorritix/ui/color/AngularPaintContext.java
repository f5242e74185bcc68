/*
 * Paints an angular (conic) gradient. Each pixel's colour is chosen from its clockwise angle
 * around a fixed centre, measured in degrees from straight up. getRaster converts every pixel of
 * the requested device rectangle to that angle. It then picks the last gradient stop whose
 * fraction the angle reaches and interpolates from that stop's colour using the per-stop deltas
 * held by the AngularGradientPaint. The results are written into a raster of the default ARGB
 * colour model.
 */
package com.dorritix.ui.color;

import java.awt.PaintContext;
import java.awt.geom.Point2D;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * An implementation of the PaintContext for angular gradient.
 */
final class AngularPaintContext implements PaintContext {

  private final Point2D center;
  /**
   * Package-visible; getRaster reads its fractions, colors and per-channel delta arrays directly.
   */
  final AngularGradientPaint gradient;

  public AngularPaintContext( AngularGradientPaint g, Point2D center) {

    this.gradient = g;
    // The centre is copied, so later changes to the caller's point do not move this gradient.
    this.center = new Point2D.Double(center.getX(), center.getY());
  }

  public void dispose() {
  }

  public ColorModel getColorModel() {
    return ColorModel.getRGBdefault();
  }

  public Raster getRaster(int x, int y, int w, int h) {

   
    // Moves the centre into raster-local coordinates, so ix - cx is the device x distance of the
    // pixel from the centre.
    double cx = -x + center.getX();
    double cy = -y + center.getY();

    double cecx, cecy;
    double offset;
    double tmp;
    int l = gradient.fractions.length;
    double rad = 0.;

    /* Create a Raster. */
    WritableRaster raster = getColorModel().createCompatibleWritableRaster(w, h);
    int[] buf = new int[4 * w * h];

    double red = 0, green = 0, blue = 0, alpha = 0;
    for (int iy = 0; iy < h; iy++) {
      for (int ix = 0; ix < w; ix++) {

        cecx = ix - cx;
        cecy = iy - cy;

        tmp = Math.sqrt(cecx * cecx + cecy * cecy);
        // At the centre itself the distance is 0; using 1 avoids dividing by zero, and the pixel
        // gets acos(0) = 90°, which the first branch turns into offset 0.
        if (tmp == 0) {
          tmp = 1;
        }

        rad = Math.acos(cecx / tmp);
        offset = Math.abs(Math.toDegrees(rad));

        // Maps the 0–180° acos result to a clockwise angle from straight up (screen y grows
        // downward). For example, a pixel directly right gives 0° → 90, directly below gives 90° →
        // 180, and directly left gives 180° → 270.
        if (cecx >= 0 && cecy <= 0) {
          offset = 90 - offset;
        } else if (cecx >= 0 && cecy >= 0) {
          offset += 90;
        } else if (cecx <= 0 && cecy >= 0) {
          offset += 90;
        } else if (cecx <= 0 && cecy <= 0) {
          offset = 450 - offset;
        }

        // The loop does not stop at the first match, so the last stop whose fraction is at or
        // below the offset supplies the colour.
        for (int i = 0; i < (l - 1); i++) {

          if (offset >= gradient.fractions[i]) {

            red = gradient.colors[i].getRed() * 0.003921569f + (offset - gradient.fractions[i]) * gradient.redDeltas[i];
            green = gradient.colors[i].getGreen() * 0.003921569f + (offset - gradient.fractions[i]) * gradient.greenDeltas[i];
            blue = gradient.colors[i].getBlue() * 0.003921569f + (offset - gradient.fractions[i]) * gradient.blueDeltas[i];
            alpha = gradient.colors[i].getAlpha() * 0.003921569f + (offset - gradient.fractions[i]) * gradient.alphaDeltas[i];
          }

        }

        buf[(iy * w + ix) * 4 + 0] = (int) (red * 255d);
        buf[(iy * w + ix) * 4 + 1] = (int) (green * 255d);
        buf[(iy * w + ix) * 4 + 2] = (int) (blue * 255d);
        buf[(iy * w + ix) * 4 + 3] = (int) (alpha * 255d);

      }
    }
    raster.setPixels(0, 0, w, h, buf);

    return raster;
  }

}
