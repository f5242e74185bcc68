package com.dorritix.ui.imaging;

import java.awt.AWTEvent;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.text.MessageFormat;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Samples JVM heap usage once per second and draws the used fraction of the current heap as a
 * scrolling bar graph, one column per inner pixel, with optional text, shadow and grid. A single
 * left click requests garbage collection; the popup trigger opens a menu of display options.
 */
public
class MemoryMonitor extends JComponent
{
    /**
     * Values for setGridMode; only GRID_ON draws the grid.
     */
    private static final int GRID_OFF = 0;
    private static final int GRID_ON = 1;

    /**
     * Default sample period.
     */
    private static final int SAMPLE_PERIOD_MS = 1000;

    /**
     * Default repaint period.
     */
    private static final int REPAINT_PERIOD_MS = 1000;

    /**
     * Image type for off-screen buffer images.
     */
    private static final int ARGB_IMAGE_TYPE = BufferedImage.TYPE_INT_ARGB;

    /**
     * Vertical padding between the top and bottom of the usage bars
     * and the edge of the graph.
     */
    private static final int VERTICAL_PADDING = 4;

    /**
     * Pairs of gradient colors for the rows of the background bar graph.
     */
    private static final Color[] BAR_COLORS =
    {
        new Color( 0xE3DFCF ),
        new Color( 0xE7E4D3 ),
        new Color( 0xDAD7C6 ),
        new Color( 0xDFDCCB ),
        new Color( 0xD3CFBF ),
        new Color( 0xD7D3C3 ),
        new Color( 0xCECABA ),
        new Color( 0xD0CCBC )
    };

    /**
     * Color of the border drawn around the perimeter of the component.
     */
    private static final Color BORDER_COLOR = new Color( 0xA6A295 );

    /**
     * Color of the highlight line drawn below the top border.
     */
    private static final Color HIGHLIGHT_COLOR = new Color( 0xC0BCAD );

    /**
     * Start color of the gradient used for the usage bars.
     */
    private static final Color GRADIENT_START_COLOR = new Color( 0xC7D6AD );

    /**
     * End color of the gradient used for the usage bars.
     */
    private static final Color GRADIENT_END_COLOR = new Color( 0x615D0F );

    /**
     * Color of the text drawn into the shadow mask.
     */
    private static final Color TEXT_COLOR = Color.WHITE;

    /**
     * Color of the text drawn over the shadow.
     */
    private static final Color SHADOW_TEXT_COLOR = Color.WHITE;

    /**
     * Color of the gradient background.
     */
    private static final Color BACKGROUND_START_COLOR = new Color( 0xD0CCBC );

    /**
     * Color of the gradient background.
     */
    private static final Color BACKGROUND_END_COLOR = new Color( 0xEAE7D7 );

    /**
     * Kernel size for shadow convolve operation.
     */
    private static final int KERNEL_SIZE = 3;

    /**
     * Kernel weight for shadow convolve operation.
     */
    private static final float KERNEL_WEIGHT = 0.1f;

    private static final int TEXT_HIDDEN = 0;
    private static final int TEXT_VISIBLE = 1;

    /** Blur used to render the drop shadow under text. */
    private final ConvolveOp shadowOp;

    private final MessageFormat memoryFormat;

    /** Whether text should have a drop shadow. */
    private boolean dropShadow;

    /** Whether the bar graph shows a grid. */
    private int gridMode;

    /** Whether the text should be drawn onto the graph. */
    private boolean showText;

    /** The sample history. */
    private float[] history;

    /** Current sample index into history. */
    private int historyIndex;

    /** True if we have collected a full history's worth of samples. */
    private boolean historyFull;

    /** The last total memory amount obtained from the JVM. */
    private long lastTotalMemory;

    /** Time used for sampling memory. */
    private Timer sampleTimer;

    /** Cached background of the whole component. */
    private Image backgroundImage;

    /** Width the background was last created for. */
    private int lastWidth;

    /** Height the background was last created for. */
    private int lastHeight;

    /** The text mask for just the memory text. */
    private BufferedImage maskImage;

    /** The text shadow. */
    private BufferedImage textImage;

    /** Animator that fades out the previous graph after the heap size changes. */
    private FadeTimer fadeAnimator;

    /** Width of the text. */
    private int textWidth;

    /** Current memory stats text. */
    private String memoryText;

    /** Gradient image for the usage bars. */
    private Image barImage;

    /** Cached grid overlay image. */
    private BufferedImage shadowImage;

