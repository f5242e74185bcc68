/*
 * Action listener that passes each edit button click, with its event, to the owning
 * CategorySelectionDialog's openPreferences.
 */
package app.prefs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditButtonListener implements ActionListener {

    final CategorySelectionDialog dialog;

    EditButtonListener(CategorySelectionDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        dialog.openPreferences(actionEvent);
    }

}
