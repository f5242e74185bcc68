/*
 * Gives BufferedImageOp subclasses defaults for an op that keeps size and position. Bounds and
 * destination images match the source size, points map to themselves and there are no rendering
 * hints, so a subclass only has to write filter.
 */
package com.dorritix.ui.imaging;

import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ColorModel;

/**
 * The abstract <code>BaseImageOp</code> implements the
 * <code>BufferedImageOp</code> interface by providing default
 * implementations for some simple tasks.
 */
public abstract
class BaseImageOp implements BufferedImageOp
{
    /**
     * {@inheritDoc}
     */
    public abstract BufferedImage filter( BufferedImage src, BufferedImage dst );

    /**
     * {@inheritDoc}
     */
    public Rectangle2D getBounds2D( BufferedImage src )
    {
        return new Rectangle( 0, 0, src.getWidth(), src.getHeight() );
    }

    /**
     * {@inheritDoc}
     */
    public BufferedImage createCompatibleDestImage( BufferedImage src, ColorModel dstCM )
    {
        // With no colour model given, the destination uses the source's model, and its raster has
        // the source's width and height.
        if( dstCM == null )
            dstCM = src.getColorModel();

        return new BufferedImage( dstCM, dstCM.createCompatibleWritableRaster( src.getWidth(), src.getHeight()),
                                  dstCM.isAlphaPremultiplied(), null );
    }

    /**
     * {@inheritDoc}
     */
    public Point2D getPoint2D( Point2D srcPt, Point2D dstPt )
    {
        // Returns a copy of the source point and ignores dstPt, since every pixel stays at the
        // same place.
        return (Point2D)srcPt.clone();
    }

    /**{@inheritDoc}*/
    public RenderingHints getRenderingHints()
    {
        return null;
    }
}
