/*
 * Draws label text twice: first a white copy shifted one pixel right and down, then the text in
 * its own color on top.
 */
package com.dorritix;

import com.dorritix.ui.StyledLabel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

class ShadowLabel extends StyledLabel {
  private boolean painting = false;
  final AboutDialog dialog;

  ShadowLabel(AboutDialog dialog) {
    super(); 
    this.dialog = dialog;
    this.setForeground(Color.darkGray);
  }

  /**
   * While painting is set, repaint requests are dropped, so the foreground changes in
   * paintComponent cannot schedule another paint in a loop.
   */
  public void repaint() {
    if (this.painting) return;
    super.repaint();
  }

  public void paintComponent(Graphics g) {
    this.painting = true;
    Graphics2D g2 = (Graphics2D) g;
    g.translate(1, 1);
    Color foreground = this.getForeground();
    this.setForeground(Color.white);
    super.paintComponent(g); // draw shadow
    g.translate(-1, -1);
    this.setForeground(foreground);
    super.paintComponent(g); // draw text
    this.painting = false;
  }
}
