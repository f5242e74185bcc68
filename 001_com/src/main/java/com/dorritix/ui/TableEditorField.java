package com.dorritix.ui;

import javax.swing.JTable;

/**
 * The 001 name of richtext.TableEditorField.
 */
public class TableEditorField extends com.dorritix.richtext.TableEditorField {

  public TableEditorField(JTable table) {
    super(table);
  }
}
