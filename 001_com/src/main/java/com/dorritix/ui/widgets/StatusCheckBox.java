package com.dorritix.ui.widgets;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JCheckBox;

/**
 * On/off check box (alert enable switch) whose background shows its status: filled with the
 * status colour while selected, optionally with rounded ends and an outline.
 */
public class StatusCheckBox extends JCheckBox {

  private boolean rounded;
  private boolean bordered;
  private StatusColor color;

  public void setRounded(boolean rounded) {
    this.rounded = rounded;
    repaint();
  }

  public void setBordered(boolean bordered) {
    this.bordered = bordered;
    repaint();
  }

  public void setColor(StatusColor color) {
    this.color = color;
    // Not opaque, so the check box UI does not paint over the status fill.
    setOpaque(false);
    repaint();
  }

  @Override
  protected void paintComponent(Graphics g) {
    if (color != null) {
      Graphics2D g2 = (Graphics2D) g.create();
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      // An arc equal to the height gives fully rounded ends.
      int arc = rounded ? getHeight() : 0;
      if (isSelected()) {
        g2.setColor(color.color);
        // Width and height less one keep the shape and its outline inside the bounds.
        g2.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, arc, arc);
      }
      if (bordered) {
        g2.setColor(color.color.darker());
        g2.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, arc, arc);
      }
      g2.dispose();
    }
    // Called after the fill, so the box and its text are drawn on top.
    super.paintComponent(g);
  }
}
