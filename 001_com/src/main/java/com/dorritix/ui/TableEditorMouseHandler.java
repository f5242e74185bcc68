package com.dorritix.ui;

import com.dorritix.richtext.CalendarField;

import javax.swing.JTable;

/**
 * The 001 name of richtext.CalendarField (the date field of a table cell editor).
 */
public class TableEditorMouseHandler extends CalendarField {

  public TableEditorMouseHandler(JTable table) {
    super(table);
  }

  public void setNullAllowed(boolean allowed) {
    // The flag goes unchanged to setPopupEnabled.
    setPopupEnabled(allowed);
  }

  public void setTimeShown(boolean shown) {
    // The flag goes unchanged to setTimeEnabled.
    setTimeEnabled(shown);
  }
}
