/*
 * Table model for the option list of the field being edited in CustomFieldDialog, with one column
 * of FieldOption rows. loadFields copies the field's options in, and setValueAt changes an
 * option's label in place. addNewField appends a placeholder option, selects it, scrolls to it and
 * sets dirty. The next getValueAt call for the last row then queues EditCellRunnable to open that
 * row for editing.
 */
package app.preferences;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import app.prefs.FieldOption;
import com.dorritix.h.renderer.TableColumnInfo;

class FieldTableModel extends AbstractTableModel
{
    final TableColumnInfo columns[];
    ArrayList fields;
    /**
     * Set by addNewField and cleared the first time getValueAt reads the last row, so each new row
     * is opened for editing only once.
     */
    private boolean dirty;
    final CustomFieldDialog dialog;
    
    FieldTableModel(final CustomFieldDialog dialog) {
        super();
        this.dialog = dialog;
        this.columns = new TableColumnInfo[] { new TableColumnInfo(null, dialog.localeBundle.getString("Name"), 100, 10, true) };
        this.dirty = false;
        this.fields = new ArrayList();
    }
    
    synchronized FieldOption getField(final int row) {
        return (FieldOption)this.fields.get(row);
    }
    
    synchronized void removeField(final int row) {
        this.fields.remove(row);
        this.fireTableRowsDeleted(row, row);
    }
    
    synchronized void addNewField() {
        // New options start with code -1 and the localised New_Field label.
        this.fields.add(new FieldOption(-1, this.dialog.localeBundle.getString("New_Field")));
        final int size = this.fields.size();
        this.dirty = true;
        this.fireTableRowsInserted(size - 1, size - 1);
        this.dialog.table.setRowSelectionInterval(size - 1, size - 1);
        final Rectangle cellRect = this.dialog.table.getCellRect(size - 1, 0, false);
        if (cellRect != null) {
            this.dialog.table.scrollRectToVisible(cellRect);
        }
    }
    
    @Override
    public int getRowCount() {
        return (this.fields == null) ? 0 : this.fields.size();
    }
    
    @Override
    public int getColumnCount() {
        return 1;
    }
    
    @Override
    public String getColumnName(final int column) {
        return this.columns[column].toString();
    }
    
    /**
     * Takes the class from row 0; with an empty table getValueAt returns an empty string, so the
     * class is String.
     */
    @Override
    public Class getColumnClass(final int column) {
        return this.getValueAt(0, column).getClass();
    }
    
    @Override
    public boolean isCellEditable(final int row, final int column) {
        return true;
    }
    
    @Override
    public synchronized Object getValueAt(final int row, final int column) {
        final int rowCount = this.getRowCount();
        // Out-of-range rows read as an empty string instead of throwing.
        if (row < 0 || row >= rowCount) {
            return "";
        }
        // A freshly added last row is opened for editing once it is rendered
        if (row == rowCount - 1 && this.dirty) {
            this.dirty = false;
            // Deferred with invokeLater so the edit starts after the current read has finished;
            // the runnable is given rowCount and edits row rowCount - 1 itself.
            SwingUtilities.invokeLater(new EditCellRunnable(this, rowCount));
        }
        switch (column) {
            case 0: {
                return this.fields.get(row).toString();
            }
            default: {
                return "";
            }
        }
    }
    
    @Override
    public void setValueAt(final Object o, final int row, final int column) {
        final FieldOption fieldOption = (FieldOption)this.fields.get(row);
        switch (column) {
            case 0: {
                fieldOption.label = o.toString();
                break;
            }
        }
    }
    
    /**
     * Returns 0 when the field has no options and 1 after copying them, which is not a count. Rows
     * are appended, so calling this twice would list every option twice.
     */
    synchronized int loadFields() {
        if (this.dialog.field.options == null) {
            return 0;
        }
        this.fields.addAll(Arrays.asList(this.dialog.field.options));
        return 1;
    }
}
