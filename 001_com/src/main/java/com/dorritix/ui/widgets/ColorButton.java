package com.dorritix.ui.widgets;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JColorChooser;

/**
 * A button that shows a colour swatch and lets the user pick the colour: a click opens a colour
 * chooser, and a picked colour is shown and announced to the action listeners with the command
 * "BackgroundAction". Without a picked colour the default colour applies.
 */
public class ColorButton extends JButton {

  private Color defaultColor;
  private Color color;

  public ColorButton() {
    setIcon(new SwatchIcon());
    addActionListener(e -> {
      // The button's own "BackgroundAction" announcement is not a click.
      if (!"BackgroundAction".equals(e.getActionCommand())) {
        chooseColor();
      }
    });
  }

  /**
   * Sets the default colour and the picked colour (null: none picked).
   */
  public void configure(Color defaultColor, Color color) {
    this.defaultColor = defaultColor;
    setColor(color);
  }

  public void setColor(Color color) {
    this.color = color;
    repaint();
  }

  /**
   * The shown colour; with nullForDefault, null when it is the default colour.
   */
  public Color getColorOrNull(boolean nullForDefault) {
    // A picked colour wins over the default; when both are null, the result is null.
    Color shown = color != null ? color : defaultColor;
    // With nullForDefault, a picked colour equal to the default also gives null.
    if (nullForDefault && (shown == null || shown.equals(defaultColor))) {
      return null;
    }
    return shown;
  }

  private void chooseColor() {
    Color picked = JColorChooser.showDialog(this, getText(), getColorOrNull(false));
    // Null means the chooser was cancelled, and the colour stays as it was.
    if (picked == null) {
      return;
    }
    setColor(picked);
    // This is fired after setColor, so listeners already read the new colour. Its command keeps
    // the button's own listener from reopening the chooser.
    fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "BackgroundAction"));
  }

  /**
   * The swatch of the shown colour, drawn in front of the text.
   */
  private class SwatchIcon implements Icon {

    public void paintIcon(Component c, Graphics g, int x, int y) {
      Color shown = getColorOrNull(false);
      if (shown != null) {
        g.setColor(shown);
        g.fillRect(x, y, getIconWidth(), getIconHeight());
      }
      // The outline is drawn even without a colour, so an empty swatch stays visible.
      g.setColor(Color.gray);
      g.drawRect(x, y, getIconWidth() - 1, getIconHeight() - 1);
    }

    public int getIconWidth() {
      return 14;
    }

    public int getIconHeight() {
      return 14;
    }
  }
}
