package com.dorritix.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JSlider;
import javax.swing.JToolTip;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Slider with an optional fixed width that can draw its current value.
 *
 */
public class ValueSlider extends JSlider
                                implements
                                    ChangeListener
{
  private int
    fixedWidth      = 0;
    private boolean showValue = false;

    /**
     * Creates a value slider with no set length.
     */
  public ValueSlider()
{
  }
    /**
     * Creates a value slider with the given length.
     */
  public ValueSlider(int fixedWidthPx)
{
      // A width of 0 means no fixed width.
      this.setFixedWidth(fixedWidthPx);
  }

  @Override
  public JToolTip createToolTip()
{
    CustomToolTip tip = new CustomToolTip();

    tip.setComponent(this);

    return (tip);
  }
    /**
     * If set to true, the value of the slider is drawn below it.
     */
    public void setValueVisible(boolean showValue)
{
    // The slider registers itself as change listener only while the value is shown, so each value
    // change repaints the number.
    this.showValue = showValue;

      if (showValue)
      this.addChangeListener(this);
    else
{
      this.removeChangeListener(this);
    }
  }

    /**
     * @return The minimum size of this component. Always matches the preferred size.
     */
  @Override
  public Dimension getMinimumSize()
{
      // Pinning the minimum to the preferred size keeps layouts from shrinking the slider below
      // its fixed width.
      return (getPreferredSize());
  }

    /**
     * @return The preferred size for this component with the given width.
     */
  @Override
  public Dimension getPreferredSize()
{
      Dimension pref = super.getPreferredSize();

        if (fixedWidth != 0)
        pref.width = fixedWidth;
      

    return (pref);
  }

    /**
     * @return The maximum size of this component, which is the preferred size
     * if a fixed width is set.
     */
  @Override
  public Dimension getMaximumSize()
{
    // With a fixed width the slider cannot grow either; otherwise the superclass maximum applies.
    if (this.fixedWidth != 0)
      return (this.getPreferredSize());
    else
      return (super.getMaximumSize());
  }

    /**
     * Sets a new fixed width for this value slider.
     * @param width  The width-value of the slider in pixels.
     */
    public final void setFixedWidth(int width)
{
    fixedWidth = width;
  }

    /**
     * Repaints to show the new value.
     */
    @Override
    public void stateChanged(ChangeEvent e)
{
    this.repaint();
  }

    /**
     * Draws the current value if enabled.
     */
  @Override
  protected void paintComponent(Graphics paint)
{
    super.paintComponent(paint);

    if (showValue) {
            paint.setColor(Color.black);
            // The number is drawn at the bottom edge, starting 5 px left of the centre.
            paint.drawString(Integer.toString(this.getValue()), (this.getWidth() / 2) - 5, this.getHeight());
        }
  }

}