    /** Construct a new memory monitor. */
    public MemoryMonitor()
    {
        // A 3x3 kernel of equal weights 0.1 sums to 0.9, so the blur spreads the text mask and
        // slightly dims it.
        float[] weights = new float[ KERNEL_SIZE * KERNEL_SIZE ];
        for ( int i = 0; i < weights.length; i++ )
            weights[ i ] = KERNEL_WEIGHT;

        shadowOp = new ConvolveOp( new Kernel( KERNEL_SIZE, KERNEL_SIZE, weights ) );
        // Used and total heap in megabytes with one decimal, e.g. 12.3/64.0MB.
        memoryFormat = new MessageFormat( "{0,number,0.0}/{1,number,0.0}MB" );
        memoryText = "";
        dropShadow = true;
        showText = true;
        gridMode = GRID_ON;

        // Enabled without a listener, so processMouseEvent receives clicks.
        enableEvents( AWTEvent.MOUSE_EVENT_MASK );
        // Must run after memoryFormat is set: it sets the font, which measures text with that
        // format.
        updateUI();
    }

    /**
     * paintComponent fills every pixel in both of its branches.
     */
    public boolean isOpaque()
    {
        return true;
    }

    /**
     * Update the font when the UI changes.
     */
    public void updateUI()
    {
        setFont( new JLabel().getFont() );

        revalidate();
        repaint();
    }

    public void setGridMode( int value )
    {
        gridMode = value;
        repaint();
    }

    public int getGridMode()
    {
        return gridMode;
    }

    /**
     * Set whether text should be drawn on the graph
     *
     * @param value true to draw text
     */
    public void setShowText( boolean value )
    {
        showText = value;
        repaint();
    }

    /**
     * Test whether text should be drawn on the graph.
     *
     * @return true if text should be drawn
     */
    public boolean isShowText()
    {
        return showText;
    }

    /**
     * Set whether text should be drawn with a drop shadow.
     *
     * @param value true to use a drop shadow
     */
    public void setDropShadow( boolean value )
    {
        dropShadow = value;
        repaint();
    }

    /**
     * Test whther text should be drawn with a drop shadow.
     *
     * @return true to use a drop shadow
     */
    public boolean isDropShadow()
    {
        return dropShadow;
    }

    public void setFont( Font font )
    {
        super.setFont( font );
        updateTextWidth();
    }

    public Dimension getMinimumSize()
    {
        if( isMinimumSizeSet() )
            return super.getMinimumSize();
        else
            return computeSize();
    }

    public Dimension getPreferredSize()
    {
        if( isPreferredSizeSet() )
            return super.getPreferredSize();
        else
            return computeSize();
    }

    public Dimension getMaximumSize()
    {
        if( isMaximumSizeSet() )
            return super.getMaximumSize();
        else
            return computeSize();
    }

    /**
     * Compute the component's size.
     *
     * @return the memory monitor size
     */
    private Dimension computeSize()
    {
        // Adds 4 pixels on each side, horizontally and vertically.
        return new Dimension( textWidth + 8, getFontMetrics( getFont() ).getHeight() + 8 );
    }

    private void updateTextWidth()
    {
        // Measures the widest expected text, so the size does not change as the values change.
        final String s = memoryFormat.format( new Object[] { new Float( 999.9f ), new Float( 999.9f ) } );
        textWidth = getFontMetrics( getFont() ).stringWidth( s ) + 4;
    }

    protected void processMouseEvent( MouseEvent e )
    {
        super.processMouseEvent( e );

        if( ! e.isConsumed() )
        {
            if( e.isPopupTrigger() )
                showPopupMenu(e.getX(), e.getY());
            else if( e.getID() == MouseEvent.MOUSE_CLICKED
                     && SwingUtilities.isLeftMouseButton( e )
                     && e.getClickCount() == 1 )
            {
                // The effect shows on the graph at the next sample.
                System.gc();
            }
        }
    }

    private void showPopupMenu( int x, int y )
    {
        JPopupMenu menu = new JPopupMenu();

        JCheckBoxMenuItem item = new JCheckBoxMenuItem( "Show Text" );
        item.setSelected( isShowText() );
        item.addActionListener( new ShowTextListener( this ));
        menu.add( item );

        item = new JCheckBoxMenuItem( "Drop Shadow" );
        item.setSelected( isDropShadow() );
        item.addActionListener( new DropShadowListener( this ));
        menu.add( item );

        item = new JCheckBoxMenuItem( "Overlay Grid" );
        item.setSelected( getGridMode() == GRID_ON );
        item.addActionListener( new OverlayGridListener( this ));
        menu.add( item );

        menu.show( this, x, y );
    }

