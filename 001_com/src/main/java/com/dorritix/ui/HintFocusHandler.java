/*
 * Shows a HintTextField's hint in light gray while the field is empty, and clears it when the
 * field gets focus. Both the hint check and getText compare text to the hint ignoring case. Escape
 * clears any typed input.
 */
package com.dorritix.ui;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

public class HintFocusHandler implements FocusListener, KeyListener {

  protected HintFocusHandler(HintTextField textField) {
    this.textField = textField;
  }

  @Override
  public void focusGained(FocusEvent e) {
    // Clears the field only when it holds exactly the hint, so real input survives gaining focus.
    if (textField.hint != null && textField.hint.equalsIgnoreCase(textField.getRawText())) {
      restoreForeground();
    }
  }

  @Override
  public void focusLost(FocusEvent e) {
    // Temporary focus loss, such as to a popup, leaves the field as it is.
    if (!e.isTemporary() && textField.getText().length() == 0) {
      applyHintStyle();
    }
  }

  void restoreForeground() {
    textField.setTextWithoutSelect("");
    textField.setForeground(savedForeground);
  }

  void applyHintStyle() {
    textField.setTextWithoutSelect(textField.hint);
    // Checking identity against hintColor keeps repeated calls from saving the hint colour as the
    // real foreground.
    if (textField.getForeground() != HintTextField.hintColor) {
      savedForeground = textField.getForeground();
      textField.setForeground(HintTextField.hintColor);
    }
  }

  @Override
  public void keyPressed(KeyEvent e) {
    if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
      if (textField.getText().length() > 0) {
        textField.clearInput();
      }
    }
  }

  @Override
  public void keyReleased(KeyEvent e) {}

  @Override
  public void keyTyped(KeyEvent e) {}

  private Color savedForeground;
  final HintTextField textField;
}
