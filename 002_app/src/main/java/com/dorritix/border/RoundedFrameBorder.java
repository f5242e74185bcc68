/*
 * Draws a dark gray anti-aliased rounded rectangle around the whole component and reserves one
 * pixel of inset on every side.
 */
package com.dorritix.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.border.AbstractBorder;

public class RoundedFrameBorder extends AbstractBorder {
  protected static Insets margin = new Insets(1, 1, 1, 1);

  public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
    g.translate(x, y);
    g.setColor(Color.darkGray);

    Graphics2D g2 = (Graphics2D) g;
    // The previous anti-aliasing hint is saved and restored so the Graphics keeps its setting for
    // later painting.
    Object oldHint =
      g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
    g2.setRenderingHint(
      RenderingHints.KEY_ANTIALIASING,
      RenderingHints.VALUE_ANTIALIAS_ON);
    // Subtracting one keeps the outline inside the w by h area; 6 is the arc size.
    g.drawRoundRect(0, 0, w - 1, h - 1, 6, 6);
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldHint);

    g.translate(-x, -y);
  }

  public Insets getBorderInsets(Component c) {
    return new Insets(margin.top, margin.left, margin.bottom, margin.right);
  }

  public Insets getBorderInsets(Component c, Insets insets) {
    insets.right = margin.right;
    insets.left = margin.left;
    insets.bottom = margin.bottom;
    insets.top = margin.top;
    return insets;
  }
}
