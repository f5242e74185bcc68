/*
 * Tree row for one custom field: it exposes its FormField as the row value and its owning TabNode
 * as parent, which getSelectedTab uses to map a selected field to its tab.
 */
package app.preferences;

import app.prefs.FormField;
import com.dorritix.h.treetable.ChildNode;
import com.dorritix.h.treetable.ParentNode;

class FieldTreeNode implements ChildNode
{
    FormField field;
    TabNode tab;
    final CustomFieldsPanel panel;
    
    FieldTreeNode(final CustomFieldsPanel panel, final FormField field, final TabNode tab) {
        this.panel = panel;
        this.field = field;
        this.tab = tab;
    }
    
    @Override
    public Object getValue() {
        return this.field;
    }
    
    @Override
    public ParentNode getParentNode() {
        return this.tab;
    }
}
