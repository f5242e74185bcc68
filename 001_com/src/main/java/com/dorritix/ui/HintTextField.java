/*
 * Text field that shows a hint in place of empty input, with its focus and key behaviour in the
 * HintFocusHandler it creates. getText reports the hint as empty, so input equal to the hint,
 * ignoring case, also reads as "". Passing initialize false skips listener setup and the first
 * hint, and leaves both to the caller. createHandler can be overridden to supply another handler.
 */
package com.dorritix.ui;

import java.awt.Color;

public class HintTextField extends FixedWidthTextField {

  public HintTextField(String textHint) {
    this(textHint, true);
  }

  protected HintTextField(String hintText, boolean initialize) {
    hint = hintText;
    handler = createHandler();
    if (initialize) {
      addFocusListener(handler);
      addKeyListener(handler);
      handler.applyHintStyle();
    }
  }

  public void setHint(String hintText) {
    // Checked against the old hint before replacing it, so only a field showing the hint is
    // restyled.
    boolean updateText = getRawText().equalsIgnoreCase(hint);
    hint = hintText;
    if (updateText) {
      handler.applyHintStyle();
    }
  }

  protected HintFocusHandler createHandler() {
    return new HintFocusHandler(this);
  }

  /**
   * With focus the text is cleared; without focus the hint text and colour are applied.
   */
  public void refreshHint() {
    if (getText().length() > 0) {
      if (hasFocus()) {
        setText("");
      } else {
        handler.applyHintStyle();
      }
    }
  }

  @Override
  public String getText() {
    String text = super.getText();
    if (text.equalsIgnoreCase(hint)) {
      return "";
    }
    return text;
  }

  String getRawText() {
    return super.getText();
  }

  protected void clearInput() {
    setTextWithoutSelect("");
  }

  public void removeHint() {
    handler.restoreForeground();
  }

  String hint;
  private HintFocusHandler handler;
  static Color hintColor = new Color(Color.LIGHT_GRAY.getRGB());
}
