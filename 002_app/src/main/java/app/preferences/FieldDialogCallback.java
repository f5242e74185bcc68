/*
 * Applies the result of CustomFieldDialog to the field tree once the dialog reports it can be
 * dismissed. A new field goes into the selected tab. If no tab is selected it goes into the first
 * tab, or into the root node when there are no tabs, and its id is first checked for duplicates.
 * An edit only marks the model modified. Both paths end by rebuilding the tree with the affected
 * node.
 */
package app.preferences;

import com.dorritix.richtext.DialogUtils;
import com.dorritix.utils.LocaleUtils;

class FieldDialogCallback implements Runnable
{
    final CustomFieldDialog dialog;
    final boolean isNew;
    final CustomFieldsPanel panel;
    
    FieldDialogCallback(final CustomFieldsPanel panel, final CustomFieldDialog dialog, final boolean isNew) {
        this.panel = panel;
        this.dialog = dialog;
        this.isNew = isNew;
    }
    
    @Override
    public void run() {
        if (this.dialog.isDismissible()) {
            FieldTreeNode selectedNode = this.panel.getSelectedNode();
            if (this.isNew) {
                TabNode selectedTab = this.panel.getSelectedTab();
                if (selectedTab == null) {
                    if (this.panel.template.getRootNode().getChildren().isEmpty()) {
                        selectedTab = this.panel.template.getRootNode();
                    }
                    else {
                        selectedTab = (TabNode)this.panel.template.getRootNode().getChildren().get(0);
                    }
                }
                // A duplicate id shows an error and returns early, so nothing is added and the
                // tree is not refreshed.
                if (!this.panel.template.isFieldIdAvailable(this.dialog.field, this.dialog.field.name)) {
                    DialogUtils.showMessage(this.panel, this.panel.strings.getString("Field_ID_already_exists!"), LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"), 0, true);
                    return;
                }
                selectedNode = this.panel.template.addField(this.dialog.field, selectedTab);
            }
            else {
                this.panel.template.modified = true;
            }
            this.panel.template.refreshTree(selectedNode);
        }
    }
}