    /**
     * Once the ring buffer has wrapped, the oldest sample sits at the write index; before that, at
     * 0.
     */
    private int getOldestIndex()
    {
        return historyFull ? historyIndex : 0;
    }

    protected void paintComponent( Graphics g )
    {
        final Graphics2D g2 = (Graphics2D) g; // use to draw the bars
        final int width = getWidth();
        final int height = getHeight();

        final int w = width - 2;
        final int h = height - 4;
        // The inner area is width-2 by height-4. If it is empty, sampling stops and only the
        // background color is filled.
        if( w <= 0 || h <= 0 )
        {
            stopSampling(); // escape thread for tiny component heights

            g.setColor( getBackground() );
            g.fillRect( 0, 0, width, height );
        }
        else
        {
            // Sampling starts on the first paint with a usable size, and restarts after
            // stopSampling.
            startTimer(); // start sampling if it is not running

            // Check for resized component and rebuild images.
            resizeBuffers( width, height );
            drawBackgroundImage( g2, width, height );

            // Inner offset of 1 pixel left and 2 top, matching the inner size; undone at the end.
            g.translate( 1, 2 );

            final int w2 = width - 2;
            final int h2 = height - 4;
            // During a rescale, the animator's snapshot of the old graph is drawn with alpha 1 -
            // progress. The composite is then restored so the bars draw opaque.
            if( fadeAnimator != null )
            {
                final Composite oldComp = ( (Graphics2D)g ).getComposite();
                final float a = 1.0f - fadeAnimator.getProgress();
                ( (Graphics2D)g ).setComposite( AlphaComposite.getInstance( AlphaComposite.SRC_OVER, a) );

                g.drawImage( fadeAnimator.snapshot, 0, 0, null );

                ( (Graphics2D)g ).setComposite( oldComp );
            }

            drawHistoryBars( g2, w2, h2 );

            if( getGridMode() == GRID_ON)
                g2.drawImage( getShadowImage(), 0, 0, null );

            if (isShowText())
            {
                if( isDropShadow() )
                {
                    drawTextWithShadow( g, w2, h2);
                }
                else
                {
                    g.setColor( Color.WHITE );
                    drawMemoryText( g, w2, h2);
                }
            }

            g.translate( -1, -2 );
        }
    }

    /**
     * Draw the history bars.
     *
     * @param g the Graphics to draw into
     * @param width inner component width
     * @param height inner component height
     */
    private void drawHistoryBars( Graphics2D g, int width, int height)
    {
        // BAR_COLORS holds gradient pairs, so 8 colors give 4 rows.
        final int h = BAR_COLORS.length / 2;
        final int barHeight = ( height - h - 1 ) / h;
        if( historyIndex > 0 || historyFull )
        {
            int pos;
            int oldest = getOldestIndex();
            // Before the buffer fills, columns are right-aligned: history has one slot per inner
            // column, so width 100 with 30 samples starts at x 70.
            if (historyFull)
            {
                pos = 0;
            }
            else
            {
                pos = width - historyIndex;
            }

            // Walks from the oldest sample up to the write index.
            float min = history[ oldest ];
            for( int i = ( oldest + 1 ) % history.length; i != historyIndex; i = ( i + 1 ) % history.length )
                min = Math.min( min, history[ i ] );

            // Draw the part shared by all samples in one go.
            final int minHeight = (int)( min * height );
            if (minHeight > 0)
            {
                // Source and destination rectangles match, so the fixed gradient is revealed in
                // place rather than stretched.
                g.drawImage( barImage, pos, height - minHeight, 
                                       width, height, 
                                       pos, height - minHeight, 
                                       width, height, 
                                       null );
            }

            int curr = getOldestIndex();
            do
            {
                // Columns taller than the shared minimum add a 1-pixel-wide strip from their top
                // down to it.
                final int v = (int)( history[ curr ] * height );
                if( v > minHeight )
                {
                    g.drawImage( barImage, pos, height - v,
                                          pos + 1, height - minHeight,
                                          pos, height - v,
                                          pos + 1, height - minHeight, 
                                          null );
                }

                curr = (curr + 1) % history.length;
                pos++;
            }
            while( curr != historyIndex );
        }
    }

