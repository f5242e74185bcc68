package com.dorritix.richtext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Connects the single-shot edit timer to the list's package-private startPendingEdit.
 */
class EditTimerListener implements ActionListener {
    final EditableList owner;

    EditTimerListener(EditableList aThis) {
        owner = aThis;
    }

    /**
     * Occurs on delay after second click of already selected item.
     */
    public void actionPerformed(ActionEvent e) {
        owner.startPendingEdit();
    }

}
