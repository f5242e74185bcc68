package com.dorritix.ui.widgets;

/**
 * Look of a ToolButton: NORMAL and SMALL are flat link-like buttons in the label font (SMALL a
 * little smaller), TEXTPANE sits in running text, FIXEDFONT keeps the font the caller sets.
 */
public enum ButtonStyle {
  NORMAL,
  SMALL,
  TEXTPANE,
  /**
   * FIXEDFONT still gets the flat look; only the font is left alone.
   */
  FIXEDFONT
}