    /**
     * Draw the memory text onto the graph.
     *
     * @param g the Graphics to draw into
     * @param width inner component width
     * @param height inner component height
     */
    private void drawMemoryText(Graphics g, int width, int height)
    {
        g.setFont( getFont() );

        final String s = getMemoryText();
        final FontMetrics fm = g.getFontMetrics();
        final int sw = fm.stringWidth( s );

        // Right-aligned in a box of the fixed textWidth centered in the area, so the right edge
        // stays put as digits change. Half the ascent is centered on the middle line.
        g.drawString( s, ((width - textWidth) / 2) + (textWidth - sw),
                         height / 2 + fm.getAscent() / 2);
    }

    /**
     * Draw the text with a drop shadow.
     *
     * @param g the Graphics to draw into
     * @param width inner component width
     * @param height inner component height
     */
    private void drawTextWithShadow(Graphics g, final int width, final int height)
    {
        // Create the text masks (a BufferedImage containing the text to
        // be drawn).
        if( maskImage == null)
        {
            maskImage = new BufferedImage( width, height, ARGB_IMAGE_TYPE );
            textImage = new BufferedImage( width, height, ARGB_IMAGE_TYPE );
        }

        // Use a temporary graphics to render the text into the image.
        Graphics2D g2 = maskImage.createGraphics();
        // textImage and maskImage are reused across paints, so each is cleared to transparent
        // before drawing.
        g2.setComposite( AlphaComposite.Clear );
        g2.fillRect( 0, 0, width, height );
        g2.setComposite( AlphaComposite.SrcOver );
        g2.setColor( TEXT_COLOR );
        drawMemoryText( g2, width, height );
        g2.dispose();

        // Render the text shadow.
        g2 = textImage.createGraphics();
        // The blurred mask is drawn 1 pixel lower, so the shadow falls below the text drawn next.
        g2.setComposite( AlphaComposite.Clear );
        g2.fillRect( 0, 0, width, height );
        g2.setComposite( AlphaComposite.SrcOver );

        // Draw the mask image with the BufferedImageOp to
        // create a shadow mask image.
        g2.drawImage( maskImage, shadowOp, 0, 1 );
        g2.setColor( SHADOW_TEXT_COLOR );

        // Render the actual text over the shadow.
        g2.setFont( getFont() );
        drawMemoryText( g2, width, height );
        g2.dispose();
        g.drawImage( textImage, 0, 0, null );
    }

    /**
     * @return current memory status text we render on the bar graph
     */
    private String getMemoryText()
    {
        return memoryText;
    }

    /**
     * Render the grid overlay drawn over the bars.
     *
     * @param g the Graphics to draw into
     * @param width inner component width
     * @param height inner component height
     */
    private void drawShadow(Graphics2D g, int width, int height)
    {
        final int h = BAR_COLORS.length / 2;
        final int barHeight = (height - h - 1) / h;
        final int startColor = 0xD0CCBC;
        final int endColor = 0xEAE7D7;
        // Same colors as the background gradient, with alpha 48 rising to 64, so grid lines only
        // tint.
        g.setPaint( new GradientPaint( 0, 0, new Color( startColor >> 16 & 0xff, startColor >> 8 & 0xff, startColor & 0xff, 48 ),
                                       0, height, new Color( endColor >> 16 & 0xff, endColor >> 8 & 0xff, endColor & 0xff, 64 ) ) );
        // Lines repeat every barHeight + 1 pixels, the cell pitch of drawBarBackground. Vertical
        // lines start at x 0 and horizontal ones step up from the bottom, both landing in the gaps
        // between cells.
        for (int x = 0; x < width; x += barHeight + 1)
            g.fillRect(x, 0, 1, height);

        for (int y = height - barHeight - 1; y >= 0; y -= barHeight + 1)
            g.fillRect(0, y, width, 1);
    }

    /**
     * Draw the cached background image.
     *
     * @param g2 the Graphics2D to draw into
     * @param width inner component width
     * @param height inner component height
     */
    private void drawBackgroundImage(Graphics2D g2, int width, int height)
    {
        if( backgroundImage != null )
            g2.drawImage( backgroundImage, 0, 0, null );
    }

