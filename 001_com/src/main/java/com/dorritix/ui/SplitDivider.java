package com.dorritix.ui;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JSplitPane;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * The plain divider of a ResizableSplitPane: no border and no one-touch buttons; STYLE_LINE and
 * STYLE_CUSTOM draw a one-pixel line along its middle, STYLE_SIMPLE draws nothing.
 */
class SplitDivider extends BasicSplitPaneDivider {

  final ResizableSplitPane pane;

  SplitDivider(ResizableSplitPane pane, BasicSplitPaneUI ui) {
    super(ui);
    this.pane = pane;
    setBorder(null);
  }

  @Override
  public void paint(Graphics g) {
    // Only the low three bits pick the drawing style; higher bits are ignored here.
    int style = pane.dividerStyle & 7;
    if (style != ResizableSplitPane.STYLE_LINE && style != ResizableSplitPane.STYLE_CUSTOM) {
      return;
    }
    // Falls back to gray when the pane has no background.
    Color line = pane.getBackground() != null ? pane.getBackground().darker() : Color.gray;
    g.setColor(line);
    if (pane.getOrientation() == JSplitPane.HORIZONTAL_SPLIT) {
      // Integer halving: a divider 5 pixels wide gets its line at x 2.
      g.drawLine(getWidth() / 2, 0, getWidth() / 2, getHeight());
    } else {
      g.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2);
    }
  }
}
