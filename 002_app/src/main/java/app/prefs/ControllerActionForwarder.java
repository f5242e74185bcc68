/*
 * Action listener that passes each action event straight to the follow-up controller's method that
 * validates the entry and sets the follow-up.
 */
package app.prefs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ControllerActionForwarder implements ActionListener {
    final FollowUpDialog controller;

    ControllerActionForwarder(FollowUpDialog o) {
        controller = o;
    }

    public void actionPerformed(ActionEvent event) {
        controller.validateEntryAndSetFollowUp(event);
    }
}
