/*
 * Handles the answer to the delete confirmation shown by CustomFieldsPanel. On YES it re-reads the
 * selection, removes the selected field (or, if none, the selected tab) from the panel's model,
 * reloads the tree and updates the buttons. Any other answer does nothing.
 */
package app.prefs;

import com.dorritix.ui.SelectionListener;

import javax.swing.JOptionPane;

class DeleteConfirmListener implements SelectionListener {

    static final int THRESHOLD = 100;
    final CustomFieldsPanel owner;

    DeleteConfirmListener(final CustomFieldsPanel parent) {
        this.owner = parent;
    }

    @Override
    public void onChoice(final int id, final int option) {
        if (option == JOptionPane.YES_OPTION) {
            final FieldNode field = this.owner.getSelectedField();
            if (field == null) {
                final ThemeNode tab = this.owner.getSelectedTab();
                if (tab == null)
                    return;
                this.owner.fieldModel.removeNode(tab);
            }
            else {
                this.owner.fieldModel.removeField(field);
            }
            this.owner.fieldModel.reloadTree((Object) null);
            this.owner.updateButtonStates();
        }
    }
}