    /**
     * Draw the cells of the background bar graph.
     *
     * @param g2 the Graphics2D to draw into
     * @param width component width
     * @param height component height
     */
    private void drawBarBackground(Graphics2D g2, int width, int height)
    {
        // Takes the full component size and applies the same inset as paintComponent, undone at
        // the end.
        g2.translate( 1, 2 );
        width -= 2;
        height -= 4;

        // Each of the 4 rows is barHeight tall with a 1-pixel gap. E.g. inner height 36: (36 - 4 -
        // 1) / 4 = 7.
        final int h = BAR_COLORS.length / 2;
        // barHeight - height of an individual bar
        final int barHeight = ( height - h - 1 ) / h;

        int y = 0;

        for( int i = 0; i < h; i++ )
        {
            final int j = i;
            // Rows stack up from the bottom; with barHeight 7, row 1's top is 36 - 14 - 1 = 21.
            y = (height - barHeight * (i + 1) - i);

            int x = 1;
            g2.setPaint( new GradientPaint( 0, y, BAR_COLORS[j * 2], 0, y + barHeight - 1, BAR_COLORS[j * 2 + 1] ) );

            // Square cells barHeight wide with 1-pixel gaps; the last cell is clipped to the
            // width.
            while( x < width )
            {
                final int next = Math.min( width, x + barHeight );
                g2.fillRect( x, y, next - x, barHeight );
                x = next + 1;
            }

            y += barHeight + 1;
        }

        g2.translate( -1, -2 );
    }
    
    /**
     * Render component background behind bars.
     * The draw is done with a gradient.
     *
     * @param g2 the Graphics2D to draw into
     * @param width component width
     * @param height component height
     */
    private void drawGradientBackground(Graphics2D g2, final int width, final int height)
    {
        g2.setPaint( new GradientPaint( 0, 0, BACKGROUND_START_COLOR,
                                        0, height, BACKGROUND_END_COLOR) );
        g2.fillRect( 0, 0, width, height );
    }

    /**
     * Draw the border with a highlight line at the top and a white line at the bottom.
     *
     * @param g the Graphics to draw into
     * @param width component width
     * @param height component height
     */
    private void drawBorder( Graphics g, final int width, final int height )
    {
        g.setColor( BORDER_COLOR );
        // The border covers all but the last row, which gets the white line.
        g.drawRect( 0, 0, width - 1, height - 2 );
      
        g.setColor( HIGHLIGHT_COLOR );
        g.fillRect( 1, 1, width - 2, 1 );

        g.setColor( Color.WHITE );
        g.fillRect( 0, height - 1, width, 1 );
    }

    /**
     * Resize images if necessary.
     *
     * @param width component width
     * @param height component height
     */
    private void resizeBuffers( final int width, final int height )
    {
        // Rebuilt only on a size change; stopSampling sets lastHeight to -1, so the next start
        // rebuilds.
        if ( lastWidth != width || lastHeight != height )
        {
            lastWidth = width;
            lastHeight = height;
            rebuildImages( width, height );            
        }
    }

    /**
     * Return the grid image to be drawn over the bars.
     */
    private Image getShadowImage()
    {
        if( shadowImage == null )
        {
            // Built lazily at the current inner size and discarded by flushImages, so a resize or
            // stop forces a rebuild.
            shadowImage = new BufferedImage( getInnerWidth(), getInnerHeight(), ARGB_IMAGE_TYPE );
            final Graphics2D g2 = shadowImage.createGraphics();
            drawShadow( g2, getInnerWidth(), getInnerHeight());
            g2.dispose();
        }

        return shadowImage;
    }

    /**
     * Rebuild the background image.
     *
     * @param width component width
     * @param height component height
     */
    private void rebuildImages( int width, int height )
    {
        flushImages();

        maskImage = new BufferedImage( width, height, ARGB_IMAGE_TYPE );
        textImage = new BufferedImage( width, height, ARGB_IMAGE_TYPE );
        backgroundImage = createImage( width, height );
        final Graphics2D g2 = (Graphics2D)backgroundImage.getGraphics();

        drawGradientBackground( g2, width, height );
        drawBarBackground( g2, width, height );
        drawBorder( g2, width, height );
        g2.dispose();

        width = width - 2;
        height = height - 4;

        // One sample per inner pixel column. A width change discards the history; the same width
        // keeps it across rebuilds.
        if (history == null || history.length != width)
        {
            history = new float[ width ];
            historyFull = false;
            historyIndex = 0;
        }

        // A diagonal from light bottom-left to dark top-right, so taller bars and later columns
        // show darker.
        final GradientPaint gp = new GradientPaint( 0.0f, height, GRADIENT_START_COLOR,
                                                    width, 0.0f, GRADIENT_END_COLOR);

        barImage = createImage( width, height);
        final Graphics2D g = (Graphics2D)barImage.getGraphics();
        g.setPaint (gp);
        g.fillRect (0, 0, width, height);
        g.dispose();

        if (shadowImage != null)
        {
            shadowImage.flush();
            shadowImage = null;
        }
    }

