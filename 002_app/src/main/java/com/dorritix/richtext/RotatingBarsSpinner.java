/*
 * Draws an animated wheel of 14 rounded bars, like BusyOverlay's, on a transparent background with
 * no screenshot and no input blocking, stretched to fill its bounds. The constructor builds the
 * bar shapes and a 28-entry shade table, and setBounds builds the transform that paintComponent
 * needs. A 66 ms Timer, running only while the component is visible, advances frame and repaints
 * so the darkest shade moves one bar per tick.
 */
package com.dorritix.richtext;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.Timer;

class RotatingBarsSpinner extends JComponent implements ActionListener
{
    private Area[] bars;
    private Rectangle barBounds = null;
    private AffineTransform transform = null;
    private Timer timer = new Timer(66, this);
    /**
     * The 14 shades are held twice, so colors[i + frame] stays within 0..27 without wrapping.
     */
    private Color[] colors = new Color[14 * 2];
    private int frame = 0;

    public RotatingBarsSpinner()
    {
        bars = createBars(14);
        barBounds = new Rectangle();

        for (int i = 0; i < bars.length; i++)
        {
            // barBounds, about 174 wide and 170 tall in model units, is what setBounds scales to
            // fit.
            barBounds = barBounds.union(bars[i].getBounds());
        }

        Color c = LafHelper.getSystemControlColor();

        for (int i = 0; i < bars.length; i++)
        {
            // Bar i is darkened by 128/(i+1), clamped at 0; for a channel of 200, bar 0 gets 72
            // and bar 13 gets 191.
            int inc = 128 / (i + 1);
            colors[i] = new Color(inc < c.getRed() ? c.getRed() - inc : 0,
                                  inc < c.getGreen() ? c.getGreen() - inc : 0,
                                  inc < c.getBlue() ? c.getBlue() - inc : 0);
            colors[bars.length + i] = colors[i];
        }

        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        this.setOpaque(false);
    }

    public void actionPerformed(ActionEvent ae)
    {
        // frame cycles through 0..14, so one cycle is 15 ticks, about a second.
        if (frame == 14)
        {
            frame = 0;
        }
        else
        {
            ++frame;
        }

        repaint();
    }

    @Override
    public void setVisible(boolean visible)
    {
        if (visible)
        {
            timer.start();
        }
        else
        {
            timer.stop();
        }
        super.setVisible(visible);
    }

    public void setBounds(int x, int y, int width, int height)
    {
        super.setBounds(x, y, width, height);
        transform = new AffineTransform();
        transform.translate(getWidth() / 2.0, getHeight() / 2.0);
        // Each axis is scaled separately so the wheel fills the component: 87 by 85 pixels gives
        // about 0.5 on both, while non-square bounds stretch the wheel into an ellipse.
        AffineTransform it = AffineTransform.getScaleInstance((float)width / barBounds.getWidth(),
                                                              (float)height / barBounds.getHeight());
        transform.concatenate(it);
    }

    protected void paintComponent(Graphics g)
    {
        g.getClipBounds();

        Graphics2D g2d = (Graphics2D)g.create();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // transform exists only after setBounds, so painting assumes the component has been sized.
        g2d.transform(transform);

        for (int i = 0; i < bars.length; i++)
        {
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
            // Places the 42-unit capsule between x 45 and 87, centred on the x-axis, before it is
            // rotated by −i × 2π/14.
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
        Rectangle2D inner = new Rectangle2D.Double(6, 0, 30, 12);
        Ellipse2D.Double top = new Ellipse2D.Double(0, 0, 12, 12);
        Ellipse2D.Double bottom = new Ellipse2D.Double(30, 0, 12, 12);
        Area tr = new Area(inner);
        tr.add(new Area(top));
        tr.add(new Area(bottom));
        return tr;
    }
}
