/*
 * A tooltip that, on Windows only, swaps in a BasicToolTipUI, reports itself as non-opaque and
 * paints its own white-to-blue gradient, a small bottom-right shadow and an antialiased rounded
 * grey border before the usual text painting. On other platforms it keeps the look and feel's UI
 * and paints nothing extra.
 */
package com.dorritix.richtext;

import com.dorritix.utils.LookUtils;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.JToolTip;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicToolTipUI;

public class RichTextToolTip extends JToolTip
{
  /**
   * Width of the empty border on each side on Windows, leaving room for the painted outline and
   * shadow.
   */
  private static final int BORDER_WIDTH = 3;

  private static final Color GRADIENT_START = Color.WHITE;
  private static final Color GRADIENT_END = new Color(214, 217, 236);
  private static final Color BORDER_COLOR = Color.GRAY;
  private static final Color SHADOW_COLOR = new Color(152, 152, 152);

  public RichTextToolTip()
  {
    super();
    putClientProperty("CustomTooltip", Boolean.TRUE);
  }

  /**
   * On Windows a basic tooltip UI with room for the painted shadow is used.
   */
  protected void setUI(ComponentUI ui)
  {
    if( !LookUtils.isWindows() )
    {
      // Wrapping the empty border as a UIResource lets the look and feel's UI, installed next,
      // replace it with its own tooltip border.
      setBorder( new BorderUIResource( BorderFactory.createEmptyBorder() ));
      super.setUI( ui );
      return;
    }

    // Set after the UI and not as a UIResource, so later UI installs keep this border.
    super.setUI(new BasicToolTipUI());
    // Make room for the shadow background around the tip
    setBorder(BorderFactory.createEmptyBorder(BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH));
  }

  public boolean isOpaque() 
  {
    if (LookUtils.isWindows())
    {
      // Non-opaque so the area outside the rounded corners shows what lies behind the tip.
      return false;
    }
    return super.isOpaque();
  }

  protected void paintComponent(Graphics g)
  {
    if( LookUtils.isWindows() )
    {
      Graphics2D g2d = (Graphics2D)g;
      g2d.setPaint(new GradientPaint(0, 0, GRADIENT_START, 0, getHeight(), GRADIENT_END));
      // Coordinates of the last pixel column and row; the fill starts one pixel in so the outline
      // and shadow drawn next surround it.
      int width = getWidth() - 1;
      int height = getHeight() - 1;
      g2d.fillRect(1, 1, width - 1, height - 1);

      g.setColor(SHADOW_COLOR);
      g.drawLine(width - 1, height, width, height);
      g.drawLine(width, height - 1, width, height);

      g.setColor(BORDER_COLOR);

      // The antialias hint is saved and restored so that later painting with this Graphics,
      // including the text from super.paintComponent, is not affected.
      Object oldVal = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);

      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g.drawRoundRect(0, 0, width, height, 6, 6);

      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldVal);
    }
    
    super.paintComponent(g);
  }

}
