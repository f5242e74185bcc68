/*
 * Covers its area with a busy indicator: a spinning wheel of 14 rounded bars drawn over either a
 * whitened screenshot of the window's content or a translucent white wash, while it swallows mouse
 * input over it and key input in its window. The constructor builds the bar shapes and a 28-entry
 * shade table, and setBounds centres the half-size wheel and works out the rectangle to repaint.
 * setVisible(true) takes the screenshot, installs an EventBlocker and starts a 66 ms Timer, whose
 * actionPerformed advances frame and repaints. paintComponent draws the background, then each bar
 * in a shade offset by frame. OverlayResizeListener shares captureScreen and capture with this
 * class and clears them when the window is resized.
 */
package com.dorritix.richtext;

import com.dorritix.utils.UVCLogger;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class BusyOverlay extends JComponent implements ActionListener
{
    private Area[] bars;
    private Rectangle barBounds = null;
    private Rectangle dirtyBounds = null;
    private AffineTransform transform = null;
    private Timer timer = new Timer(66, this);
    /**
     * Each shade is held twice, 28 entries in all, so colors[i + frame] needs no modulo: with i up
     * to 13 and frame up to 14 the index peaks at 27.
     */
    private Color[] colors = new Color[14 * 2];
    private int frame = 0;
    /**
     * Fixed wheel scale applied in setBounds, so the wheel is drawn at half its model size, about
     * 87 pixels across.
     */
    private double scale = .5;
    /**
     * Package-visible together with capture so OverlayResizeListener can switch screenshot mode
     * off; once false it stays false for later showings.
     */
    boolean captureScreen;
    private EventBlocker eventBlocker;
    private ComponentAdapter resizeListener = new OverlayResizeListener(this);
    BufferedImage capture = null;

    public BusyOverlay(boolean captureScreen)
    {
        this.captureScreen = captureScreen;
        bars = createBars(14);
        barBounds = new Rectangle();

        for (int i = 0; i < bars.length; i++)
        {
            // The union of all bars, about 174 wide and 170 tall in model units around the origin;
            // setBounds maps it to screen space for partial repaints.
            barBounds = barBounds.union(bars[i].getBounds());
        }

        Color c = LafHelper.getSystemControlColor();

        for (int i = 0; i < bars.length; i++)
        {
            // Bar i is darkened by 128/(i+1) per channel, clamped at 0: for a channel of 200, bar
            // 0 gets 72, bar 1 gets 136 and bar 13 gets 191, so bar 0 is darkest.
            int inc = 128 / (i + 1);
            colors[i] = new Color(inc < c.getRed() ? c.getRed() - inc : 0,
                                  inc < c.getGreen() ? c.getGreen() - inc : 0,
                                  inc < c.getBlue() ? c.getBlue() - inc : 0);
            colors[bars.length + i] = colors[i];
        }

        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // Opaque only when a full screenshot will cover the area; otherwise Swing must paint the
        // window behind the translucent wash.
        this.setOpaque(captureScreen);
    }

    public void actionPerformed(ActionEvent ae)
    {
        // frame cycles through 0..14, fifteen values, so one cycle at 66 ms per tick takes about a
        // second.
        if (frame == 14)
        {
            frame = 0;
        }
        else
        {
            ++frame;
        }
        // use the dirtybounds if available
        if (dirtyBounds != null)
        {
            repaint(dirtyBounds);
        }
        else
        {
            // dirtyBounds stays null until setBounds has run.
            repaint();
        }
    }

    @Override
    public void setVisible(boolean visible)
    {
        if (visible)
        {
            if (captureScreen)
            {
                try
                {
                    Window parent = SwingUtilities.getWindowAncestor(BusyOverlay.this);
                    // When the overlay is in no window, parent is null and the exception is caught
                    // below, leaving capture null so paintComponent falls back to the plain wash.
                    Insets insets = parent.getInsets();
                    // The bounds are shrunk by the insets so the capture covers only the content
                    // area; e.g. an 800×600 window with only a 22-pixel top inset yields 800×578
                    // starting 22 pixels lower.
                    Rectangle bounds = new Rectangle(parent.getBounds());
                    bounds.x += insets.left;
                    bounds.y += insets.top;
                    bounds.width -= insets.left + insets.right;
                    bounds.height -= insets.top + insets.bottom;
                    capture = new Robot().createScreenCapture(bounds);

                    Graphics2D g = capture.createGraphics();
                    g.setColor(new Color(255, 255, 255, 160));
                    g.fillRect(0, 0, capture.getWidth(), capture.getHeight());
                    g.dispose();

                    // Any resize makes the screenshot stale, so the listener abandons screenshot
                    // mode.
                    parent.addComponentListener(resizeListener);
                }
                catch (Throwable t)
                {
                    UVCLogger.logException(t, null, true);
                }
            }

            eventBlocker = new EventBlocker(this);
            // The listeners do nothing, but having them makes mouse events in the overlay's area
            // go to it instead of to the components underneath.
            addMouseListener(eventBlocker);
            addMouseMotionListener(eventBlocker);

            try
            {
                // Adding a global AWT listener can be refused with a SecurityException; that is
                // ignored, and key events then go unblocked.
                Toolkit.getDefaultToolkit().addAWTEventListener(eventBlocker, AWTEvent.KEY_EVENT_MASK);
            }
            catch (Throwable t)
            {
            }

            timer.start();
        }
        else
        {
            timer.stop();
            capture = null;
            removeMouseListener(eventBlocker);
            removeMouseMotionListener(eventBlocker);

            try
            {
                Toolkit.getDefaultToolkit().removeAWTEventListener(eventBlocker);
            }
            catch (Throwable t)
            {
            }

            // Null once the overlay has left its window, in which case the resize listener is not
            // removed here.
            Window window = SwingUtilities.getWindowAncestor(this);

            if (window != null)
            {
                window.removeComponentListener(resizeListener);
            }
        }
        super.setVisible(visible);
    }

    public void setBounds(int x, int y, int width, int height)
    {
        super.setBounds(x, y, width, height);
        transform = new AffineTransform();

        // The origin moves to the centre before halving, so a 400×300 overlay puts the wheel's
        // model origin at (200, 150).
        transform.translate(getWidth() / 2.0, getHeight() / 2.0);
        AffineTransform it = AffineTransform.getScaleInstance(scale, scale);
        transform.concatenate(it);

        if (barBounds != null)
        {
            Area a = new Area(barBounds);
            a.transform(transform);
            // The screen-space box of the wheel, which actionPerformed repaints on each tick.
            dirtyBounds = a.getBounds();
        }
    }

    protected void paintComponent(Graphics g)
    {
        Rectangle clipBounds = g.getClipBounds();

        if (capture != null)
        {
            // Copies the clip region of the screenshot to the same coordinates, so overlay and
            // capture pixels line up one to one.
            g.drawImage(capture, clipBounds.x, clipBounds.y, clipBounds.x + clipBounds.width, clipBounds.y + clipBounds.height, clipBounds.x, clipBounds.y, clipBounds.x + clipBounds.width, clipBounds.y + clipBounds.height, null);
        }
        else
        {
            g.setColor(new Color(255, 255, 255, 160));
            g.fillRect(clipBounds.x, clipBounds.y, clipBounds.width, clipBounds.height);
        }

        // transform is set only in setBounds, so painting assumes the component has been sized.
        Graphics2D g2d = (Graphics2D)g.create();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.transform(transform);

        for (int i = 0; i < bars.length; i++)
        {
            // At frame f of 1 or more, bar 14−f gets the darkest shade, and at frame 0 bar 0 does,
            // so the dark spot moves by one bar per tick.
            g2d.setColor(colors[i + frame]);
            g2d.fill(bars[i]);
        }
    }

    private Area[] createBars(int numBars)
    {
        Area[] a = new Area[numBars];

        Point2D center = new Point2D.Double(0, 0);
        double fixedAngle = 2.0 * Math.PI / ((double)numBars);

        for (double i = 0.0; i < numBars; i++)
        {
            Area bar = createBar();

            AffineTransform toCenter = AffineTransform.getTranslateInstance(center.getX(), center.getY());
            // Moves the capsule 45 units right and 6 up, so it spans x 45 to 87 centred on the
            // x-axis, pointing away from the centre.
            AffineTransform toBorder = AffineTransform.getTranslateInstance(45.0, -6.0);
            AffineTransform toWheel = new AffineTransform();
            toWheel.concatenate(toCenter);
            toWheel.concatenate(toBorder);

            bar.transform(toWheel);

            AffineTransform toRotatedPosition = AffineTransform.getRotateInstance(-i * fixedAngle, center.getX(), center.getY());

            bar.transform(toRotatedPosition);
            a[(int)i] = bar;
        }
        return a;
    }

    private Area createBar()
    {
        // Builds a 42×12 capsule: a 30-wide rectangle with 12-unit circles at x 0 and x 30
        // rounding its ends.
        Rectangle2D inner = new Rectangle2D.Double(6, 0, 30, 12);
        Ellipse2D.Double top = new Ellipse2D.Double(0, 0, 12, 12);
        Ellipse2D.Double bottom = new Ellipse2D.Double(30, 0, 12, 12);
        Area tr = new Area(inner);
        tr.add(new Area(top));
        tr.add(new Area(bottom));
        return tr;
    }

    /**
     * Busy indicator of the given style; see IndicatorFactory.
     */
    public static JComponent create(UserViewStyle style, boolean captureScreen)
    {
        return IndicatorFactory.create(style, captureScreen);
    }
}
