/*
 * Table model whose rows are FilterRule objects and whose three columns show each rule's field,
 * operator and value. Reading and writing cells goes through the owning panel's editor factory,
 * which formats values and applies edits, and an edit the factory accepts sets the rule's modified
 * flag. Removed rules that were already stored (id not 0) go into a separate list, which the panel
 * copies into the filter.
 */
package app.contacts;

import com.dorritix.columns.model.ColumnInfo;
import com.dorritix.table.BaseTableModel;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

class RuleTableModel extends BaseTableModel {
    final FilterPanel panel;
    /**
     * Field, operator and value columns in that order; setValueAt and getCellValue switch on these
     * indexes.
     */
    final ColumnInfo[] columns3 = new ColumnInfo[]{new ColumnInfo("Resources/LocaleInfo", "RuleField", 100, 10, true),
            new ColumnInfo("Resources/LocaleInfo", "RuleOperator", 100, 10, true),
            new ColumnInfo("Resources/LocaleInfo", "RuleValue", 150, 10, true)};
    private ArrayList deletedRules = new ArrayList();

    RuleTableModel(FilterPanel panel) {
        super(panel.table);
        this.panel = panel;
        // Starts empty; FilterPanel replaces the rows with a copy of the filter's conditions.
        this.setRows((List) new ArrayList());
        this.setColumns(this.columns3);
    }

    void setDeletedRules(ArrayList deletedRules) {
        this.deletedRules = deletedRules;
    }

    ArrayList getSelectedItems() {
        return this.deletedRules;
    }


    /**
     * Appends a blank rule, notifies the table, selects the new row and scrolls it into view.
     * Example: with two rules already present, the new one lands at index 2.
     */
    void addRule() {
        FilterRule rule = new FilterRule();
        this.getRows().add(rule);
        int dataSize = this.getRows().size();
        this.notifyRowsInserted(dataSize - 1, dataSize - 1);
        this.panel.table.setRowSelectionInterval(dataSize - 1, dataSize - 1);
        Rectangle rect = this.panel.table.getCellRect(dataSize - 1, 0, false);
        if (rect != null) {
            this.panel.table.scrollRectToVisible(rect);
        }
    }


    void removeRule(FilterRule rule) {
        this.getRows().remove(rule);
        // A rule with id 0 was never stored, so it is dropped without being recorded.
        if (rule.id != 0) {
            this.deletedRules.add(rule);
        }
        this.fireTableDataChanged();
    }


    FilterRule getRule(int rowIndex) {
        // -1, which JTable returns when no row is selected, maps to null.
        return rowIndex == -1 ? null : (FilterRule) this.getRows().get(rowIndex);
    }


    @Override
    public boolean isCellEditable(int rowIndex, int columnInd) {
        return true;
    }


    @Override
    public void setValueAt(Object value, int row, int column) {
        // Writes past the last row are ignored.
        if (row >= this.getRows().size()) return;
        FilterRule rule = (FilterRule) this.getRows().get(row);
        boolean invalidate;
        switch (column) {
            case 0:
                invalidate = this.panel.editorFactory.applySelectedField(rule, value);
                if (invalidate) {
                    rule.modified = true;
                    this.panel.table.repaint();
                }
                break;
            case 1:
                int prevOperator = rule.operator;
                invalidate = this.panel.editorFactory.applySelectedOperator(rule, value);
                if (invalidate) {
                    rule.modified = true;
                    // When the factory reports that the operator change crosses its date boundary,
                    // the value is cleared so text written for the previous operator is not kept.
                    if (this.panel.editorFactory.crossesDateBoundary(rule, prevOperator, rule.operator)) {
                        rule.setValue("");
                        this.panel.table.repaint();
                    }
                }
                break;
            case 2:
                invalidate = this.panel.editorFactory.applyValue(rule, value);
                if (invalidate) {
                    rule.modified = true;
                }
                break;
        }
    }

    @Override
    public Object getCellValue(Object row, int column) {
        FilterRule rule = (FilterRule) row;
        // A rule with field type -1 shows empty text in all three columns.
        if (rule.fieldType == -1) {
            return "";
        } else {
            switch (column) {
                case 0:
                    return this.panel.editorFactory.findOption(rule);
                case 1:
                    if (rule.operator == -1) {
                        return "";
                    } else {
                        String[] operatorTexts = this.panel.editorFactory.getOperatorTexts(rule);
                        // An operator index beyond the factory's list shows as empty text.
                        return rule.operator >= operatorTexts.length ? "" : operatorTexts[rule.operator];
                    }
                case 2:
                    return this.panel.editorFactory.getDisplayText(rule);
                default:
                    return "";
            }
        }
    }
}
