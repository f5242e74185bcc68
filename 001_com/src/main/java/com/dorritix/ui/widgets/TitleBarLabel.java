package com.dorritix.ui.widgets;

import com.dorritix.ui.LabelStyle;
import com.dorritix.ui.StyledLabel;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.BorderFactory;

/**
 * The title bar of a dialog page (preferences, print options): a styled label, aligned as given, drawn over a
 * vertical gradient from a lighter shade of its background down to the background.
 */
public class TitleBarLabel extends StyledLabel {

  public TitleBarLabel(int horizontalAlignment, LabelStyle style) {
    super(style);
    setHorizontalAlignment(horizontalAlignment);
    // 6 pixels above and below, and 10 at each side.
    setBorder(BorderFactory.createEmptyBorder(6, 10, 6, 10));
  }

  @Override
  public void paintComponent(Graphics g) {
    Color base = getBackground();
    Graphics2D g2 = (Graphics2D) g.create();
    // A lighter background at the top fades to the background colour at the bottom edge.
    g2.setPaint(new GradientPaint(0, 0, base.brighter(), 0, getHeight(), base));
    g2.fillRect(0, 0, getWidth(), getHeight());
    g2.dispose();
    // Called after the fill, so the label's text is drawn over the gradient.
    super.paintComponent(g);
  }
}
