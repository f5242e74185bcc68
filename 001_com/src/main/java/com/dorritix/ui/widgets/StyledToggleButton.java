package com.dorritix.ui.widgets;

import com.dorritix.ui.LocalizedAction;
import com.dorritix.ui.ToggleToolButton;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

/**
 * Toolbar toggle button (the user tree's multi-select switch) that can be flat, can hide its
 * action's label, and fills itself with its colour scheme while pressed.
 */
public class StyledToggleButton extends ToggleToolButton {

  private ButtonColor colorScheme;

  public StyledToggleButton() {
    super();
  }

  /**
   * A flat button draws no button face or border of its own.
   */
  public void setFlatStyle(boolean flat) {
    // Turning both off removes the look-and-feel's face and border. The selected fill in
    // paintComponent is still drawn.
    setContentAreaFilled(!flat);
    setBorderPainted(!flat);
  }

  /**
   * Shows or hides the text of the button's action ("hideActionText", read by LocalizedAction).
   */
  public void setShowLabel(boolean show) {
    // Set before configureButton runs, so the action sees the current choice.
    putClientProperty("hideActionText", !show);
    if (!show) {
      setText(null);
    } else if (getAction() instanceof LocalizedAction) {
      ((LocalizedAction) getAction()).configureButton(this);
    }
  }

  public void setColorScheme(ButtonColor colorScheme) {
    this.colorScheme = colorScheme;
    repaint();
  }

  @Override
  public void paintComponent(Graphics g) {
    if (colorScheme != null && isSelected()) {
      Graphics2D g2 = (Graphics2D) g.create();
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g2.setColor(colorScheme.color);
      // The fill is drawn only while selected, with a corner arc of 6, under the button's own
      // painting.
      g2.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 6, 6);
      g2.dispose();
    }
    // Called last, so the text and icon are drawn over the fill.
    super.paintComponent(g);
  }
}
