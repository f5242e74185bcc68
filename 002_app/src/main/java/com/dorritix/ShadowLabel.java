/*
 * Draws its text twice for an embossed look: first a white copy shifted one pixel down and right,
 * then the text in its real foreground colour.
 */
package com.dorritix;

import com.dorritix.richtext.SizedLabel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

class ShadowLabel extends SizedLabel {
   private boolean painting = false;
   final AboutDialog dialog;

   ShadowLabel(AboutDialog dialog) {
      this.dialog = dialog;
      this.setForeground(Color.darkGray);
   }

   @Override
   public void repaint() {
      // Swapping the foreground during painting can request a repaint. The painting flag drops
      // those requests so that painting does not schedule itself again.
      if(!this.painting) {
         super.repaint();
      }

   }

   @Override
   public void paintComponent(Graphics graphics) {
      this.painting = true;
      Graphics2D graphics2d = (Graphics2D)graphics;
      // white shadow offset by one pixel, then the text in its own colour
      graphics.translate(1, 1);
      Color foreground = this.getForeground();
      this.setForeground(Color.white);
      super.paintComponent(graphics);
      graphics.translate(-1, -1);
      this.setForeground(foreground);
      super.paintComponent(graphics);
      this.painting = false;
   }
}
