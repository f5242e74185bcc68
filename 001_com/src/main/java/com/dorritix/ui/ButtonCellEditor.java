package com.dorritix.ui;

import com.dorritix.columns.model.CellStyle;
import com.dorritix.columns.model.ListItem;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * A table cell editor for colour cells (ListItem values): the cell shows the given button, and
 * pressing it opens a colour chooser. The chosen colour comes back as the foreground of a new
 * ListItem; closing the chooser without a colour cancels the edit. The 001 counterpart of
 * richtext.ColorCellEditor (which works on SortableListItem values).
 */
public class ButtonCellEditor extends AbstractCellEditor implements ActionListener, TableCellEditor {

  private final JButton button;
  private ListItem value;

  public ButtonCellEditor(JButton button) {
    this.button = button;
    button.addActionListener(this);
  }

  public Object getCellEditorValue() {
    return value;
  }

  public Component getTableCellEditorComponent(JTable table, Object obj, boolean isSelected, int row, int column) {
    // Cleared first; a value that is not a ListItem leaves the button with the previous text and
    // colour.
    value = null;
    if (obj instanceof ListItem) {
      ListItem item = (ListItem) obj;
      value = item;
      button.setText(item.text);
      button.setBackground(item.getForeground());
    }
    return button;
  }

  @Override
  public boolean shouldSelectCell(EventObject eo) {
    // Editing a colour leaves the table selection as it is.
    return false;
  }

  public void actionPerformed(ActionEvent e) {
    if (e.getSource() != button) {
      return;
    }
    // Modal; a null result means the chooser was closed without a colour.
    Color color = JColorChooser.showDialog(button, button.getText(), value == null ? null : value.getForeground());
    if (color == null) {
      cancelCellEditing();
      return;
    }
    button.setBackground(color);
    // The new item has empty text, so the old item's text is not carried over.
    value = new ListItem("", new CellStyle(color, null), null);
    stopCellEditing();
  }
}
