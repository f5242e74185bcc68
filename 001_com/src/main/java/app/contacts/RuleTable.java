/*
 * Table that shows a FilterPanel's rules and takes its cell editors from the panel's editor
 * factory. Each editor request looks up the row's FilterRule through the panel's model, so the
 * factory can supply an editor or component per rule and column, with the standard JTable editor
 * as fallback. Only one row can be selected at a time.
 */
package app.contacts;

import com.dorritix.ui.EnhancedTable;
import com.dorritix.ui.LengthLimitedDocument;
import com.dorritix.ui.SwingHelper;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellEditor;

class RuleTable extends EnhancedTable {
    private final LengthLimitedDocument textDocument;
    final FilterPanel panel;

    RuleTable(FilterPanel panel) {
        super();
        // Shared by every JTextField editor this table prepares; its text is reset from the cell
        // value on each edit.
        this.textDocument = new LengthLimitedDocument(200, false);
        this.panel = panel;
        this.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.setCellSelectionEnabled(true);
        this.setIntercellSpacing(new Dimension(5, 5));
        this.setFocusBorderEnabled(false);
    }

    @Override
    public void setTightColumns(boolean enabled) {
        // The argument is ignored; the column margin is always 8.
        this.getColumnModel().setColumnMargin(8);
    }

    /**
     * Left empty, so JTable does not install its header in the enclosing scroll pane and the rules
     * show without column titles.
     */
    @Override
    protected void configureEnclosingScrollPane() {
    }

    @Override
    public int getRowHeight() {
        // Adds 8 pixels to the row height the superclass reports.
        return super.getRowHeight() + 8;
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // Set again after every look-and-feel change, because super.updateUI can reset the grid
        // colour.
        this.setGridColor(SwingHelper.getButtonBackground());
    }

    @Override
    public TableCellEditor getCellEditor(int row, int column) {
        TableCellEditor editor = this.panel.editorFactory.getCellEditor(this.panel.ruleModel.getRule(row), column);
        return editor == null ? super.getCellEditor(row, column) : editor;
    }

    @Override
    public Component prepareEditor(TableCellEditor editor, int row, int column) {
        FilterRule rule = this.panel.ruleModel.getRule(row);
        // Returning null keeps the cell from being edited.
        if (!this.panel.editorFactory.isCellEditable(rule, column)) {
            return null;
        } else {
            Component component = this.panel.editorFactory.getCellComponent(rule, column);
            if (component != null) {
                return component;
            } else {
                Object value = this.getValueAt(row, column);
                boolean selected = this.isCellSelected(row, column);
                component = editor.getTableCellEditorComponent(this, value, selected, row, column);
                // Tabbing out of the editor returns focus to the table unless a next component was
                // already set.
                if (component instanceof JComponent && ((JComponent) component).getNextFocusableComponent() == null) {
                    ((JComponent) component).setNextFocusableComponent(this);
                }

                // The shared document is installed before setText so the text goes into it.
                if (component instanceof JTextField) {
                    if (((JTextField) component).getDocument() != this.textDocument) {
                        ((JTextField) component).setDocument(this.textDocument);
                    }

                    ((JTextField) component).setText(value.toString());
                } else if (component instanceof JSlider) {
                    ((JSlider) component).setValue(((Number) value).intValue());
                    component.repaint();
                }

                return component;
            }
        }
    }
}
