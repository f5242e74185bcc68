/*
 * Tree node wrapping one FormField together with the tab that contains it. The panel edits and
 * serializes fieldData and uses parentTab to find the selected field's tab.
 */
package app.prefs;

import app.contacts.FormField;
import com.dorritix.table.model.ChildTreeNode;
import com.dorritix.table.model.CustomCellValue;

class FieldNode implements ChildTreeNode {
    FormField fieldData;
    ThemeNode parentTab;
    final CustomFieldsPanel owner;

    FieldNode(final CustomFieldsPanel parent, final FormField aField, final ThemeNode tab) {
        this.owner = parent;
        this.fieldData = aField;
        this.parentTab = tab;
    }

    @Override
    public Object getNodeObject() {
        return this.fieldData;
    }

    @Override
    public CustomCellValue getCellValue() {
        // The cell value is the parent tab, not the field.
        return this.parentTab;
    }
}
