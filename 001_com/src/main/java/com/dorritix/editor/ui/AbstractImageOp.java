/*
 * Base for BufferedImageOp filters that change pixel values without moving pixels: subclasses
 * supply filter, the bounds equal the source size, each point maps to itself, and a new
 * destination uses the source colour model unless another one is given.
 */
package com.dorritix.editor.ui;

import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ColorModel;
import java.awt.image.WritableRaster;

public abstract class AbstractImageOp
  implements BufferedImageOp
{
  @Override
  public abstract BufferedImage filter(BufferedImage src, BufferedImage dest);
  
  @Override
  public Rectangle2D getBounds2D(BufferedImage src)
  {
    return new Rectangle(0, 0, src.getWidth(), src.getHeight());
  }
  
  @Override
  public BufferedImage createCompatibleDestImage(BufferedImage src, ColorModel dstCM) {
    if (dstCM == null) dstCM = src.getColorModel();
    WritableRaster raster = dstCM.createCompatibleWritableRaster(src.getWidth(), src
      .getHeight());
    // The raster matches the source size, and the new image has no properties.
    return new BufferedImage(dstCM, raster, dstCM.isAlphaPremultiplied(), null);
  }
  
  @Override
  public Point2D getPoint2D(Point2D srcPt, Point2D dstPt)
  {
    // The point is copied so the caller's object is not shared; dstPt is ignored.
    return (Point2D)srcPt.clone();
  }
  
  @Override
  public RenderingHints getRenderingHints() {
    return null;
  }
}
