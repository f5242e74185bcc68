/*
 * Runnable that asks the follow-up dialog controller to refresh its reminder label, but only once
 * the reminder dialog has been marked dismissible.
 */
package app.prefs;

class ConditionalRefreshTask implements Runnable {
    final FollowUpDialog controller;
    final FollowUpReminderDialog dialog;

    ConditionalRefreshTask(FollowUpDialog controller, FollowUpReminderDialog dialog) {
        this.controller = controller;
        this.dialog = dialog;
    }

    public void run() {
        if ( dialog.isDismissible() ) controller.updateReminderLabel();
    }
}
