/*
 * Action listener that passes each action event to the follow-up dialog controller's onSetReminder
 * handler.
 */
package app.prefs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ReminderActionForwarder implements ActionListener {
    final FollowUpDialog controller;

    ReminderActionForwarder(FollowUpDialog o) {
        controller = o;
    }

    public void actionPerformed(ActionEvent event) {
        controller.onSetReminder(event);
    }
}
