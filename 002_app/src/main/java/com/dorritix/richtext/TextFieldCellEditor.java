package com.dorritix.richtext;

import com.dorritix.ui.TypedTextCellEditor;

import javax.swing.JTextField;

/**
 * The 002 name of ui.TypedTextCellEditor.
 */
public class TextFieldCellEditor extends TypedTextCellEditor {

  public TextFieldCellEditor(JTextField field) {
    // The field goes unchanged to TypedTextCellEditor, which edits through it.
    super(field);
  }
}
