/*
 * Paints a bordered panel with a cyclic gradient that runs from white to a colour scaled from the
 * panel's own background by 0.9.
 */
package com.dorritix;

import com.dorritix.richtext.LafHelper;
import com.dorritix.richtext.LayoutPanel;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.border.LineBorder;

class GradientPanel extends LayoutPanel {
   Color topColor = new Color(227, 232, 244);
   Color bottomColor = new Color(207, 215, 235);
   final AboutDialog dialog;

   GradientPanel(AboutDialog dialog) {
      this.dialog = dialog;
      this.setBorder(new LineBorder(Color.gray, 1, false));
      // These values replace the field defaults before any painting, so paintComponent never uses
      // the initial colours.
      this.topColor = Color.white;
      this.bottomColor = LafHelper.scaleColor(this.getBackground(), 0.9F);
   }

   @Override
   public void paintComponent(Graphics graphics) {
      super.paintComponent(graphics);
      Graphics2D graphics2d = (Graphics2D)graphics;
      // The gradient runs from the top-left corner to (width/8, height/2) and repeats. A 400 by
      // 100 panel, for example, cycles every 50 by 50 pixels.
      graphics2d.setPaint(new GradientPaint(0.0F, 0.0F, this.topColor, this.getWidth() / 8, this.getHeight() / 2, this.bottomColor, true));
      graphics2d.fillRect(0, 0, this.getWidth() - 1, this.getHeight() - 1);
   }
}