    /**
     * Stops the repeating timer once the component leaves its hierarchy.
     */
    public void removeNotify()
    {
        super.removeNotify();
        stopSampling();
    }

    private void startTimer()
    {
        if( sampleTimer == null )
        {
            // A Swing Timer fires on the EDT, so sample() and painting share fields without
            // locking.
            sampleTimer = new Timer( SAMPLE_PERIOD_MS, new SampleTimerListener( this ) );
            sampleTimer.setRepeats( true );
            sampleTimer.start();
        }
    }

    /**
     * Halt all sampling.
     */
    private void stopSampling()
    {
        // Clears history and images so a restart begins with an empty graph at the current size.
        if( sampleTimer != null )
        {
            history = null;
            historyFull = false;
            sampleTimer.stop();
            sampleTimer = null;
            lastTotalMemory = 0L;
            flushImages();

            lastHeight = -1;
            lastHeight = -1;

            if( fadeAnimator != null )
            {
                fadeAnimator.stop();
                fadeAnimator = null;
            }
        }
    }

    /**
     * Clear the background and bar buffers
     */
    private void flushImages()
    {
        if( backgroundImage != null )
        {
            backgroundImage.flush();
            backgroundImage = null;
        }

        if( maskImage != null )
        {
            maskImage.flush();
            maskImage = null;
        }

        if( textImage != null )
        {
            textImage.flush();
            textImage = null;
        }

        if( barImage != null )
        {
            barImage.flush();
            barImage = null;
        }

        if( shadowImage != null )
        {
            shadowImage.flush();
            shadowImage = null;
        }
    }

    /**
     * Sample the heap memory information from the JVM, add the usage
     * to the history and update the memory text.
     */
    final void sample()
    {
        // Sampling stops once the component is not showing; the next paint restarts it.
        if( ! isShowing() )
        {
            stopSampling();
            return;
        }

        final Runtime runtime = Runtime.getRuntime();
        final long amtTotal = runtime.totalMemory();

        // If heap size has changed, adjust history for rescale.
        if ( amtTotal != lastTotalMemory )
        {
            // The first sample only records the total, with nothing to rescale.
            if ( lastTotalMemory != 0 )
            {
                startAnimation();

                // Adjust each sample based on ratio of old size to new size.
                int sampleIndex = getOldestIndex();
                // Rescaling keeps each sample's byte amount: fraction * old total / new total, so
                // 0.5 of 64MB becomes 0.25 of 128MB. do-while ensures a full buffer, where the
                // oldest index equals historyIndex, is still walked.
                do {
                    history[ sampleIndex ] =
                        (float)( (double)history[ sampleIndex ] * lastTotalMemory / amtTotal );

                    sampleIndex = ( sampleIndex + 1 ) % history.length;
                } while ( sampleIndex != historyIndex );
            }
            lastTotalMemory = amtTotal;
        }

        // Unless mid-rescale, add usage ratio to history.
        if ( fadeAnimator == null )
        {
            // The sample is used memory as a fraction of the current total, in 0..1.
            final long amtUsed = amtTotal - runtime.freeMemory();
            history[ historyIndex ] = (float)( (double)amtUsed / amtTotal );
            historyIndex = ( historyIndex + 1 ) % history.length;

            // Wrapping to 0 marks the buffer full; from then on the oldest sample is overwritten.
            if ( historyIndex == 0 )
                historyFull = true;

            // Update the heap usage text
            memoryText =
                memoryFormat.format( new Object[] {    new Double( amtUsed / 1024.0 / 1024.0 ),
                                                    new Double( amtTotal / 1024.0 / 1024.0 ) } );
        }

        repaint();
    }

    private void startAnimation()
    {
        if( fadeAnimator == null )
        {
            fadeAnimator = new FadeTimer( this );
            fadeAnimator.start();
        }
    }

    /**
     * Package-visible; once cleared, sampling resumes on the next tick.
     */
    final void stopAnimation()
    {
        if( fadeAnimator != null )
        {
            fadeAnimator.stop();
            fadeAnimator = null;
        }
    }

    /**
     * Return component width minus its insets.
     *
     * @return component width minus insets
     */
    private int getInnerWidth()
    {
        // Matches the 1-pixel left/right and 2-pixel top/bottom inset used when painting.
        return getWidth() - 2;
    }

    /**
     * Return component height minus its insets.
     *
     * @return component height minus insets
     */
    private int getInnerHeight()
    {
        return getHeight() - 4;
    }
}
