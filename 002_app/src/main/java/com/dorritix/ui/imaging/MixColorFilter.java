package com.dorritix.ui.imaging;

import java.awt.Color;
import java.awt.image.BufferedImage;

/**
 * Mix a color with an unpacked image (a one-dimensional int array of red, green, blue and
 * alpha values).
 */
public
class MixColorFilter extends BaseImageOp
{
    private final Color mixColor;
    private final float mixAmount;

    /**
     * Construct a MixColor filter. The filtered image contains a mix of the specified color and the
     * source.
     *
     * @param mixColor  the color to mix into the source
     * @param mixAmount the amount to mix
     */
    public MixColorFilter( final Color mixColor, final float mixAmount )
    {
        if( mixColor == null )
            throw new IllegalArgumentException( "mixColor cannot be null" );

        this.mixColor = mixColor;

        // Amounts outside 0..1 are clamped rather than rejected, e.g. 1.5 becomes 1.0 and -0.2
        // becomes 0.0.
        float newMixAmount = mixAmount;

        if( newMixAmount < 0.0f )
            newMixAmount = 0.0f;
        else if( newMixAmount > 1.0f )
            newMixAmount = 1.0f;

        this.mixAmount = newMixAmount;
    }

    public float getMixAmount()
    {
        return mixAmount;
    }

    public Color getMixColor()
    {
        return mixColor;
    }

    public BufferedImage filter( final BufferedImage src, BufferedImage out )
    {
        if( out == null )
            out = createCompatibleDestImage( src, null );

        final int width = src.getWidth();
        final int height = src.getHeight();
        // One int per pixel, read as ARGB by mixPixels; width * height must fit in an int.
        final int[] pixels = new int[ width * height ];

        ImageUtils.getPixels( src, 0, 0, width, height, pixels );
        mixPixels( pixels );
        ImageUtils.setPixels( out, 0, 0, width, height, pixels );
    
        return out;
    }

    private void mixPixels( final int[] pixels )
    {
        // Per channel: out = mix * amount + in * (1 - amount). E.g. amount 0.25, mix red 200,
        // source red 100: 50 + 75 = 125. The weights sum to 1, so results stay within 0..255.
        final int mixRed = (int)( mixColor.getRed() * mixAmount);
        final int mixGreen = (int)( mixColor.getGreen() * mixAmount);
        final int mixBlue = (int)( mixColor.getBlue() * mixAmount);
        final float mixFactor = 1.0f - mixAmount;

        for ( int i = 0; i < pixels.length; i++ )
        {
            final int origPixel = pixels[ i ];
            final int newPixel = (int)( mixRed + ( ( origPixel >> 16 ) & 0xff ) * mixFactor ) << 16 |
                                 (int)( mixGreen + ( ( origPixel >> 8 ) & 0xff ) * mixFactor ) << 8 |
                                 (int)( mixBlue + ( origPixel & 0xff ) * mixFactor );

            // Alpha comes from the source pixel unchanged; only the color channels are mixed.
            pixels[ i ] = origPixel & 0xff000000 | newPixel;
        }
    }
}
