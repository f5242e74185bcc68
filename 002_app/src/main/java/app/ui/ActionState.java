/*
 * Mutable per-action record of status, title, timing, listener and scheduled action; reset zeroes
 * status and timestamp and drops both references.
 */
package app.ui;

import java.awt.event.ActionListener;

class ActionState {
    int status;
    String title;
    long timestamp = 0;
    long elapsed = 0;
    ActionListener listener;
    ScheduledAction action;

    void reset() {
        status = 0;
        timestamp = 0;
        listener = null;
        action = null;
    }
}
