/*
 * Starts editing the name column of a newly added category row, given the table's row count, then
 * focuses the editor and selects its text so typing replaces the default name.
 */
package app.preferences;

import java.awt.Component;

import javax.swing.JTextField;

class EditCellTask
  implements Runnable
{
  final int row;
  final CategoryTableModel owner;

  EditCellTask(CategoryTableModel cat, int rw)
  {
    owner = cat;
    row = rw;
  }

  public void run()
  {
    owner.owner.categoryTable.editCellAt(row - 1, 
      owner.owner.categoryTable.convertColumnIndexToView(0));
    Component editorComp = owner.owner.categoryTable.getEditorComponent();
    editorComp.requestFocus();
    if ((editorComp instanceof JTextField))
      ((JTextField)editorComp).selectAll();
  }
}
