package com.dorritix.ui.widgets;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.Insets;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.UIManager;

import com.dorritix.ui.LocalizedAction;

/**
 * A flat button without border or filled background, as used for links and toolbar-like actions.
 * Icons set on it are scaled to the icon size given to the constructor (0 keeps them as they are).
 */
public class ToolButton extends JButton {

  private ButtonStyle style;
  /**
   * Icons wider or taller than this are scaled down; 0 or less turns scaling off.
   */
  private int iconSize;

  public ToolButton() {
    this(ButtonStyle.NORMAL, 16);
  }

  public ToolButton(ButtonStyle style, int iconSize) {
    super();
    this.style = style;
    this.iconSize = iconSize;
    applyStyle();
  }

  public ButtonStyle getButtonStyle() {
    return style;
  }

  public int getIconSize() {
    return iconSize;
  }

  @Override
  public void setIcon(Icon icon) {
    super.setIcon(scaleIcon(icon));
  }

  @Override
  public void updateUI() {
    super.updateUI();
    // A look-and-feel change resets the border, fill and font, so the style is applied again.
    applyStyle();
  }

  /**
   * A LocalizedAction has no NAME: its text, tooltip and icon come from its bundle keys, as for
   * LocalizedButton.
   */
  @Override
  protected void configurePropertiesFromAction(Action a) {
    if (a instanceof LocalizedAction) {
      ((LocalizedAction) a).configureButton(this);
    } else {
      super.configurePropertiesFromAction(a);
    }
  }

  @Override
  protected PropertyChangeListener createActionPropertyChangeListener(Action a) {
    if (a instanceof LocalizedAction) {
      return ((LocalizedAction) a).createButtonListener(this);
    }
    return super.createActionPropertyChangeListener(a);
  }

  private Icon scaleIcon(Icon icon) {
    // Icons are only ever shrunk, never enlarged, and always to a square. With iconSize 16, a
    // 32x16 icon becomes 16x16, stretched.
    if (iconSize > 0 && icon instanceof ImageIcon
        && (icon.getIconWidth() > iconSize || icon.getIconHeight() > iconSize)) {
      return new ImageIcon(((ImageIcon) icon).getImage().getScaledInstance(iconSize, iconSize,
          java.awt.Image.SCALE_SMOOTH));
    }
    return icon;
  }

  private void applyStyle() {
    // updateUI runs from the JButton constructor, before the style is set
    if (style == null) {
      return;
    }
    setBorderPainted(false);
    setContentAreaFilled(false);
    setFocusPainted(false);
    setRolloverEnabled(true);
    setMargin(new Insets(0, 0, 0, 0));
    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    Font font = UIManager.getFont("Label.font");
    // Without a label font from the look-and-feel, the button keeps its own font.
    if (font == null || style == ButtonStyle.FIXEDFONT) {
      return;
    }
    if (style == ButtonStyle.SMALL) {
      // SMALL is 90 percent of the label font: 12 pt gives 10.8 pt.
      font = font.deriveFont(font.getSize2D() * 0.9f);
    }
    if (style == ButtonStyle.TEXTPANE) {
      // In running text the button starts at the leading edge.
      setHorizontalAlignment(LEADING);
    }
    setFont(font);
  }
}
