/*
 * Paints a cyclic gradient from the top color toward the bottom color across the whole panel,
 * behind its children.
 */
package com.dorritix;

import com.dorritix.ui.OpaquePanel;
import com.dorritix.ui.SwingHelper;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

class GradientPanel extends OpaquePanel {
  Color topColor = new Color(0xE3E8F4);
  Color bottomColor = new Color(0xCFD7EB);
  final AboutDialog dialog;
  
  GradientPanel(AboutDialog dialog) {
    super();
    this.dialog = dialog;
    // These assignments replace the field initializers: white at the top and the background
    // darkened to 90 percent brightness at the bottom.
    this.topColor = Color.white;
    this.bottomColor = SwingHelper.scaleBrightness(this.getBackground(), 0.90f);
    
  }

  public void paintComponent(Graphics g) {
    super.paintComponent(g);
    Graphics2D g2 = (Graphics2D) g;
    // With cyclic set, the gradient repeats past the point (width/8, height/2), so the colors
    // alternate across the panel.
    GradientPaint p = new GradientPaint(0, 0, this.topColor,
        this.getWidth() / 8, this.getHeight() / 2,
        this.bottomColor, true);
    g2.setPaint(p);
    g2.fillRect(0, 0, this.getWidth(), this.getHeight());
  }
}
