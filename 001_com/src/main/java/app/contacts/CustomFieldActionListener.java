/*
 * Handles the custom column commands of a CustomFieldEditor. "DeleteAction<n>" removes column n's
 * uid from the view's tilde-separated setting, stored under viewKey + "Custom", which is the same
 * key applyState reads to build columns. "Add_Custom_Field..." opens a CustomFieldDialog, and a
 * CustomFieldAddTask completes the addition. After a deletion the editor's state is saved first,
 * and the editor is then handed its preferences again.
 */
package app.contacts;

import com.dorritix.ui.OptionDialogPane;
import com.dorritix.utils.NumberUtils;
import com.dorritix.utils.StringUtils;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CustomFieldActionListener implements ActionListener {

    final CustomFieldEditor panel;

    CustomFieldActionListener(CustomFieldEditor panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent event) {
        String action = event.getActionCommand();

        if (action.startsWith("DeleteAction")) {
            // The index is the number updateDeleteMenu appended to the command, so "DeleteAction7"
            // gives 7. Text that does not parse gives 0.
            int columnToDelete = NumberUtils.parseIntOrDefault(
                action.substring("DeleteAction".length()), 0);

            // A parse failure and index 0 look the same here, so both end the command without
            // changing anything.
            if (columnToDelete == 0) {
                return;
            }

            // The cast relies on the index naming a custom column. The delete menu only lists
            // indices from baseFields.length up, and applyState places CustomFieldItem columns
            // there.
            String deleteUid = ((CustomFieldItem )
                panel.columns[columnToDelete]).fieldName;

            String settings = panel.preferences.getString(
                null, panel.viewKey + "Custom");

            // With no stored setting nothing is rewritten, but the state is still saved and handed
            // back below.
            if (settings != null) {

                // Removes the uid only as a whole entry. For example, removing "12_Budget" from
                // "12_Budget~12_Owner" leaves "~12_Owner~", and the steps below turn that into
                // "12_Owner".
                settings = StringUtils.replaceAll("~" + settings + "~",
                    "~" + deleteUid + "~", "~");
                // Collapses doubled separators, which an empty entry in the stored text would
                // otherwise leave behind.
                settings = StringUtils.replaceAll(settings, "~~", "~");

                // Clean up beginning tilde if needed
                if (settings.startsWith("~")) {
                    settings = settings.substring(1);
                }
                // If the removed uid was the only entry, "~12_Budget~" becomes "~", the leading
                // trim turns it into "", and this check then does nothing. An empty setting is
                // what applyState reads as no custom columns.
                if (settings.endsWith("~")) {
                    settings = settings.substring(0, settings.length() - 1);
                }

                panel.preferences.setString(
                    null, panel.viewKey + "Custom",
                    settings);
            }

            // The header state is saved before the same preferences and viewKey are handed back to
            // the editor, so the save happens while the old column list still exists.
            panel.saveState();
            panel.setPreferences(
                panel.preferences, panel.viewKey);

        } else if ( action.equals("Add_Custom_Field...")) {

            // The dialog is owned by the window that holds the table. The two constructor calls
            // differ only in the owner's type.
            Window parent = OptionDialogPane.getOwnerWindow(panel.getTable());

            CustomFieldDialog dialog;

            if (parent instanceof Frame) {
                dialog = new CustomFieldDialog(
                        (Frame) parent,
                        false,
                        panel.userInfos,
                        null,
                        panel.moduleId,
                        panel.formDefinition,
                        false,
                        panel.application);
            } else {
                // Any owner that is not a Frame is cast to Dialog, so the owner window must be one
                // of the two.
                dialog = new CustomFieldDialog(
                        (Dialog) parent,
                        false,
                        panel.userInfos,
                        null,
                        panel.moduleId,
                        panel.formDefinition,
                        false,
                        panel.application);
            }

            // The task gets the listener so it can reach the editor's preferences and columns once
            // the dialog is done.
            CustomFieldAddTask task = new CustomFieldAddTask(this, dialog);

            // The dialog is shown on the glass pane parent of the table's window and runs the task
            // when it finishes.
            dialog.showAttached(panel.application.getDesktopExtensions().getGlassPaneParent(
                    panel.getTable()), task, false);
        }
    }
}
