/*
 * Puts the last row of the options table into edit mode with its text selected;
 * FieldTableModel.getValueAt queues it after a row is added.
 */
package app.preferences;

import java.awt.Component;

import javax.swing.JTextField;

class EditCellRunnable implements Runnable
{
    final int row;
    final FieldTableModel model;
    
    EditCellRunnable(final FieldTableModel model, final int row) {
        this.model = model;
        this.row = row;
    }
    
    public void run() {
        // row holds the row count, so row - 1 is the last row: with 3 options, row is 3 and cell
        // (2, 0) is edited.
        this.model.dialog.table.editCellAt(this.row - 1, 0);
        final Component editorComponent = this.model.dialog.table.getEditorComponent();
        editorComponent.requestFocus();
        if (editorComponent instanceof JTextField) {
            ((JTextField)editorComponent).selectAll();
        }
    }
}
