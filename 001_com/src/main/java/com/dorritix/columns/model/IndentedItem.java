package com.dorritix.columns.model;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Icon;

/**
 * A combo box or list row with display hints for ListItemRenderer: icon, colour, font, indent
 * level, and whether it can be selected. Implemented by h.renderer.ListItem.
 */
public interface IndentedItem {

  Icon getIcon();

  Color getForeground();

  Font getFont();

  int getIndent();

  /**
   * False marks a row that is shown but cannot be selected.
   */
  boolean isEnabled();
}
